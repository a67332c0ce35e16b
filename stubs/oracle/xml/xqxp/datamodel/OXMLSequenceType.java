/*
 * Stand-in for the engine's sequence type: an item type (an atomic type, a node kind test, or
 * item()) with an occurrence. Codes as the XQJ layer reads them (OXQUtils.makeOXQItemType and
 * makeOXQSequenceType): primitive ids 0-19, occurrence 0-4, node kinds 1,2,3,7,8,9 plus 90 for
 * node() and 92 for document-node(element()).
 */
package oracle.xml.xqxp.datamodel;

import javax.xml.namespace.QName;

public class OXMLSequenceType {

    // occurrence codes
    public static final int OCC_EMPTY = 0;
    public static final int OCC_ONE = 1;
    public static final int OCC_ZERO_OR_ONE = 2;
    public static final int OCC_ONE_OR_MORE = 3;
    public static final int OCC_ZERO_OR_MORE = 4;

    // primitive atomic types, occurrence exactly one
    public static final OXMLSequenceType TUNTYPED = null; // xs:untypedAtomic
    public static final OXMLSequenceType TSTRING = null;
    public static final OXMLSequenceType TBOOLEAN = null;
    public static final OXMLSequenceType TFLOAT = null;
    public static final OXMLSequenceType TDOUBLE = null;
    public static final OXMLSequenceType TDECIMAL = null;
    public static final OXMLSequenceType TINTEGER = null;
    public static final OXMLSequenceType TDURATION = null;
    public static final OXMLSequenceType TYMDURATION = null;
    public static final OXMLSequenceType TDTDURATION = null;
    public static final OXMLSequenceType TDATETIME = null;
    public static final OXMLSequenceType TTIME = null;
    public static final OXMLSequenceType TDATE = null;
    public static final OXMLSequenceType TGYEARMONTH = null;
    public static final OXMLSequenceType TGYEAR = null;
    public static final OXMLSequenceType TGMONTH = null;
    public static final OXMLSequenceType TGMONTHDAY = null;
    public static final OXMLSequenceType TGDAY = null;
    public static final OXMLSequenceType THEXBINARY = null;
    public static final OXMLSequenceType TBASE64BINARY = null;
    public static final OXMLSequenceType TANYURI = null;
    public static final OXMLSequenceType TQNAME = null;
    public static final OXMLSequenceType TNOTATION = null;
    public static final OXMLSequenceType ANYATOMIC_ONE = null;          // xs:anyAtomicType
    public static final OXMLSequenceType ANYATOMIC_ZERO_OR_MORE = null; // xs:anyAtomicType*
    public static final OXMLSequenceType NODE_ZERO_OR_MORE = null;      // node()*

    /** An atomic type by its xs: QName (built-in types only). */
    public static OXMLSequenceType createValueType(QName typeName, int occurrence) {
        throw new UnsupportedOperationException("not implemented");
    }

    /** item() with the occurrence; occurrence 0 is empty-sequence(). */
    public static OXMLSequenceType createItemType(int occurrence) {
        throw new UnsupportedOperationException("not implemented");
    }

    /** node() with the occurrence. getNodeType() is 90. */
    public static OXMLSequenceType createNodeType(int occurrence) {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * A node kind test. kind is 1 element, 2 attribute, 3 text, 7 processing-instruction, 8
     * comment, 9 document. A null name or type name matches any. With documentElement (kind 9)
     * the name, type name and nillability constrain the document element:
     * document-node(element(name, type)); getNodeType() is then 92.
     */
    public static OXMLSequenceType createNodeType(QName name, QName typeName, int kind,
                                                  boolean nillable, int occurrence,
                                                  boolean documentElement) {
        throw new UnsupportedOperationException("not implemented");
    }

    /** XQuery's subtype rule, occurrence included. */
    public boolean isOfType(OXMLSequenceType other) {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Node kind code (1,2,3,7,8,9,90,92); 0 for atomic types and item(). */
    public int getNodeType() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Element or attribute (or document element) name, PI target; null when any. */
    public QName getNodeName() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Atomic type's name; a node test's type name; null when none. */
    public QName getTypeName() {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isNillable() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Primitive id 0-19 of an atomic type (0 untypedAtomic ... 19 NOTATION); -1 otherwise. */
    public int getPrimitiveId() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Occurrence code 0-4. */
    public int getOccurence() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** The same item type, any occurrence. */
    public boolean equals(Object other) {
        throw new UnsupportedOperationException("not implemented");
    }

    public int hashCode() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** XQuery SequenceType syntax, e.g. xs:integer*, element(a, xs:untyped)?, node(). */
    public String toString() {
        throw new UnsupportedOperationException("not implemented");
    }
}

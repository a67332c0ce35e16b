/*
 * Stand-in for the engine's sequence type: an item type (an atomic type, a node kind test, or
 * item()) with an occurrence. Codes as the XQJ layer reads them (OXQUtils.makeOXQItemType and
 * makeOXQSequenceType): primitive ids 0-19, occurrence 0-4, node kinds 1,2,3,7,8,9 plus 90 for
 * node() and 92 for document-node(element()). Atomic types are Saxon-HE's built-in types, and
 * the type hierarchy (atomic types and node type names) is Saxon's.
 */
package oracle.xml.xqxp.datamodel;

import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import net.sf.saxon.om.StandardNames;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

public class OXMLSequenceType {

    // occurrence codes
    public static final int OCC_EMPTY = 0;
    public static final int OCC_ONE = 1;
    public static final int OCC_ZERO_OR_ONE = 2;
    public static final int OCC_ONE_OR_MORE = 3;
    public static final int OCC_ZERO_OR_MORE = 4;

    private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

    // the primitive types, at the index of their primitive id
    private static final BuiltInAtomicType[] PRIMITIVES = {
        BuiltInAtomicType.UNTYPED_ATOMIC, BuiltInAtomicType.STRING, BuiltInAtomicType.BOOLEAN,
        BuiltInAtomicType.FLOAT, BuiltInAtomicType.DOUBLE, BuiltInAtomicType.DECIMAL,
        BuiltInAtomicType.DURATION, BuiltInAtomicType.DATE_TIME, BuiltInAtomicType.TIME,
        BuiltInAtomicType.DATE, BuiltInAtomicType.G_YEAR_MONTH, BuiltInAtomicType.G_YEAR,
        BuiltInAtomicType.G_MONTH, BuiltInAtomicType.G_MONTH_DAY, BuiltInAtomicType.G_DAY,
        BuiltInAtomicType.HEX_BINARY, BuiltInAtomicType.BASE64_BINARY, BuiltInAtomicType.ANY_URI,
        BuiltInAtomicType.QNAME, BuiltInAtomicType.NOTATION };

    private static final int ITEM = 0;   // item(); with occurrence 0 empty-sequence()
    private static final int NODE = 90;  // node()

    // primitive atomic types, occurrence exactly one
    public static final OXMLSequenceType TUNTYPED = atomic("untypedAtomic", OCC_ONE);
    public static final OXMLSequenceType TSTRING = atomic("string", OCC_ONE);
    public static final OXMLSequenceType TBOOLEAN = atomic("boolean", OCC_ONE);
    public static final OXMLSequenceType TFLOAT = atomic("float", OCC_ONE);
    public static final OXMLSequenceType TDOUBLE = atomic("double", OCC_ONE);
    public static final OXMLSequenceType TDECIMAL = atomic("decimal", OCC_ONE);
    public static final OXMLSequenceType TINTEGER = atomic("integer", OCC_ONE);
    public static final OXMLSequenceType TDURATION = atomic("duration", OCC_ONE);
    public static final OXMLSequenceType TYMDURATION = atomic("yearMonthDuration", OCC_ONE);
    public static final OXMLSequenceType TDTDURATION = atomic("dayTimeDuration", OCC_ONE);
    public static final OXMLSequenceType TDATETIME = atomic("dateTime", OCC_ONE);
    public static final OXMLSequenceType TTIME = atomic("time", OCC_ONE);
    public static final OXMLSequenceType TDATE = atomic("date", OCC_ONE);
    public static final OXMLSequenceType TGYEARMONTH = atomic("gYearMonth", OCC_ONE);
    public static final OXMLSequenceType TGYEAR = atomic("gYear", OCC_ONE);
    public static final OXMLSequenceType TGMONTH = atomic("gMonth", OCC_ONE);
    public static final OXMLSequenceType TGMONTHDAY = atomic("gMonthDay", OCC_ONE);
    public static final OXMLSequenceType TGDAY = atomic("gDay", OCC_ONE);
    public static final OXMLSequenceType THEXBINARY = atomic("hexBinary", OCC_ONE);
    public static final OXMLSequenceType TBASE64BINARY = atomic("base64Binary", OCC_ONE);
    public static final OXMLSequenceType TANYURI = atomic("anyURI", OCC_ONE);
    public static final OXMLSequenceType TQNAME = atomic("QName", OCC_ONE);
    public static final OXMLSequenceType TNOTATION = atomic("NOTATION", OCC_ONE);
    public static final OXMLSequenceType ANYATOMIC_ONE = atomic("anyAtomicType", OCC_ONE);
    public static final OXMLSequenceType ANYATOMIC_ZERO_OR_MORE =
        atomic("anyAtomicType", OCC_ZERO_OR_MORE);
    public static final OXMLSequenceType NODE_ZERO_OR_MORE = createNodeType(OCC_ZERO_OR_MORE);

    // kind: ITEM, NODE, a DOM node kind code, or -1 for an atomic (or built-in list) type
    private final int kind;
    private final SchemaType atomicType;
    private final QName name;
    private final QName typeName;
    private final boolean nillable;
    private final boolean documentElement;
    private final int occurrence;

    private OXMLSequenceType(int kind, SchemaType atomicType, QName name, QName typeName,
                             boolean nillable, boolean documentElement, int occurrence) {
        this.kind = kind;
        this.atomicType = atomicType;
        this.name = name;
        this.typeName = typeName;
        this.nillable = nillable;
        this.documentElement = documentElement;
        this.occurrence = occurrence;
    }

    private static OXMLSequenceType atomic(String localName, int occurrence) {
        return createValueType(new QName(XS, localName), occurrence);
    }

    /** The type of a Saxon atomic value's own type, occurrence one. */
    static OXMLSequenceType forSaxonType(SchemaType type) {
        return new OXMLSequenceType(-1, type, null, null, false, false, OCC_ONE);
    }

    /** The Saxon type of an atomic type; null for other item types. */
    SchemaType getSaxonType() {
        return atomicType;
    }

    /** An atomic type by its xs: QName (built-in types only). */
    public static OXMLSequenceType createValueType(QName typeName, int occurrence) {
        SchemaType type = XS.equals(typeName.getNamespaceURI())
            ? BuiltInType.getSchemaTypeByLocalName(typeName.getLocalPart()) : null;
        // the built-in list types (IDREFS, ...) are kept too, for FNUtil's constants
        if (!(type instanceof SimpleType) || type.getFingerprint() == StandardNames.XS_ANY_SIMPLE_TYPE)
            throw new IllegalArgumentException("not a built-in atomic type: " + typeName);
        return new OXMLSequenceType(-1, type, null, null, false, false, occurrence);
    }

    /** item() with the occurrence; occurrence 0 is empty-sequence(). */
    public static OXMLSequenceType createItemType(int occurrence) {
        return new OXMLSequenceType(ITEM, null, null, null, false, false, occurrence);
    }

    /** node() with the occurrence. getNodeType() is 90. */
    public static OXMLSequenceType createNodeType(int occurrence) {
        return new OXMLSequenceType(NODE, null, null, null, false, false, occurrence);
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
        return new OXMLSequenceType(kind, null, name, typeName, nillable,
                                    kind == 9 && documentElement, occurrence);
    }

    /**
     * XQuery's subtype rule, occurrence included. The item types and the occurrences are compared
     * apart, so empty-sequence() is of type item()? or item()* but not of node()*.
     */
    public boolean isOfType(OXMLSequenceType other) {
        if (minOccurs(occurrence) < minOccurs(other.occurrence)
            || maxOccurs(occurrence) > maxOccurs(other.occurrence))
            return false;
        if (other.kind == ITEM)
            return true;
        if (other.kind == NODE)
            return kind > 0;
        if (other.kind == -1)
            return kind == -1 && derivesFrom(atomicType, other.atomicType);
        if (kind != other.kind)
            return false;
        if (other.documentElement && !documentElement)
            return false;
        if (other.name != null && !other.name.equals(name))
            return false;
        if (other.typeName != null) {
            if (typeName == null || !derivesFrom(typeName, other.typeName))
                return false;
            if (nillable && !other.nillable)
                return false;
        }
        return true;
    }

    private static int minOccurs(int occ) {
        return (occ == OCC_ONE || occ == OCC_ONE_OR_MORE) ? 1 : 0;
    }

    private static int maxOccurs(int occ) {
        return occ == OCC_EMPTY ? 0 : (occ == OCC_ONE || occ == OCC_ZERO_OR_ONE) ? 1 : 2;
    }

    private static boolean derivesFrom(QName type, QName base) {
        if (type.equals(base))
            return true;
        SchemaType t = XS.equals(type.getNamespaceURI())
            ? BuiltInType.getSchemaTypeByLocalName(type.getLocalPart()) : null;
        SchemaType b = XS.equals(base.getNamespaceURI())
            ? BuiltInType.getSchemaTypeByLocalName(base.getLocalPart()) : null;
        return t != null && b != null && derivesFrom(t, b);
    }

    private static boolean derivesFrom(SchemaType type, SchemaType base) {
        for (SchemaType t = type; t != null; t = t.getBaseType()) {
            if (t.getFingerprint() == base.getFingerprint())
                return true;
            if (t == t.getBaseType())
                break;
        }
        return false;
    }

    /** Node kind code (1,2,3,7,8,9,90,92); 0 for atomic types and item(). */
    public int getNodeType() {
        if (kind == -1)
            return 0;
        return documentElement ? 92 : kind;
    }

    /** Element or attribute (or document element) name, PI target; null when any. */
    public QName getNodeName() {
        return name;
    }

    /** Atomic type's name; a node test's type name; null when none. */
    public QName getTypeName() {
        if (kind == -1)
            return new QName(XS, atomicType.getName(), "xs");
        return typeName;
    }

    public boolean isNillable() {
        return nillable;
    }

    /** Primitive id 0-19 of an atomic type (0 untypedAtomic ... 19 NOTATION); -1 otherwise. */
    public int getPrimitiveId() {
        if (kind != -1)
            return -1;
        // the primitive type is the ancestor just below xs:anyAtomicType
        SchemaType t = atomicType;
        while (t.getBaseType() != null
               && t.getBaseType().getFingerprint() != BuiltInAtomicType.ANY_ATOMIC.getFingerprint())
            t = t.getBaseType();
        for (int i = 0; i < PRIMITIVES.length; i++)
            if (PRIMITIVES[i].getFingerprint() == t.getFingerprint())
                return i;
        return -1;
    }

    /** Occurrence code 0-4. */
    public int getOccurence() {
        return occurrence;
    }

    /** The same item type, any occurrence. */
    public boolean equals(Object other) {
        if (!(other instanceof OXMLSequenceType))
            return false;
        OXMLSequenceType o = (OXMLSequenceType) other;
        return kind == o.kind
            && (kind != -1 || atomicType.getFingerprint() == o.atomicType.getFingerprint())
            && Objects.equals(name, o.name) && Objects.equals(typeName, o.typeName)
            && nillable == o.nillable && documentElement == o.documentElement;
    }

    public int hashCode() {
        return kind == -1 ? atomicType.getFingerprint() : Objects.hash(kind, name, typeName);
    }

    /** XQuery SequenceType syntax, e.g. xs:integer*, element(a, xs:untyped)?, node(). */
    public String toString() {
        if (kind == ITEM && occurrence == OCC_EMPTY)
            return "empty-sequence()";
        String s;
        switch (kind) {
            case -1: s = "xs:" + atomicType.getName(); break;
            case ITEM: s = "item()"; break;
            case NODE: s = "node()"; break;
            case 1: s = elementTest("element"); break;
            case 2: s = elementTest("attribute"); break;
            case 3: s = "text()"; break;
            case 7: s = "processing-instruction(" + (name == null ? "" : name.getLocalPart()) + ")";
                break;
            case 8: s = "comment()"; break;
            case 9: s = "document-node(" + (documentElement ? elementTest("element") : "") + ")";
                break;
            default: s = "node-kind-" + kind;
        }
        return s + new String[] { "", "", "?", "+", "*" }[occurrence];
    }

    private String elementTest(String test) {
        if (name == null && typeName == null)
            return test + "()";
        String s = test + "(" + (name == null ? "*" : display(name));
        if (typeName != null)
            s += ", " + display(typeName) + (nillable ? "?" : "");
        return s + ")";
    }

    private static String display(QName q) {
        if (XS.equals(q.getNamespaceURI()))
            return "xs:" + q.getLocalPart();
        if (!q.getPrefix().isEmpty())
            return q.getPrefix() + ":" + q.getLocalPart();
        if (!q.getNamespaceURI().isEmpty())
            return "Q{" + q.getNamespaceURI() + "}" + q.getLocalPart();
        return q.getLocalPart();
    }
}

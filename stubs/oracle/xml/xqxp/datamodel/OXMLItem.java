/*
 * Stand-in for the engine's item: one atomic value (held as a Saxon-HE atomic value) or one node
 * (an oracle.xml.parser.v2 node), with its type. The setX methods give the item a value of the
 * type named; convert is XQuery's cast.
 */
package oracle.xml.xqxp.datamodel;

import java.math.BigDecimal;
import java.util.GregorianCalendar;

import javax.xml.namespace.QName;

import net.sf.saxon.value.AtomicValue;
import oracle.xml.parser.v2.XMLNode;

public abstract class OXMLItem {

    public void setBoolean(OXMLSequenceType type, boolean value) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    /** The value of the type whose lexical form is value (a cast from xs:string). */
    public void setString(OXMLSequenceType type, String value) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    public void setInt(OXMLSequenceType type, int value) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    public void setDecimal(OXMLSequenceType type, BigDecimal value) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    public void setDecimal(OXMLSequenceType type, long value) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    /** A float type takes the value narrowed to float. */
    public void setDouble(OXMLSequenceType type, double value) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    /** A duration of the type from signed months and signed seconds. */
    public void setDuration(OXMLSequenceType type, int months, double seconds) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    public void setQName(OXMLSequenceType type, QName value) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    /** A date/time value of the type from the calendar's fields; no timezone unless tzSpecified. */
    public void setCalendar(OXMLSequenceType type, boolean tzSpecified, GregorianCalendar value)
        throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    public void setNode(XMLNode node) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    /** XQuery's cast of this atomic value to type; fails when the value is not valid for it. */
    public void convert(OXMLSequenceType type) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Takes other's value and type (a node stays the same node). */
    public void copyItem(OXMLItem other) {
        throw new UnsupportedOperationException("not implemented");
    }

    /** The item's own type, occurrence exactly one. */
    public OXMLSequenceType getItemType() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** The canonical lexical form of an atomic value; a node's string value. */
    public String getLexicalValue() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** The node, or null for an atomic value. */
    public XMLNode getNode() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Effective value of an xs:boolean. */
    public boolean getBoolean() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Value of a decimal (integer types included). */
    public BigDecimal getDecimal() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Value of a float or double. */
    public double getDouble() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Value of an xs:QName, with its namespace URI and prefix. */
    public QName getQName() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** For the engine stand-in: the atomic value, or null for a node. */
    public AtomicValue getSaxonValue() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** For the engine stand-in: make this item the atomic value, typed by its own type. */
    public void setSaxonValue(AtomicValue value) {
        throw new UnsupportedOperationException("not implemented");
    }
}

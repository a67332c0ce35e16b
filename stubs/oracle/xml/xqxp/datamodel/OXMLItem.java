/*
 * Stand-in for the engine's item: one atomic value (held as a Saxon-HE atomic value) or one node
 * (an oracle.xml.parser.v2 node), with its type. The setX methods give the item a value of the
 * type named; convert is XQuery's cast, done by Saxon's Converter under its default conversion
 * rules. An atomic item's type is its Saxon value's own type.
 */
package oracle.xml.xqxp.datamodel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.GregorianCalendar;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.Converter;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BigDecimalValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DateTimeValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.DurationValue;
import net.sf.saxon.value.Int64Value;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.QualifiedNameValue;
import net.sf.saxon.value.StringValue;
import oracle.xml.parser.v2.XMLNode;

public abstract class OXMLItem {

    private static final QName UNTYPED =
        new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "untyped", "xs");
    private static final QName UNTYPED_ATOMIC =
        new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "untypedAtomic", "xs");

    // exactly one of value and node is set
    private AtomicValue value;
    private XMLNode node;
    private OXMLSequenceType nodeType;

    public void setBoolean(OXMLSequenceType type, boolean value) throws Exception {
        setValue(BooleanValue.get(value), type);
    }

    /** The value of the type whose lexical form is value (a cast from xs:string). */
    public void setString(OXMLSequenceType type, String value) throws Exception {
        setValue(new StringValue(value), type);
    }

    public void setInt(OXMLSequenceType type, int value) throws Exception {
        setValue(Int64Value.makeIntegerValue(value), type);
    }

    public void setDecimal(OXMLSequenceType type, BigDecimal value) throws Exception {
        setValue(new BigDecimalValue(value), type);
    }

    public void setDecimal(OXMLSequenceType type, long value) throws Exception {
        setValue(new BigDecimalValue(value), type);
    }

    /** A float type takes the value narrowed to float. */
    public void setDouble(OXMLSequenceType type, double value) throws Exception {
        setValue(new DoubleValue(value), type);
    }

    /** A duration of the type from signed months and signed seconds. */
    public void setDuration(OXMLSequenceType type, int months, double seconds) throws Exception {
        if ((months < 0 && seconds > 0) || (months > 0 && seconds < 0))
            throw new IllegalArgumentException("months and seconds of a duration differ in sign");
        if ((seconds != 0 && type.isOfType(OXMLSequenceType.TYMDURATION))
            || (months != 0 && type.isOfType(OXMLSequenceType.TDTDURATION)))
            throw new IllegalArgumentException("the duration does not fit type " + type);
        BigDecimal secs = BigDecimal.valueOf(Math.abs(seconds)).setScale(6, RoundingMode.HALF_EVEN);
        long whole = secs.longValue();
        int micros = secs.subtract(BigDecimal.valueOf(whole)).movePointRight(6).intValue();
        setValue(new DurationValue(months >= 0 && seconds >= 0, 0, Math.abs(months), 0, 0, 0,
                                   whole, micros), type);
    }

    public void setQName(OXMLSequenceType type, QName value) throws Exception {
        setValue(new QNameValue(value.getPrefix(), value.getNamespaceURI(), value.getLocalPart(),
                                BuiltInAtomicType.QNAME, true), type);
    }

    /** A date/time value of the type from the calendar's fields; no timezone unless tzSpecified. */
    public void setCalendar(OXMLSequenceType type, boolean tzSpecified, GregorianCalendar value)
        throws Exception {
        // an xs:dateTime from all the fields, cast to the type (keeping the fields it has)
        setValue(new DateTimeValue(value, tzSpecified), type);
    }

    public void setNode(XMLNode node) throws Exception {
        OXMLSequenceType type;
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                type = OXMLSequenceType.createNodeType(nodeName(node), UNTYPED, 1, false, 1, false);
                break;
            case Node.ATTRIBUTE_NODE:
                type = OXMLSequenceType.createNodeType(nodeName(node), UNTYPED_ATOMIC, 2, false, 1,
                                                       false);
                break;
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                type = OXMLSequenceType.createNodeType(null, null, 3, false, 1, false);
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                type = OXMLSequenceType.createNodeType(new QName(node.getNodeName()), null, 7, false,
                                                       1, false);
                break;
            case Node.COMMENT_NODE:
                type = OXMLSequenceType.createNodeType(null, null, 8, false, 1, false);
                break;
            case Node.DOCUMENT_NODE:
                // a document with a document element is document-node(element(name, xs:untyped))
                Element root = ((Document) node).getDocumentElement();
                type = (root == null)
                    ? OXMLSequenceType.createNodeType(null, null, 9, false, 1, false)
                    : OXMLSequenceType.createNodeType(nodeName(root), UNTYPED, 9, false, 1, true);
                break;
            default:
                throw new IllegalArgumentException("not a node of the XQuery data model: "
                                                   + node.getNodeName());
        }
        this.value = null;
        this.node = node;
        this.nodeType = type;
    }

    private static QName nodeName(Node n) {
        if (n.getLocalName() == null)
            return new QName(n.getNodeName());
        return new QName(n.getNamespaceURI() == null ? "" : n.getNamespaceURI(), n.getLocalName(),
                         n.getPrefix() == null ? "" : n.getPrefix());
    }

    /** XQuery's cast of this atomic value to type; fails when the value is not valid for it. */
    public void convert(OXMLSequenceType type) throws Exception {
        if (value == null)
            throw new IllegalStateException("not an atomic value");
        setValue(value, type);
    }

    private void setValue(AtomicValue source, OXMLSequenceType type) throws Exception {
        SchemaType target = type.getSaxonType();
        // as in XQuery, no cast to a non-atomic or an abstract type (xs:anyAtomicType, xs:NOTATION)
        if (!(target instanceof AtomicType) || ((AtomicType) target).isAbstract())
            throw new IllegalArgumentException("cannot cast to " + type);
        this.value = Converter.convert(source, (AtomicType) target, ConversionRules.DEFAULT);
        this.node = null;
        this.nodeType = null;
    }

    /** Takes other's value and type (a node stays the same node). */
    public void copyItem(OXMLItem other) {
        this.value = other.value;
        this.node = other.node;
        this.nodeType = other.nodeType;
    }

    /** The item's own type, occurrence exactly one. */
    public OXMLSequenceType getItemType() {
        return (node != null) ? nodeType : OXMLSequenceType.forSaxonType(value.getItemType());
    }

    /** The canonical lexical form of an atomic value; a node's string value. */
    public String getLexicalValue() {
        if (node == null)
            return value.getStringValue();
        if (node.getNodeType() != Node.DOCUMENT_NODE)
            return node.getTextContent();
        // DOM gives a document no text content: join that of its element children
        StringBuilder sb = new StringBuilder();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE)
                sb.append(n.getTextContent());
        return sb.toString();
    }

    /** The node, or null for an atomic value. */
    public XMLNode getNode() {
        return node;
    }

    /** Effective value of an xs:boolean. */
    public boolean getBoolean() {
        return ((BooleanValue) value).getBooleanValue();
    }

    /** Value of a decimal (integer types included). */
    public BigDecimal getDecimal() {
        try {
            return ((NumericValue) value).getDecimalValue();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Value of a float or double. */
    public double getDouble() {
        return ((NumericValue) value).getDoubleValue();
    }

    /** Value of an xs:QName, with its namespace URI and prefix. */
    public QName getQName() {
        QualifiedNameValue q = (QualifiedNameValue) value;
        return new QName(q.getNamespaceURI(), q.getLocalName(), q.getPrefix());
    }

    /** For the engine stand-in: the atomic value, or null for a node. */
    public AtomicValue getSaxonValue() {
        return value;
    }

    /** For the engine stand-in: make this item the atomic value, typed by its own type. */
    public void setSaxonValue(AtomicValue value) {
        this.value = value;
        this.node = null;
        this.nodeType = null;
    }
}

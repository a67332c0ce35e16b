package oracle.xquery.xqj;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Properties;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;

import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * <p>Title: OXQItem</p>
 * <p>Description: An immutable XQuery item (an atomic value or a node) over the engine's
 * <code>OXMLItem</code>. A closed item refuses every accessor with XQJ-0627.</p>
 */
public class OXQItem implements XQItem {

  OXMLItem oxmlItem;
  boolean closed = false;

  OXQItem(OXMLItem oxmlItem) {
    this.oxmlItem = oxmlItem;
  }

  OXMLItem getOXMLItem() {
    return oxmlItem;
  }

  /**
   * The exception of an error code of this layer, with its text from the catalog.
   */
  static XQException error(String code) {
    return new XQException(OXQConnection.getMesg().getMessage0(code), code);
  }

  /**
   * A writer on os in the encoding that the serialization properties name, UTF-8 by default.
   */
  static Writer makeWriter(OutputStream os, Properties props) throws XQException {
    String encoding = (props == null) ? null : props.getProperty("encoding");
    try {
      return new OutputStreamWriter(os, (encoding == null) ? "UTF-8" : encoding);
    } catch (UnsupportedEncodingException e) {
      throw new OXQException(e);
    }
  }

  public void close() throws XQException {
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  private void checkOpen() throws XQException {
    if (closed)
      throw error("XQJ-0627");
  }

  /**
   * The typed accessors read only values of their own type (or of a type derived from it).
   */
  private void checkType(OXMLSequenceType type) throws XQException {
    checkOpen();
    if (!oxmlItem.getItemType().isOfType(type))
      throw error("XQJ-0610");
  }

  /**
   * A decimal value that is a whole number from min to max, else XQJ-0611.
   */
  private long getWhole(long min, long max) throws XQException {
    checkType(OXMLSequenceType.TDECIMAL);
    BigDecimal value = oxmlItem.getDecimal();
    try {
      long l = value.longValueExact();
      if (l >= min && l <= max)
        return l;
    } catch (ArithmeticException e) {
      // a fraction, or out of the range of long
    }
    throw error("XQJ-0611");
  }

  public boolean getBoolean() throws XQException {
    checkType(OXMLSequenceType.TBOOLEAN);
    return oxmlItem.getBoolean();
  }

  public byte getByte() throws XQException {
    return (byte) getWhole(Byte.MIN_VALUE, Byte.MAX_VALUE);
  }

  public short getShort() throws XQException {
    return (short) getWhole(Short.MIN_VALUE, Short.MAX_VALUE);
  }

  public int getInt() throws XQException {
    return (int) getWhole(Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public long getLong() throws XQException {
    return getWhole(Long.MIN_VALUE, Long.MAX_VALUE);
  }

  public float getFloat() throws XQException {
    checkType(OXMLSequenceType.TFLOAT);
    return (float) oxmlItem.getDouble();
  }

  public double getDouble() throws XQException {
    checkType(OXMLSequenceType.TDOUBLE);
    return oxmlItem.getDouble();
  }

  /**
   * The value as XQJ maps XQuery types to Java: a node as its DOM node, an atomic value by its
   * base type (integer types that fit byte, short, int or long as those, the unsigned ones one
   * size up; the other integer types as BigInteger; dates and times as XMLGregorianCalendar,
   * durations as Duration, binaries as byte[], QName and NOTATION as QName, the string types,
   * untypedAtomic and anyURI as String).
   */
  public Object getObject() throws XQException {
    checkOpen();
    if (oxmlItem.getNode() != null)
      return oxmlItem.getNode();
    String lexical = oxmlItem.getLexicalValue();
    try {
      switch (getItemType().getBaseType()) {
        case XQItemType.XQBASETYPE_BOOLEAN:
          return Boolean.valueOf(getBoolean());
        case XQItemType.XQBASETYPE_BYTE:
          return Byte.valueOf(getByte());
        case XQItemType.XQBASETYPE_SHORT:
        case XQItemType.XQBASETYPE_UNSIGNED_BYTE:
          return Short.valueOf(getShort());
        case XQItemType.XQBASETYPE_INT:
        case XQItemType.XQBASETYPE_UNSIGNED_SHORT:
          return Integer.valueOf(getInt());
        case XQItemType.XQBASETYPE_LONG:
        case XQItemType.XQBASETYPE_UNSIGNED_INT:
          return Long.valueOf(getLong());
        case XQItemType.XQBASETYPE_INTEGER:
        case XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER:
        case XQItemType.XQBASETYPE_NEGATIVE_INTEGER:
        case XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER:
        case XQItemType.XQBASETYPE_POSITIVE_INTEGER:
        case XQItemType.XQBASETYPE_UNSIGNED_LONG:
          return oxmlItem.getDecimal().toBigInteger();
        case XQItemType.XQBASETYPE_DECIMAL:
          return oxmlItem.getDecimal();
        case XQItemType.XQBASETYPE_FLOAT:
          return Float.valueOf(getFloat());
        case XQItemType.XQBASETYPE_DOUBLE:
          return Double.valueOf(getDouble());
        case XQItemType.XQBASETYPE_DATETIME:
        case XQItemType.XQBASETYPE_DATE:
        case XQItemType.XQBASETYPE_TIME:
        case XQItemType.XQBASETYPE_GYEARMONTH:
        case XQItemType.XQBASETYPE_GYEAR:
        case XQItemType.XQBASETYPE_GMONTHDAY:
        case XQItemType.XQBASETYPE_GMONTH:
        case XQItemType.XQBASETYPE_GDAY:
          return DatatypeFactory.newInstance().newXMLGregorianCalendar(lexical);
        case XQItemType.XQBASETYPE_DURATION:
        case XQItemType.XQBASETYPE_YEARMONTHDURATION:
        case XQItemType.XQBASETYPE_DAYTIMEDURATION:
          return DatatypeFactory.newInstance().newDuration(lexical);
        case XQItemType.XQBASETYPE_QNAME:
        case XQItemType.XQBASETYPE_NOTATION:
          return oxmlItem.getQName();
        case XQItemType.XQBASETYPE_HEXBINARY:
          return HexFormat.of().parseHex(lexical);
        case XQItemType.XQBASETYPE_BASE64BINARY:
          return Base64.getDecoder().decode(lexical);
        default:
          return lexical;
      }
    } catch (DatatypeConfigurationException e) {
      throw new OXQException(e);
    }
  }

  public Node getNode() throws XQException {
    checkOpen();
    if (oxmlItem.getNode() == null)
      throw error("XQJ-0609");
    return oxmlItem.getNode();
  }

  public XQItemType getItemType() throws XQException {
    checkOpen();
    return OXQUtils.makeOXQItemType(oxmlItem.getItemType());
  }

  /**
   * The lexical form of an atomic value (its cast to xs:string).
   */
  public String getAtomicValue() throws XQException {
    checkOpen();
    if (oxmlItem.getNode() != null)
      throw error("XQJ-0608");
    return oxmlItem.getLexicalValue();
  }

  /**
   * A document's URI, the base URI of another node; the empty URI when there is none.
   */
  public URI getNodeUri() throws XQException {
    Node node = getNode();
    String uri = (node instanceof Document) ? ((Document) node).getDocumentURI()
                                            : node.getBaseURI();
    try {
      return new URI((uri == null) ? "" : uri);
    } catch (URISyntaxException e) {
      throw new OXQException(e);
    }
  }

  /**
   * The item serialized and read back through a temporary file, which the reader deletes when
   * it is closed. The wrapper element of the normalized sequence is not reported.
   */
  public XMLStreamReader getItemAsStream() throws XQException {
    checkOpen();
    OXMLSequence seq = OXMLSequenceLocalFactory.getInstance().getOXMLSequence();
    seq.appendItem(oxmlItem);
    return new OXQSequence(seq).getSequenceAsStream();
  }

  public String getItemAsString(Properties props) throws XQException {
    StringWriter sw = new StringWriter();
    writeItem(sw, props);
    return sw.toString();
  }

  public boolean instanceOf(XQItemType type) throws XQException {
    checkOpen();
    if (type == null)
      throw error("XQJ-0641");
    return oxmlItem.getItemType().isOfType(OXQUtils.getOXMLType(type));
  }

  public void writeItem(Writer writer, Properties props) throws XQException {
    checkOpen();
    if (writer == null)
      throw error("XQJ-0641");
    PrintWriter pw = new PrintWriter(writer);
    OXQUtils.serializationHelper(pw, props, null, oxmlItem);
    pw.flush();
  }

  public void writeItem(OutputStream os, Properties props) throws XQException {
    checkOpen();
    if (os == null)
      throw error("XQJ-0641");
    writeItem(makeWriter(os, props), props);
  }

  public void writeItemToSAX(ContentHandler handler) throws XQException {
    checkOpen();
    if (handler == null)
      throw error("XQJ-0641");
    try {
      OXQUtils.normalizeItem(oxmlItem).reportSAXEvents(handler);
    } catch (SAXException e) {
      throw new OXQException(e);
    }
  }

  public void writeItemToResult(Result result) throws XQException {
    checkOpen();
    OXQSequence.writeResult(result, this, null);
  }
}

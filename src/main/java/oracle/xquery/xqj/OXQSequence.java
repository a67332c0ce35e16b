package oracle.xquery.xqj;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URI;
import java.util.ArrayList;
import java.util.Properties;

import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xqxp.datamodel.OXMLSequence;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * <p>Title: OXQSequence</p>
 * <p>Description: A sequence of items over the engine's <code>OXMLSequence</code>, with a
 * position: 0 before the first item, 1 to count() on an item, count()+1 after the last. A
 * forward-only sequence moves only by next(), refuses the scrolling calls with XQJ-0605 and
 * lets each item be read once (XQJ-0607). The accessors of the current item are those of an
 * <code>OXQItem</code> of it.</p>
 */
public class OXQSequence implements XQResultSequence {

  /**
   * The identity stylesheet that the serializers run the normalized items through.
   */
  static String xsltIdentity =
      "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
    + "<xsl:template match=\"@*|node()\">"
    + "<xsl:copy><xsl:apply-templates select=\"@*|node()\"/></xsl:copy>"
    + "</xsl:template>"
    + "</xsl:stylesheet>";

  OXMLSequence oxmlSeq;
  /**
   * The connection of a query result; null for a sequence of the data factory.
   */
  XQConnection connection;
  boolean scrollable;
  boolean closed = false;
  int position = 0;
  /**
   * The position whose item a forward-only sequence has handed out.
   */
  int readPosition = 0;
  /**
   * The items handed out by getItem; closing the sequence closes them.
   */
  ArrayList<OXQItem> items = new ArrayList<OXQItem>();

  /**
   * A scrollable sequence without a connection (the data factory's).
   */
  OXQSequence(OXMLSequence oxmlSeq) {
    this(oxmlSeq, null, XQConstants.SCROLLTYPE_SCROLLABLE);
  }

  /**
   * A query result of connection; scrollability is the static context's (XQConstants
   * SCROLLTYPE_FORWARD_ONLY or SCROLLTYPE_SCROLLABLE). Closing the connection closes it.
   */
  OXQSequence(OXMLSequence oxmlSeq, XQConnection connection, int scrollability) {
    this.oxmlSeq = oxmlSeq;
    this.connection = connection;
    this.scrollable = (scrollability == XQConstants.SCROLLTYPE_SCROLLABLE);
  }

  OXMLSequence getOXMLSequence() {
    return oxmlSeq;
  }

  /**
   * Positions on the item that serialization starts from: the current one, or the first one
   * when the sequence is before it, also when it is forward-only. False when no item is left.
   */
  boolean firstRegardlessScrollable() throws XQException {
    return isOnItem() || (position == 0 && next());
  }

  private void checkOpen() throws XQException {
    if (isClosed())
      throw OXQItem.error("XQJ-0601");
  }

  private void checkScrollable() throws XQException {
    checkOpen();
    if (!scrollable)
      throw OXQItem.error("XQJ-0605");
  }

  /**
   * An item of the current item. read tells that the call reads the item, which a forward-only
   * sequence allows once per item.
   */
  private OXQItem current(boolean read) throws XQException {
    if (!isOnItem())
      throw OXQItem.error("XQJ-0606");
    if (read && !scrollable) {
      if (readPosition == position)
        throw OXQItem.error("XQJ-0607");
      readPosition = position;
    }
    return new OXQItem(oxmlSeq.getItem(position - 1));
  }

  public XQConnection getConnection() throws XQException {
    checkOpen();
    return connection;
  }

  public void close() throws XQException {
    closed = true;
    for (OXQItem item : items)
      item.close();
    items.clear();
  }

  public boolean isClosed() {
    return closed || (connection != null && connection.isClosed());
  }

  public boolean isScrollable() throws XQException {
    checkOpen();
    return scrollable;
  }

  public boolean next() throws XQException {
    checkOpen();
    if (position <= oxmlSeq.size())
      position++;
    return position <= oxmlSeq.size();
  }

  public boolean isOnItem() throws XQException {
    checkOpen();
    return position >= 1 && position <= oxmlSeq.size();
  }

  public int count() throws XQException {
    checkScrollable();
    return oxmlSeq.size();
  }

  public int getPosition() throws XQException {
    checkScrollable();
    return position;
  }

  /**
   * Item n from the start, or from the end when n is negative (-1 is the last); 0, and a
   * position beyond the ends, leave the sequence before the first or after the last item.
   */
  public boolean absolute(int n) throws XQException {
    checkScrollable();
    int size = oxmlSeq.size();
    position = (n >= 0) ? Math.min(n, size + 1) : Math.max(size + 1 + n, 0);
    return isOnItem();
  }

  public boolean relative(int n) throws XQException {
    checkScrollable();
    position = (int) Math.max(0, Math.min(oxmlSeq.size() + 1, (long) position + n));
    return isOnItem();
  }

  public boolean first() throws XQException {
    return absolute(1);
  }

  public boolean last() throws XQException {
    return absolute(-1);
  }

  public boolean previous() throws XQException {
    return relative(-1);
  }

  public void beforeFirst() throws XQException {
    absolute(0);
  }

  public void afterLast() throws XQException {
    checkScrollable();
    position = oxmlSeq.size() + 1;
  }

  // An empty sequence is neither before its first nor after its last item.
  public boolean isBeforeFirst() throws XQException {
    checkScrollable();
    return position == 0 && oxmlSeq.size() > 0;
  }

  public boolean isAfterLast() throws XQException {
    checkScrollable();
    return position == oxmlSeq.size() + 1 && oxmlSeq.size() > 0;
  }

  public boolean isFirst() throws XQException {
    checkScrollable();
    return position == 1 && isOnItem();
  }

  public boolean isLast() throws XQException {
    checkScrollable();
    return position == oxmlSeq.size() && isOnItem();
  }

  public XQItem getItem() throws XQException {
    OXQItem item = current(true);
    items.add(item);
    return item;
  }

  /**
   * The sequence from the current item on, serialized; it is left after its last item.
   */
  public String getSequenceAsString(Properties props) throws XQException {
    StringWriter sw = new StringWriter();
    writeSequence(sw, props);
    return sw.toString();
  }

  public void writeSequence(Writer writer, Properties props) throws XQException {
    checkOpen();
    if (writer == null)
      throw OXQItem.error("XQJ-0641");
    PrintWriter pw = new PrintWriter(writer);
    OXQUtils.serializationHelper(pw, props, this, null);
    pw.flush();
  }

  public void writeSequence(OutputStream os, Properties props) throws XQException {
    checkOpen();
    if (os == null)
      throw OXQItem.error("XQJ-0641");
    writeSequence(OXQItem.makeWriter(os, props), props);
  }

  public void writeSequenceToSAX(ContentHandler handler) throws XQException {
    checkOpen();
    if (handler == null)
      throw OXQItem.error("XQJ-0641");
    try {
      OXQUtils.normalizeSequence(this).reportSAXEvents(new OWContentHandler(handler));
    } catch (SAXException e) {
      throw new OXQException(e);
    }
  }

  public XMLStreamReader getSequenceAsStream() throws XQException {
    checkOpen();
    return OXQUtils.makeXMLStreamReader(OXQUtils.normalizeSequence(this));
  }

  public void writeSequenceToResult(Result result) throws XQException {
    checkOpen();
    writeResult(result, null, this);
  }

  /**
   * Writes the item, or else the sequence, to a StreamResult (its Writer or OutputStream), a
   * SAXResult or a DOMResult (appended to its node, or to a new document).
   */
  static void writeResult(Result result, OXQItem item, OXQSequence seq) throws XQException {
    if (result == null)
      throw OXQItem.error("XQJ-0641");
    if (result instanceof StreamResult) {
      Writer writer = ((StreamResult) result).getWriter();
      OutputStream os = ((StreamResult) result).getOutputStream();
      if (writer == null && os == null)
        throw OXQItem.error("XQJ-0613");
      if (writer == null)
        writer = OXQItem.makeWriter(os, null);
      if (item != null)
        item.writeItem(writer, null);
      else
        seq.writeSequence(writer, null);
    }
    else if (result instanceof SAXResult) {
      ContentHandler handler = ((SAXResult) result).getHandler();
      if (item != null)
        item.writeItemToSAX(handler);
      else
        seq.writeSequenceToSAX(handler);
    }
    else if (result instanceof DOMResult) {
      DOMResult domResult = (DOMResult) result;
      XMLNode copies = (item != null) ? OXQUtils.normalizeItem(item.getOXMLItem())
                                      : OXQUtils.normalizeSeq(seq);
      Node node = domResult.getNode();
      if (node == null) {
        node = new XMLDocument();
        domResult.setNode(node);
      }
      Document doc = (node instanceof Document) ? (Document) node : node.getOwnerDocument();
      try {
        node.insertBefore(doc.importNode(copies, true), domResult.getNextSibling());
      } catch (DOMException e) {
        throw new OXQException(e);
      }
    }
    else
      throw OXQItem.error("XQJ-0612");
  }

  // The current item, read through an item of it.

  public XQItemType getItemType() throws XQException {
    return current(false).getItemType();
  }

  public boolean instanceOf(XQItemType type) throws XQException {
    return current(false).instanceOf(type);
  }

  public boolean getBoolean() throws XQException {
    return current(true).getBoolean();
  }

  public byte getByte() throws XQException {
    return current(true).getByte();
  }

  public short getShort() throws XQException {
    return current(true).getShort();
  }

  public int getInt() throws XQException {
    return current(true).getInt();
  }

  public long getLong() throws XQException {
    return current(true).getLong();
  }

  public float getFloat() throws XQException {
    return current(true).getFloat();
  }

  public double getDouble() throws XQException {
    return current(true).getDouble();
  }

  public Object getObject() throws XQException {
    return current(true).getObject();
  }

  public Node getNode() throws XQException {
    return current(true).getNode();
  }

  public String getAtomicValue() throws XQException {
    return current(true).getAtomicValue();
  }

  public URI getNodeUri() throws XQException {
    return current(true).getNodeUri();
  }

  public XMLStreamReader getItemAsStream() throws XQException {
    return current(true).getItemAsStream();
  }

  public String getItemAsString(Properties props) throws XQException {
    return current(true).getItemAsString(props);
  }

  public void writeItem(Writer writer, Properties props) throws XQException {
    current(true).writeItem(writer, props);
  }

  public void writeItem(OutputStream os, Properties props) throws XQException {
    current(true).writeItem(os, props);
  }

  public void writeItemToSAX(ContentHandler handler) throws XQException {
    current(true).writeItemToSAX(handler);
  }

  public void writeItemToResult(Result result) throws XQException {
    current(true).writeItemToResult(result);
  }
}

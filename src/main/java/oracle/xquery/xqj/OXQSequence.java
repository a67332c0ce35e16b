package oracle.xquery.xqj;

import java.io.*;
import java.math.*;
import java.net.URI;
import java.util.*;
import javax.xml.datatype.*;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.xquery.*;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import oracle.xml.xqxp.datamodel.*;

public class OXQSequence implements XQResultSequence {
    static String xsltIdentity = "";
    OXQSequence(OXMLSequence seq) { }
    boolean firstRegardlessScrollable() throws XQException { throw new UnsupportedOperationException("not implemented"); }
    public XQConnection getConnection() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean next() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int count() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean last() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean first() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void close() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean previous() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean absolute(int arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XQItem getItem() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean relative(int arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void afterLast() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void beforeFirst() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isClosed() {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getPosition() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isOnItem() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isScrollable() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XMLStreamReader getSequenceAsStream() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getSequenceAsString(Properties arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isAfterLast() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isBeforeFirst() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isFirst() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isLast() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void writeSequence(OutputStream arg0, Properties arg1) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void writeSequence(Writer arg0, Properties arg1) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void writeSequenceToSAX(ContentHandler arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void writeSequenceToResult(Result arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean getBoolean() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public byte getByte() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public short getShort() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getInt() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public long getLong() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public float getFloat() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public double getDouble() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public Object getObject() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public Node getNode() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XQItemType getItemType() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getAtomicValue() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public URI getNodeUri() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XMLStreamReader getItemAsStream() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getItemAsString(Properties arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean instanceOf(XQItemType arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void writeItem(Writer arg0, Properties arg1) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void writeItem(OutputStream arg0, Properties arg1) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void writeItemToSAX(ContentHandler arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void writeItemToResult(Result arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

}

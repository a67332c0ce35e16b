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

public class OXQItem implements XQItem {
    OXQItem(OXMLItem item) { }
    OXMLItem getOXMLItem() { throw new UnsupportedOperationException("not implemented"); }
    public void close() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isClosed() {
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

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

public class OXQExpression implements XQExpression {
    OXQExpression(OXQConnection conn, XQStaticContext sc) { }
    public void close() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void cancel() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isClosed() {
        throw new UnsupportedOperationException("not implemented");
    }

    public void executeCommand(Reader arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void executeCommand(String arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XQResultSequence executeQuery(InputStream arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XQResultSequence executeQuery(Reader arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XQResultSequence executeQuery(String arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XQStaticContext getStaticContext() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public TimeZone getImplicitTimeZone() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindAtomicValue(QName arg0, String arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindString(QName arg0, String arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindDocument(QName arg0, InputStream arg1, String arg2, XQItemType arg3) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindDocument(QName arg0, XMLStreamReader arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindDocument(QName arg0, Source arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindDocument(QName arg0, Reader arg1, String arg2, XQItemType arg3) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindDocument(QName arg0, String arg1, String arg2, XQItemType arg3) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void setImplicitTimeZone(TimeZone arg0) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindItem(QName arg0, XQItem arg1) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindSequence(QName arg0, XQSequence arg1) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindObject(QName arg0, Object arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindBoolean(QName arg0, boolean arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindByte(QName arg0, byte arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindDouble(QName arg0, double arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindFloat(QName arg0, float arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindInt(QName arg0, int arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindLong(QName arg0, long arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindNode(QName arg0, Node arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public void bindShort(QName arg0, short arg1, XQItemType arg2) throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

}

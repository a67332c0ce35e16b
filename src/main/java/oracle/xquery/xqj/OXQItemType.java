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

public class OXQItemType implements XQItemType {
    OXQItemType(int itemKind, int baseType, URI schemaURI, OXMLSequenceType type) { }
    OXMLSequenceType getOXMLSequenceType() { throw new UnsupportedOperationException("not implemented"); }
    public boolean equals(Object arg0) {
        throw new UnsupportedOperationException("not implemented");
    }

    public String toString() {
        throw new UnsupportedOperationException("not implemented");
    }

    public int hashCode() {
        throw new UnsupportedOperationException("not implemented");
    }

    public QName getTypeName() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getBaseType() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getItemKind() {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getItemOccurrence() {
        throw new UnsupportedOperationException("not implemented");
    }

    public QName getNodeName() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public URI getSchemaURI() {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isAnonymousType() {
        throw new UnsupportedOperationException("not implemented");
    }

    public boolean isElementNillable() {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getPIName() throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    public XQItemType getItemType() {
        throw new UnsupportedOperationException("not implemented");
    }

}

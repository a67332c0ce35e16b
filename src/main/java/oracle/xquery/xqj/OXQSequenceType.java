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

public class OXQSequenceType implements XQSequenceType {
    OXQSequenceType(XQItemType itemType, int occurrence) { }
    public boolean equals(Object arg0) {
        throw new UnsupportedOperationException("not implemented");
    }

    public String toString() {
        throw new UnsupportedOperationException("not implemented");
    }

    public int hashCode() {
        throw new UnsupportedOperationException("not implemented");
    }

    public XQItemType getItemType() {
        throw new UnsupportedOperationException("not implemented");
    }

    public int getItemOccurrence() {
        throw new UnsupportedOperationException("not implemented");
    }

}

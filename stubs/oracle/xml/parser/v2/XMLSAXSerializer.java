/*
 * Stand-in for the parser's SAX serializer: a SAX handler that writes the events as XML text.
 */
package oracle.xml.parser.v2;

import java.io.OutputStream;

import org.xml.sax.helpers.DefaultHandler;

public class XMLSAXSerializer extends DefaultHandler {
    public XMLSAXSerializer(OutputStream out) { throw new UnsupportedOperationException("not implemented"); }
    public void setProperty(String name, Object value) { throw new UnsupportedOperationException("not implemented"); }
    public void flush() throws Exception { throw new UnsupportedOperationException("not implemented"); }
}

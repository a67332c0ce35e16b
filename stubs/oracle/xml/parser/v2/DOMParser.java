/*
 * Stand-in for the parser's DOM parser: parses XML into an XMLDocument.
 */
package oracle.xml.parser.v2;

import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class DOMParser {
    public void setEntityResolver(EntityResolver resolver) { throw new UnsupportedOperationException("not implemented"); }
    public void reset() { throw new UnsupportedOperationException("not implemented"); }
    public void setAttribute(String name, Object value) { throw new UnsupportedOperationException("not implemented"); }
    public void parse(InputSource in) throws Exception { throw new UnsupportedOperationException("not implemented"); }
    public void parse(InputStream in) throws Exception { throw new UnsupportedOperationException("not implemented"); }
    public XMLDocument getDocument() { throw new UnsupportedOperationException("not implemented"); }
}

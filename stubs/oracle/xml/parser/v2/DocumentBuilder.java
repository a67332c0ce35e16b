/*
 * Stand-in for the parser's SAX document builder: a SAX handler that builds an XMLDocument.
 */
package oracle.xml.parser.v2;

import org.xml.sax.helpers.DefaultHandler;

public class DocumentBuilder extends DefaultHandler {
    public XMLDocument getRoot() { throw new UnsupportedOperationException("not implemented"); }
}

/*
 * Stand-in for the parser's Element node, on Xerces.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

public class XMLElement extends ElementNSImpl implements XMLNode {

    public XMLElement(CoreDocumentImpl owner, String namespaceURI, String qualifiedName) {
        super(owner, namespaceURI, qualifiedName);
    }

    /** An element without namespace processing (DOM Level 1 createElement). */
    public XMLElement(CoreDocumentImpl owner, String tagName) {
        super(owner, tagName);
    }
}

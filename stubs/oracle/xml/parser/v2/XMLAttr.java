/*
 * Stand-in for the parser's Attr node, on Xerces.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;
import org.apache.xerces.dom.CoreDocumentImpl;

public class XMLAttr extends AttrNSImpl implements XMLNode {

    public XMLAttr(CoreDocumentImpl owner, String namespaceURI, String qualifiedName) {
        super(owner, namespaceURI, qualifiedName);
    }

    public XMLAttr(CoreDocumentImpl owner, String namespaceURI, String qualifiedName,
                   String localName) {
        super(owner, namespaceURI, qualifiedName, localName);
    }

    /** An attribute without namespace processing (DOM Level 1 createAttribute). */
    public XMLAttr(CoreDocumentImpl owner, String name) {
        super(owner, name);
    }
}

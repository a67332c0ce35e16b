/*
 * Stand-in for the parser's document, on Xerces: it creates the nodes of this package, so
 * importNode and the DOM builders (DocumentBuilder, Saxon's DOMWriter) yield them too.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XMLDocument extends DocumentImpl implements XMLNode {

    public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
        return new XMLElement(this, namespaceURI, qualifiedName);
    }

    public Element createElement(String tagName) throws DOMException {
        checkName(tagName);
        return new XMLElement(this, tagName);
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
        return new XMLAttr(this, namespaceURI, qualifiedName);
    }

    public Attr createAttributeNS(String namespaceURI, String qualifiedName, String localpart)
            throws DOMException {
        return new XMLAttr(this, namespaceURI, qualifiedName, localpart);
    }

    public Attr createAttribute(String name) throws DOMException {
        checkName(name);
        return new XMLAttr(this, name);
    }

    public Text createTextNode(String data) {
        return new XMLText(this, data);
    }

    public Comment createComment(String data) {
        return new XMLComment(this, data);
    }

    public CDATASection createCDATASection(String data) throws DOMException {
        return new XMLCDATA(this, data);
    }

    public ProcessingInstruction createProcessingInstruction(String target, String data)
            throws DOMException {
        checkName(target);
        return new XMLPI(this, target, data);
    }

    public DocumentFragment createDocumentFragment() {
        return new XMLDocumentFragment(this);
    }

    // the name check that Xerces makes in the create methods replaced here
    private void checkName(String name) {
        if (errorChecking && !isXMLName(name, "1.1".equals(getXmlVersion())))
            throw new DOMException(DOMException.INVALID_CHARACTER_ERR, "not an XML name: " + name);
    }
}

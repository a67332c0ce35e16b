/*
 * Stand-in for the parser's SAX document builder: a SAX handler (content and lexical events)
 * that builds an XMLDocument.
 */
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

public class DocumentBuilder extends DefaultHandler implements LexicalHandler {

    private XMLDocument doc;
    private Node current;
    // prefix, uri pairs announced for the next element
    private final List<String> pendingNS = new ArrayList<>();
    private CharacterData cdata;
    private boolean inDTD;

    /** The document built from the last events (null before startDocument). */
    public XMLDocument getRoot() {
        return doc;
    }

    public void startDocument() {
        doc = new XMLDocument();
        current = doc;
        pendingNS.clear();
    }

    public void startPrefixMapping(String prefix, String uri) {
        pendingNS.add(prefix);
        pendingNS.add(uri);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        if (qName == null || qName.isEmpty()) qName = localName;
        Element e = (localName == null || localName.isEmpty())
                ? doc.createElement(qName)
                : doc.createElementNS(uri.isEmpty() ? null : uri, qName);
        for (int i = 0; i < pendingNS.size(); i += 2) {
            String prefix = pendingNS.get(i);
            e.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                             prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix, pendingNS.get(i + 1));
        }
        pendingNS.clear();
        for (int i = 0; i < atts.getLength(); i++) {
            String name = atts.getQName(i);
            if (name == null || name.isEmpty()) name = atts.getLocalName(i);
            String aUri = atts.getURI(i);
            if (name.equals("xmlns") || name.startsWith("xmlns:"))
                aUri = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
            if (e.getLocalName() == null)
                e.setAttribute(name, atts.getValue(i));
            else
                e.setAttributeNS(aUri == null || aUri.isEmpty() ? null : aUri, name, atts.getValue(i));
        }
        current.appendChild(e);
        current = e;
    }

    public void endElement(String uri, String localName, String qName) {
        current = current.getParentNode();
    }

    public void characters(char[] ch, int start, int length) {
        String s = new String(ch, start, length);
        if (cdata != null) {
            cdata.appendData(s);
            return;
        }
        Node last = current.getLastChild();
        if (last != null && last.getNodeType() == Node.TEXT_NODE)
            ((CharacterData) last).appendData(s);
        else
            current.appendChild(doc.createTextNode(s));
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
        characters(ch, start, length);
    }

    public void processingInstruction(String target, String data) {
        if (!inDTD)
            current.appendChild(doc.createProcessingInstruction(target, data));
    }

    public void comment(char[] ch, int start, int length) {
        if (!inDTD)
            current.appendChild(doc.createComment(new String(ch, start, length)));
    }

    public void startCDATA() {
        cdata = doc.createCDATASection("");
        current.appendChild(cdata);
    }

    public void endCDATA() {
        cdata = null;
    }

    /**
     * Events between startDTD and endDTD are dropped and no DocumentType node is built, so a
     * parsed document's getDoctype() is null in this stub, unlike the parser's own DOM builder,
     * which keeps the DTD as a node of the document.
     */
    public void startDTD(String name, String publicId, String systemId) {
        inDTD = true;
    }

    public void endDTD() {
        inDTD = false;
    }

    public void startEntity(String name) {
    }

    public void endEntity(String name) {
    }
}

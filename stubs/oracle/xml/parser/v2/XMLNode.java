/*
 * Stand-in for the parser's node type: a DOM node that can report itself as SAX events.
 */
package oracle.xml.parser.v2;

import java.util.Enumeration;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.NamespaceSupport;

public interface XMLNode extends Node {

    /**
     * Reports this node and its subtree to handler, between startDocument and endDocument. A
     * document or fragment reports its children. Comments and CDATA marks go to the handler only
     * when it is also a LexicalHandler (CDATA content is reported as characters either way).
     */
    default void reportSAXEvents(ContentHandler handler) throws SAXException {
        NamespaceSupport ns = new NamespaceSupport();
        handler.startDocument();
        report(this, handler, ns);
        handler.endDocument();
    }

    private static void report(Node node, ContentHandler handler, NamespaceSupport ns)
            throws SAXException {
        LexicalHandler lex = (handler instanceof LexicalHandler) ? (LexicalHandler) handler : null;
        switch (node.getNodeType()) {
            case ELEMENT_NODE:
                reportElement(node, handler, ns);
                break;
            case TEXT_NODE:
                char[] text = node.getNodeValue().toCharArray();
                handler.characters(text, 0, text.length);
                break;
            case CDATA_SECTION_NODE:
                char[] data = node.getNodeValue().toCharArray();
                if (lex != null) lex.startCDATA();
                handler.characters(data, 0, data.length);
                if (lex != null) lex.endCDATA();
                break;
            case COMMENT_NODE:
                if (lex != null) {
                    char[] c = node.getNodeValue().toCharArray();
                    lex.comment(c, 0, c.length);
                }
                break;
            case PROCESSING_INSTRUCTION_NODE:
                handler.processingInstruction(node.getNodeName(), node.getNodeValue());
                break;
            case DOCUMENT_NODE:
            case DOCUMENT_FRAGMENT_NODE:
            case ENTITY_REFERENCE_NODE:
                for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
                    report(n, handler, ns);
                break;
            default:
                // document type and the rest have no SAX content event
                break;
        }
    }

    private static void reportElement(Node elem, ContentHandler handler, NamespaceSupport ns)
            throws SAXException {
        ns.pushContext();
        NamedNodeMap attrs = elem.getAttributes();
        // the xmlns attributes first: they are declarations, not attributes
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (isNamespaceDecl(a)) {
                String name = a.getName();
                String prefix = name.equals("xmlns") ? "" : name.substring(6);
                ns.declarePrefix(prefix, a.getValue());
                handler.startPrefixMapping(prefix, a.getValue());
            }
        }
        String qName = name(elem, handler, ns, false);
        AttributesImpl atts = new AttributesImpl();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            if (!isNamespaceDecl(a))
                atts.addAttribute(uri(a), localName(a), name(a, handler, ns, true), "CDATA",
                                  a.getValue());
        }
        String uri = uri(elem);
        String localName = localName(elem);
        handler.startElement(uri, localName, qName, atts);
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling())
            report(n, handler, ns);
        handler.endElement(uri, localName, qName);
        for (Enumeration<?> e = ns.getDeclaredPrefixes(); e.hasMoreElements(); )
            handler.endPrefixMapping((String) e.nextElement());
        ns.popContext();
    }

    /**
     * The qualified name of an element or attribute; its prefix is declared on the current
     * element when the scope does not bind it to the node's namespace. A namespaced attribute
     * without a prefix, or whose prefix is bound to another namespace, gets a new prefix.
     */
    private static String name(Node node, ContentHandler handler, NamespaceSupport ns,
                               boolean attr) throws SAXException {
        String uri = uri(node);
        if (node.getLocalName() == null || (attr && uri.isEmpty()))
            return node.getNodeName();
        String prefix = node.getPrefix() == null ? "" : node.getPrefix();
        String bound = ns.getURI(prefix);
        if (uri.equals(bound == null ? "" : bound))
            return node.getNodeName();
        if (attr && (prefix.isEmpty() || bound != null)) {
            int n = 0;
            while (ns.getURI("ns" + n) != null) n++;
            prefix = "ns" + n;
        }
        ns.declarePrefix(prefix, uri);
        handler.startPrefixMapping(prefix, uri);
        return prefix.isEmpty() ? node.getLocalName() : prefix + ":" + node.getLocalName();
    }

    private static boolean isNamespaceDecl(Attr a) {
        if (a.getNamespaceURI() != null)
            return XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI());
        return a.getName().equals("xmlns") || a.getName().startsWith("xmlns:");
    }

    private static String uri(Node node) {
        return node.getNamespaceURI() == null ? "" : node.getNamespaceURI();
    }

    private static String localName(Node node) {
        return node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
    }
}

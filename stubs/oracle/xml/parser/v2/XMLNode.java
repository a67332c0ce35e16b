/*
 * Stand-in for the parser's node type: a DOM node that can report itself as SAX events.
 */
package oracle.xml.parser.v2;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public interface XMLNode extends Node {

    /** Reports this node and its subtree to handler, between startDocument and endDocument. */
    default void reportSAXEvents(ContentHandler handler) throws SAXException {
        throw new UnsupportedOperationException("not implemented");
    }
}

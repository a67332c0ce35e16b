/*
 * Stand-in for the parser's Comment node, on Xerces.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.CommentImpl;

public class XMLComment extends CommentImpl implements XMLNode {

    public XMLComment(CoreDocumentImpl owner, String data) {
        super(owner, data);
    }
}

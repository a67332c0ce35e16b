/*
 * Stand-in for the parser's Text node, on Xerces.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.TextImpl;

public class XMLText extends TextImpl implements XMLNode {

    public XMLText(CoreDocumentImpl owner, String data) {
        super(owner, data);
    }
}

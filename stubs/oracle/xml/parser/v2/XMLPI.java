/*
 * Stand-in for the parser's PI node, on Xerces.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ProcessingInstructionImpl;

public class XMLPI extends ProcessingInstructionImpl implements XMLNode {

    public XMLPI(CoreDocumentImpl owner, String target, String data) {
        super(owner, target, data);
    }
}

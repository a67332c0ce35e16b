/*
 * Stand-in for the parser's DocumentFragment node, on Xerces.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentFragmentImpl;

public class XMLDocumentFragment extends DocumentFragmentImpl implements XMLNode {
}

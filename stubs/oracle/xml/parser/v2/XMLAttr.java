/*
 * Stand-in for the parser's Attr node, on Xerces.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.AttrNSImpl;

public class XMLAttr extends AttrNSImpl implements XMLNode {
}

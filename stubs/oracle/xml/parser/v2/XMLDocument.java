/*
 * Stand-in for the parser's document, on Xerces: it creates the nodes of this package.
 */
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;

public class XMLDocument extends DocumentImpl implements XMLNode {
}

/*
 * Stand-in for a compiled XSLT stylesheet, on JAXP.
 */
package oracle.xml.xslt;

public class XSLStylesheet {
}

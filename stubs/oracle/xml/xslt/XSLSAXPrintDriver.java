/*
 * Stand-in for the XSLT print driver, on JAXP: a SAX handler that runs the stylesheet over the
 * events it receives and prints the result.
 */
package oracle.xml.xslt;

import java.io.PrintWriter;

import org.xml.sax.helpers.DefaultHandler;

public class XSLSAXPrintDriver extends DefaultHandler {
    public XSLSAXPrintDriver(PrintWriter out, XSLOutput output) { throw new UnsupportedOperationException("not implemented"); }
    public void flush() throws Exception { throw new UnsupportedOperationException("not implemented"); }
}

/*
 * Stand-in for the XSLT processor, on JAXP: compiles stylesheets.
 */
package oracle.xml.xslt;

import java.io.Reader;

public class XSLProcessor {
    public XSLStylesheet newXSLStylesheet(Reader xsl) throws Exception { throw new UnsupportedOperationException("not implemented"); }
}

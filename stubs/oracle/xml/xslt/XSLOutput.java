/*
 * Stand-in for the XSLT output settings of a stylesheet, on JAXP.
 */
package oracle.xml.xslt;

import java.util.Properties;

public class XSLOutput {
    public XSLOutput(XSLStylesheet xss) { throw new UnsupportedOperationException("not implemented"); }
    public void setProps(Properties props) { throw new UnsupportedOperationException("not implemented"); }
}

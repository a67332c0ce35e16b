/*
 * Stand-in for the XSLT output settings of a stylesheet, on JAXP: the stylesheet and the XSLT
 * output properties (omit-xml-declaration, indent, method, ...) that override its own.
 */
package oracle.xml.xslt;

import java.util.Properties;

public class XSLOutput {

    final XSLStylesheet stylesheet;
    Properties props = new Properties();

    public XSLOutput(XSLStylesheet xss) {
        stylesheet = xss;
    }

    public void setProps(Properties props) {
        this.props = props;
    }
}

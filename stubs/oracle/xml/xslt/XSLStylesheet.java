/*
 * Stand-in for a compiled XSLT stylesheet, on JAXP (it holds the Templates).
 */
package oracle.xml.xslt;

import javax.xml.transform.Templates;

public class XSLStylesheet {

    final Templates templates;

    XSLStylesheet(Templates templates) {
        this.templates = templates;
    }
}

/*
 * Stand-in for the XSLT processor, on JAXP: compiles stylesheets.
 */
package oracle.xml.xslt;

import java.io.Reader;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XSLProcessor {

    public XSLStylesheet newXSLStylesheet(Reader xsl) throws Exception {
        return new XSLStylesheet(TransformerFactory.newInstance().newTemplates(new StreamSource(xsl)));
    }
}

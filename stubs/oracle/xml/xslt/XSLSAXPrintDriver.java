/*
 * Stand-in for the XSLT print driver, on JAXP: a SAX handler (content and lexical events) that
 * runs the stylesheet over the events it receives and prints the result.
 */
package oracle.xml.xslt;

import java.io.PrintWriter;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import oracle.xml.parser.v2.XMLSAXSerializer;

public class XSLSAXPrintDriver extends XMLSAXSerializer {

    public XSLSAXPrintDriver(PrintWriter out, XSLOutput output)
            throws TransformerConfigurationException {
        this(((SAXTransformerFactory) SAXTransformerFactory.newInstance())
                     .newTransformerHandler(output.stylesheet.templates), out, output);
    }

    private XSLSAXPrintDriver(TransformerHandler handler, PrintWriter out, XSLOutput output) {
        super(handler, new StreamResult(out), out);
        for (String name : output.props.stringPropertyNames())
            handler.getTransformer().setOutputProperty(name, output.props.getProperty(name));
    }
}

/*
 * Stand-in for the parser's SAX serializer: a SAX handler (content and lexical events) that
 * writes the events as XML text, through a JAXP identity TransformerHandler (Saxon's, found on
 * the class path; it writes CDATA sections as escaped text). It hands every event on to a
 * TransformerHandler, which the XSLT print driver reuses with its stylesheet.
 */
package oracle.xml.parser.v2;

import java.io.Flushable;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.XMLFilterImpl;

public class XMLSAXSerializer extends XMLFilterImpl implements LexicalHandler {

    private static final String INDENT = "oracle.xml.parser.v2.XMLSAXSerializer.indent";

    private final TransformerHandler handler;
    private final StreamResult result;
    private final Flushable out;

    public XMLSAXSerializer(OutputStream out) throws TransformerConfigurationException {
        this(((SAXTransformerFactory) SAXTransformerFactory.newInstance())
                     .newTransformerHandler(), new StreamResult(out), out);
    }

    /** Hands the events on to handler, whose result is written to out. */
    protected XMLSAXSerializer(TransformerHandler handler, StreamResult result, Flushable out) {
        this.handler = handler;
        this.result = result;
        this.out = out;
        setContentHandler(handler);
    }

    // The result is given to the handler only now, after the output properties are set.
    public void startDocument() throws SAXException {
        handler.setResult(result);
        super.startDocument();
    }

    /** INDENT (a Boolean) turns indentation on or off; set it before the events start. */
    public void setProperty(String name, Object value) {
        if (INDENT.equals(name))
            handler.getTransformer().setOutputProperty(OutputKeys.INDENT,
                    Boolean.TRUE.equals(value) ? "yes" : "no");
    }

    public void flush() throws Exception {
        out.flush();
    }

    public void comment(char[] ch, int start, int length) throws SAXException {
        handler.comment(ch, start, length);
    }

    public void startCDATA() throws SAXException {
        handler.startCDATA();
    }

    public void endCDATA() throws SAXException {
        handler.endCDATA();
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        handler.startDTD(name, publicId, systemId);
    }

    public void endDTD() throws SAXException {
        handler.endDTD();
    }

    public void startEntity(String name) throws SAXException {
        handler.startEntity(name);
    }

    public void endEntity(String name) throws SAXException {
        handler.endEntity(name);
    }
}

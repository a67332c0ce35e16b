/*
 * Stand-in for the parser's DOM parser: parses XML (namespace-aware JAXP SAX parse into a
 * DocumentBuilder) into an XMLDocument, keeping comments, CDATA sections and processing
 * instructions. Lazy-DOM paging is a plain stand-in: the attributes that ask for it are accepted
 * and ignored, the whole DOM stays in memory.
 */
package oracle.xml.parser.v2;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DOMParser {

    private EntityResolver resolver;
    private XMLDocument doc;

    public void setEntityResolver(EntityResolver resolver) {
        this.resolver = resolver;
    }

    /** Drops the last parsed document. */
    public void reset() {
        doc = null;
    }

    /** Accepted and ignored (the lazy-DOM settings among them). */
    public void setAttribute(String name, Object value) {
    }

    /** Parses in; a malformed document throws a SAXParseException. */
    public void parse(InputSource in) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        DocumentBuilder builder = new DocumentBuilder();
        reader.setContentHandler(builder);
        reader.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
        reader.setErrorHandler(builder);
        if (resolver != null) reader.setEntityResolver(resolver);
        reader.parse(in);
        doc = builder.getRoot();
        if (in.getSystemId() != null) doc.setDocumentURI(in.getSystemId());
    }

    public void parse(InputStream in) throws Exception {
        parse(new InputSource(in));
    }

    public XMLDocument getDocument() {
        return doc;
    }
}

/*
 * Forwards every SAX event to a wrapped ContentHandler unchanged, except the start and end tags of
 * the element whose namespace and local name equal OXQUtils.elemWrapperNS and
 * OXQUtils.elemWrapperName, which are dropped. The wrapper's children and text still pass through,
 * so the downstream handler sees the wrapped content as if the wrapper tag were absent.
 */
package oracle.xquery.xqj;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class OWContentHandler
implements ContentHandler {

  /**
   * Downstream handler that receives every event not filtered out; set once by the constructor.
   */
  private ContentHandler cHdlr;


  OWContentHandler(ContentHandler cHdlr) {
    this.cHdlr = cHdlr;
  }

  //Methods for ContentHandler interface.

  //Receive a Locator object for use with this document.
  public void setDocumentLocator(Locator locator) {

    cHdlr.setDocumentLocator(locator);
  }
  
  public void startDocument() throws SAXException {

    cHdlr.startDocument();
  }

  public void endDocument() throws SAXException {

    cHdlr.endDocument();
  }

  public void startPrefixMapping(String prefix, String uri)
  throws SAXException {
  
    cHdlr.startPrefixMapping(prefix, uri);
  }

  public void endPrefixMapping(String prefix)
  throws SAXException {

    cHdlr.endPrefixMapping(prefix);
  }

  public void startElement(String uri, String localName, String qName,
                           Attributes attrs)
  throws SAXException {

    // Both the namespace URI and the local name must match. An element with the wrapper's local
    // name in another namespace, or with a null URI, is forwarded.
    if (uri != null && uri.equals(OXQUtils.elemWrapperNS) &&
        localName != null && localName.equals(OXQUtils.elemWrapperName)) {

      // This is the wrapper element we generated, skip it.
      return;
    }
    else
      cHdlr.startElement(uri, localName, qName, attrs);
  }

  public void endElement(String uri, String localName, String qName)
  throws SAXException {

    // Same test as startElement, so each dropped start tag's matching end tag is also dropped and
    // the downstream handler still sees balanced tags.
    if (uri != null && uri.equals(OXQUtils.elemWrapperNS) &&
        localName != null && localName.equals(OXQUtils.elemWrapperName)) {

      // This is the wrapper element we generated, skip it.
      return; 
    }
    else
      cHdlr.endElement(uri, localName, qName);
  }

  public void characters(char[] chars, int start, int length)
  throws SAXException {

    cHdlr.characters(chars, start, length);
  }

  public void ignorableWhitespace(char[] chars, int start, int length)
  throws SAXException {

    cHdlr.ignorableWhitespace(chars, start, length);
  }

  public void processingInstruction(String target, String data)
  throws SAXException {

    cHdlr.processingInstruction(target, data);
  }

  public void skippedEntity(String name)
  throws SAXException {

    cHdlr.skippedEntity(name);
  }
}

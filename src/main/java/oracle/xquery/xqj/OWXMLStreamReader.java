package oracle.xquery.xqj;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Delegates everything to rdr with two exceptions. next() hides the wrapper element's
 * START_ELEMENT and END_ELEMENT events, and close() also deletes the file named by fileName and
 * closes the stream that rdr reads it from.
 */
public class OWXMLStreamReader
implements XMLStreamReader {

  private XMLStreamReader rdr;
  private String fileName; // file to delete when reader is closed
  private InputStream in; // the file's stream that rdr reads, closed with rdr


  OWXMLStreamReader(String fileName, XMLStreamReader rdr, InputStream in) {
    this.fileName = fileName;
    this.rdr = rdr;
    this.in = in;
  }


  //Methods for XMLStreamReader interface.

  //Get the value of a feature/property from the underlying implementation.
  public Object getProperty(String name) 
  throws IllegalArgumentException  {

    return rdr.getProperty(name);
  }
  
  //Get next parsing event.
  public int next()
  throws XMLStreamException {

    int ev = rdr.next();

    // getName is only valid on START_ELEMENT and END_ELEMENT, so the event type is checked before
    // the name is read.
    while (ev == XMLStreamConstants.START_ELEMENT ||
        ev == XMLStreamConstants.END_ELEMENT) {

      QName qName = rdr.getName();
      String namespaceUri = qName.getNamespaceURI();
      String localName = qName.getLocalPart();
    
      // Only next() filters the wrapper. nextTag, hasNext, require and getElementText go straight
      // to rdr and can still stop on or report the wrapper's tags.
      if (namespaceUri != null &&
          namespaceUri.equals(OXQUtils.elemWrapperNS) &&
          localName != null &&
          localName.equals(OXQUtils.elemWrapperName)) {

        // Skip reporting this event.
        ev = rdr.next();
      }
      else
        break;
    }

    // After a wrapper tag, ev is the event that follows it, tested again in case it is the
    // wrapper's end tag. Because rdr itself was advanced, getEventType, getName and the other
    // accessors describe the event returned here.
    return ev;
  }

  //Test if the current event is of the given type and if the namespace and name match the current namespace and name of the current event.
  public void require(int type, String namespaceUri, String localName)
  throws XMLStreamException {

    rdr.require(type, namespaceUri, localName);
  }

  //Read the character content of an XML element.
  //Precondition: getEventType() == START_ELEMENT
  public String getElementText() 
  throws XMLStreamException {

    return rdr.getElementText();
  }

  //Skip non-start-element events until START_ELEMENT or END_ELEMENT is reached.
  public int nextTag()
  throws XMLStreamException {

    // This is not filtered, so unlike next() it can return a wrapper START_ELEMENT or END_ELEMENT.
    return rdr.nextTag();
  }
  
  //Check if there are more parsing events.
  public boolean hasNext()
  throws XMLStreamException {

    return rdr.hasNext();
  }
  
  //Free any resources associated with this Reader.
  public void close()
  throws XMLStreamException {

    // fileName must not be null, because new File(null) throws NullPointerException before rdr is
    // closed. File.delete reports failure by returning false, which is ignored, so rdr.close() is
    // still reached.
    File file = new File(fileName);
    file.delete();

    rdr.close();
    // rdr.close() leaves its input open, so the file's stream is closed here.
    try {
      in.close();
    } catch (IOException e) {
      throw new XMLStreamException(e);
    }
  }

  // Get the URI that is bound to a prefix in the current scope.
  public String getNamespaceURI(String prefix) {
  
    return rdr.getNamespaceURI(prefix);
  }

  // Returns true if the current event is a start element, otherwise false.
  public boolean isStartElement() {

    return rdr.isStartElement();
  }
  
  // Returns true if the current event is an end element, otherwise false.
  public boolean isEndElement() {

    return rdr.isEndElement();
  }
  
  // Returns true if the current event is characters, otherwise false.
  public boolean isCharacters() {

    return rdr.isCharacters();
  }
  
  // Returns true if the current event is white space, otherwise false.
  public boolean isWhiteSpace() {

    return rdr.isWhiteSpace();
  }

  // Use this call to get attribute values when the attributes have already been read.
  public String getAttributeValue(String namespaceUri, String localName) {

    return rdr.getAttributeValue(namespaceUri, localName);
  }

  // Returns the count of attributes on this START_ELEMENT.
  public int getAttributeCount() {

    return rdr.getAttributeCount();
  }

  // Returns the qualified name of the attribute at the provided index.
  public QName getAttributeName(int index) {

    return rdr.getAttributeName(index);
  }

  // Returns the namespace of the attribute at the provided index.
  public String getAttributeNamespace(int index) {

    return rdr.getAttributeNamespace(index);
  }

  // Returns the localName of the attribute at the provided index.
  public String getAttributeLocalName(int index) {

    return rdr.getAttributeLocalName(index);
  }

  // Returns the prefix of the attribute at the provided index.
  public String getAttributePrefix(int index) {

    return rdr.getAttributePrefix(index);
  }

  // Returns the XML type of the attribute at the provided index.
  public String getAttributeType(int index) {

    return rdr.getAttributeType(index);
  }

  // Returns the value of the attribute at the index.
  public String getAttributeValue(int index) {

    return rdr.getAttributeValue(index);
  }

  // Returns a boolean which indicates if the attribute was specified in the input
  // or created from the defaults in a DTD/schema.
  public boolean isAttributeSpecified(int index) {

    return rdr.isAttributeSpecified(index);
  }

  // Returns the count of namespaces declared on this START_ELEMENT or END_ELEMENT.
  // This method is only valid on on START_ELEMENT or END_ELEMENT. The
  // namespaces returned from this method are the namespaces as they are
  // declared on this element. This does not include namespaces that were
  // declared on parent elements which are still in scope. For iterating over
  // the all of the namespaces which are actually in scope see the
  // NamespaceContext.
  public int getNamespaceCount() {

    return rdr.getNamespaceCount();
  }

  // Returns the prefix for the namespace declared at the index.
  public String getNamespacePrefix(int index) {

    return rdr.getNamespacePrefix(index);
  }

  // Returns the uri for the namespace declared at the index.
  public String getNamespaceURI(int index) {

    return rdr.getNamespaceURI(index);
  }

  // Returns an instance of a NamespaceContext object which
  // represents the current namespace context.
  // This method should only be used to lookup the current
  // state of the namespaces, it should not be held onto.
  public NamespaceContext getNamespaceContext() {

    return rdr.getNamespaceContext();
  }

  // Returns an integer code that indicates the type
  // of the event the cursor is pointing to.
  public int getEventType() {

    return rdr.getEventType();
  }

  // Returns the current value of the parse event as a string,
  // this returns the string value of a CHARACTERS event,
  // returns the value of a COMMENT, the replacement value
  // for an ENTITY_REFERENCE, the string value of a CDATA section,
  // the string value for a SPACE event,
  // or the String value of the internal subset of the DTD.
  public String getText() {

    return rdr.getText();
  }

  // Returns an array which contains the characters from this event.
  public char[] getTextCharacters() {

    return rdr.getTextCharacters();
  }

  // Gets the characters from this event.
  public int getTextCharacters(int sourceStart, char[] target, int targetStart,
                               int length) 
  throws XMLStreamException {

    return rdr.getTextCharacters(sourceStart, target, targetStart, length);
  }

  // Returns the offset into the text character array where the first
  // character (of this text event) is stored.
  public int getTextStart() {

    return rdr.getTextStart();
  }

  // Return the length of the sequence of characters for this Text event
  // within the text character array.
  public int getTextLength() {

    return rdr.getTextLength();
  }

  // Return the String describing the character encoding of the XML input.
  public String getEncoding() {

    return rdr.getEncoding();
  }

  // Return true if the current event has text, false otherwise.
  public boolean hasText() {

    return rdr.hasText();
  }

  // Return an object which contains the current location of the cursor.
  public Location getLocation() {

    return rdr.getLocation();
  }

  // Returns a QName for the current START_ELEMENT or END_ELEMENT event.
  public QName getName() {

    return rdr.getName();
  }

  // If isStartElement or isEndElement returns the (local) name of the current event. Otherwise it returns null.
  public String getLocalName() {

    return rdr.getLocalName();
  }

  // Returns true if the current event has a name.
  public boolean hasName() {

    return rdr.hasName();
  }

  // If isStartElement or isEndElement (and namespaces are enabled) this method returns the namespace URI of the current event. Otherwise it returns null.
  public String getNamespaceURI() {

    return rdr.getNamespaceURI();
  }

  // If isStartElement or isEndElement (and namespaces are enabled) this method returns the namespace prefix of the current event. Otherwise it returns null.
  public String getPrefix() {

    return rdr.getPrefix();
  }

  // Gets the format version of the input document.
  public String getVersion() {

    return rdr.getVersion();
  }

  // Gets the current standalone value from the Reader.
  // A return value of true indicates that the XML document was
  // standalone=yes.  A return value of false indicates the XML
  // document was standalone=no.
  public boolean isStandalone() {

    return rdr.isStandalone();
  }

  // Returns true if standalone was set in the document.
  public boolean standaloneSet() {

    return rdr.standaloneSet();
  }

  // Return the String describing the character encoding declared in the xml declaration
  public String getCharacterEncodingScheme() {

    return rdr.getCharacterEncodingScheme();
  }

  // If the cursor is on a processing instruction this method
  // will return the PITarget.  If the cursor is not on a processing
  // instruction this is undefined.
  public String getPITarget() {
    
    return rdr.getPITarget();
  }

  // If the cursor is on a processing instruction this method
  // will return the PIData.  If the cursor is not on a processing
  // instruction this is undefined.
  public String getPIData() {

    return rdr.getPIData();
  }  
}

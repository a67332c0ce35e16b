/*
 * Exercises an XQJ connection from OXQDataSource across five areas: building items from Java
 * values, documents and DOM nodes; reading them back through typed accessors; serializing items
 * and sequences to writers, byte streams, StAX, SAX and Results; scrolling and closing sequences;
 * and creating and comparing item and sequence types. Each test opens its own connection through
 * conn. Expected failures go through fails, which matches an exception's message against the
 * connection's message text for an XQJ error code. DOC and its serialized form OUT are the shared
 * input and expected output. Events, names and handles collect what SAX handlers, StAX readers and
 * the process's open file descriptors report.
 */
package oracle.xquery.xqj;

import static javax.xml.xquery.XQItemType.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.stream.Stream;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

class ItemsSequencesTypesTest {

    static final String DOC = "<a x='1'><b/></a>";
    /**
     * OUT differs from DOC only in its attribute quotes, so matching OUT shows that an item was
     * written out again by the serializer and not echoed from its input.
     */
    static final String OUT = "<a x=\"1\"><b/></a>";

    /**
     * Each call makes a new data source and connection, so each test's items and sequences belong
     * to its own connection.
     */
    XQConnection conn() throws XQException {
        return new OXQDataSource().getConnection();
    }

    /**
     * Passes only if call throws something and that message starts with the catalog text for code,
     * fetched with no arguments, so anything after that text is ignored. The code and the actual
     * message label a failure.
     */
    static void fails(String code, Executable call) {
        Throwable t = assertThrows(Throwable.class, call);
        assertTrue(t.getMessage().startsWith(OXQConnection.getMesg().getMessage0(code)), code + ": " + t.getMessage());
    }

    /** Element names and text reported to a SAX handler. */
    static class Events extends DefaultHandler {
        List<String> names = new ArrayList<>();
        StringBuilder text = new StringBuilder();

        /**
         * Only local names are kept, so prefixes in qName never show up in names.
         */
        public void startElement(String uri, String local, String qName, Attributes atts) {
            names.add(local);
        }

        /**
         * A parser may split one text run into several calls; appending keeps all of it, and text
         * from every element ends up in the same buffer.
         */
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }
    }

    /** Local names of the start elements of a stream, which is closed. */
    static List<String> names(XMLStreamReader r) throws Exception {
        // Reads on from wherever the reader stands, so an element that was already consumed by
        // next() before the call is not listed; serializing relies on this for a.
        List<String> names = new ArrayList<>();
        while (r.hasNext())
            if (r.next() == XMLStreamConstants.START_ELEMENT)
                names.add(r.getLocalName());
        // Closing here matters: serializing checks that the reader's temporary file is gone once
        // names returns.
        r.close();
        return names;
    }

    /** How many handles this process holds open to file (read from /proc/self/fd). */
    static long handles(File file) throws IOException {
        String path = file.getAbsolutePath();
        // Each entry of /proc/self/fd is a symbolic link to what that descriptor holds open;
        // try-with-resources closes the directory stream, so the listing leaves no descriptor
        // behind.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (IOException gone) {
                    return "";
                }
            }).filter(t -> t.equals(path) || t.equals(path + " (deleted)")).count();
        }
    }

    @Test
    void itemsFromJavaValues() throws Exception {
        XQConnection c = conn();
        // With a null type a byte[] becomes xs:hexBinary, and getObject returns the same two
        // bytes.
        XQItem hex = c.createItemFromObject(new byte[] {0x0A, (byte) 0xFF}, null);
        assertEquals(XQBASETYPE_HEXBINARY, hex.getItemType().getBaseType());
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, (byte[]) hex.getObject());
        // Asking for xs:base64Binary changes only the lexical form: bytes 0x0A 0xFF read as Cv8=,
        // while getObject still gives back the bytes.
        XQItem b64 = c.createItemFromObject(new byte[] {0x0A, (byte) 0xFF}, c.createAtomicType(XQBASETYPE_BASE64BINARY));
        assertEquals("Cv8=", b64.getAtomicValue());
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, (byte[]) b64.getObject());

        // each Java value comes back from getObject as it went in, with the type XQJ maps it to
        DatatypeFactory df = DatatypeFactory.newInstance();
        // Each row pairs a Java value with the base type expected when no type is given.
        // 5000000000L is beyond int range and 123456789012345678901 is beyond long range, so the
        // wider types are exercised with values only they can hold.
        Object[][] cases = {
            {Boolean.TRUE, XQBASETYPE_BOOLEAN}, {(byte) 7, XQBASETYPE_BYTE}, {(short) 300, XQBASETYPE_SHORT},
            {70000, XQBASETYPE_INT}, {5000000000L, XQBASETYPE_LONG}, {1.5f, XQBASETYPE_FLOAT},
            {2.25d, XQBASETYPE_DOUBLE}, {new BigDecimal("1.25"), XQBASETYPE_DECIMAL},
            {new BigInteger("123456789012345678901"), XQBASETYPE_INTEGER}, {"s", XQBASETYPE_STRING},
            {df.newDuration("P1Y2M"), XQBASETYPE_YEARMONTHDURATION}, {df.newDuration(true, 1, 0, 2, 0, 0, 1), XQBASETYPE_DURATION},
            {df.newDurationDayTime(true, 1, 2, 0, 0), XQBASETYPE_DAYTIMEDURATION},
            {df.newXMLGregorianCalendar("2020-01-02"), XQBASETYPE_DATE},
            {df.newXMLGregorianCalendar("2020-01-02T03:04:05Z"), XQBASETYPE_DATETIME},
            {new QName("urn:x", "n", "p"), XQBASETYPE_QNAME}};
        for (Object[] k : cases) {
            XQItem item = c.createItemFromObject(k[0], null);
            // The value's toString labels a failure, so a broken row can be told apart from the
            // others.
            assertEquals(k[1], item.getItemType().getBaseType(), k[0].toString());
            assertEquals(k[0], item.getObject(), k[0].toString());
        }
        // A dayTimeDuration of 30000 days keeps the lexical form P30000D.
        assertEquals("P30000D", c.createItemFromObject(df.newDuration("P30000D"),
            c.createAtomicType(XQBASETYPE_DAYTIMEDURATION)).getAtomicValue());
        // a time without timezone is kept as given, also where the default zone skips that hour
        TimeZone zone = TimeZone.getDefault();
        // Berlin's clocks jump from 02:00 to 03:00 on the day used, so 02:30 does not exist
        // locally; the value coming back intact shows it never passed through the default zone.
        // The default is JVM-wide, hence the restore in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            assertEquals("2020-03-29T02:30:00",
                c.createItemFromObject(df.newXMLGregorianCalendar("2020-03-29T02:30:00"), null).getAtomicValue());
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(70000, c.createItemFromObject(70000, null).getInt());
        assertEquals(1.5f, c.createItemFromFloat(1.5f, null).getFloat());

        // unsigned types map one Java size up; the string types, untypedAtomic and anyURI to String
        assertEquals((short) 200, c.createItemFromAtomicValue("200", c.createAtomicType(XQBASETYPE_UNSIGNED_BYTE)).getObject());
        assertEquals(70000L, c.createItemFromAtomicValue("70000", c.createAtomicType(XQBASETYPE_UNSIGNED_INT)).getObject());
        assertEquals(BigInteger.TEN, c.createItemFromAtomicValue("10", c.createAtomicType(XQBASETYPE_POSITIVE_INTEGER)).getObject());
        assertEquals("u", c.createItemFromAtomicValue("u", c.createAtomicType(XQBASETYPE_UNTYPEDATOMIC)).getObject());
        assertEquals("t", c.createItemFromString("t", c.createAtomicType(XQBASETYPE_TOKEN)).getObject());

        // xs:int derives from xs:decimal through long and integer, so the int item is an instance
        // of decimal but not of string or of any node type.
        XQItem i = c.createItemFromInt(5, null);
        assertTrue(i.instanceOf(c.createAtomicType(XQBASETYPE_DECIMAL)));
        assertFalse(i.instanceOf(c.createAtomicType(XQBASETYPE_STRING)));
        assertFalse(i.instanceOf(c.createNodeType()));
        // a value the type does not take
        fails("XQJ-0629", () -> c.createItemFromBoolean(true, c.createAtomicType(XQBASETYPE_INT)));
        // A string is checked against the type's lexical rules; 'abc' as xs:int gets a different
        // code from the boolean given as int above.
        fails("XQJ-0645", () -> c.createItemFromAtomicValue("abc", c.createAtomicType(XQBASETYPE_INT)));
        // a value outside the type's range
        assertThrows(XQException.class, () -> c.createItemFromInt(300, c.createAtomicType(XQBASETYPE_BYTE)));
    }

    @Test
    void accessorTypeRules() throws Exception {
        XQConnection c = conn();
        // 300 fits a short (up to 32767) but not a byte (up to 127). So getShort works and getByte
        // fails with XQJ-0611, the same code as reading 1.5 as a long, where the fraction would be
        // lost.
        XQItem big = c.createItemFromInt(300, null);
        assertEquals(300, big.getShort());
        fails("XQJ-0611", big::getByte);
        fails("XQJ-0611", c.createItemFromObject(new BigDecimal("1.5"), null)::getLong);
        // XQJ-0610 arises where the accessor does not apply to the item's type at all: a string
        // read as int, a float read as double, an int read as boolean, and a document read as int.
        fails("XQJ-0610", c.createItemFromString("1", null)::getInt);
        fails("XQJ-0610", c.createItemFromFloat(1f, null)::getDouble);
        fails("XQJ-0610", c.createItemFromInt(1, null)::getBoolean);
        XQItem doc = c.createItemFromDocument(DOC, null, null);
        // A document has no atomic value (XQJ-0608), and an atomic item has no node or node URI
        // (XQJ-0609).
        fails("XQJ-0608", doc::getAtomicValue);
        fails("XQJ-0610", doc::getInt);
        fails("XQJ-0609", big::getNode);
        fails("XQJ-0609", big::getNodeUri);
        // A null type is refused with its own code instead of being answered true or false.
        fails("XQJ-0641", () -> big.instanceOf(null));
    }

    @Test
    void documentsAndNodes() throws Exception {
        XQConnection c = conn();
        // newNSInstance gives a namespace-aware reader for the filter below; the SAXSource built
        // with it carries no InputSource of its own.
        XMLReader parser = SAXParserFactory.newNSInstance().newSAXParser().getXMLReader();
        // an XMLReader that reads DOC whatever it is asked to parse
        XMLReader reader = new XMLFilterImpl(parser) {
            public void parse(String systemId) throws IOException, SAXException {
                super.parse(new InputSource(new StringReader(DOC)));
            }
        };
        // This JDK DOM of DOC serves both as a DOMSource input and, below, as a foreign node to
        // copy; namespace awareness gives its nodes local names.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document jdkDoc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(DOC)));
        // Eight input forms go in: a string, a Reader, a UTF-8 byte stream, a StAX reader, a
        // SAXSource over the filter, a DOMSource, a SAXSource over an InputSource, and a
        // StreamSource. Each must give a document-element item that serializes to exactly OUT.
        XQItem[] items = {
            c.createItemFromDocument(DOC, null, null),
            c.createItemFromDocument(new StringReader(DOC), null, null),
            c.createItemFromDocument(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)), null, null),
            c.createItemFromDocument(XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(DOC)), null),
            c.createItemFromDocument(new SAXSource(reader, null), null),
            c.createItemFromDocument(new DOMSource(jdkDoc), null),
            c.createItemFromDocument(new SAXSource(new InputSource(new StringReader(DOC))), null),
            c.createItemFromDocument(new StreamSource(new StringReader(DOC)), null)};
        for (XQItem item : items) {
            assertEquals(XQITEMKIND_DOCUMENT_ELEMENT, item.getItemType().getItemKind());
            assertEquals(OUT, item.getItemAsString(null));
        }
        // from a stream, a namespace declaration that only the content uses is kept
        String qDoc = "<a xmlns:q=\"urn:q\"><b>q:foo</b></a>";
        // qDoc already uses double quotes, so a faithful copy serializes back to the input text
        // unchanged.
        assertEquals(qDoc, c.createItemFromDocument(XMLInputFactory.newInstance().createXMLStreamReader(
            new StringReader(qDoc)), null).getItemAsString(null));

        // a node of another DOM is copied
        Element jdkElem = jdkDoc.getDocumentElement();
        // With no type given, the copy gets element(a, xs:untyped) and keeps its attribute x.
        XQItem elem = c.createItemFromNode(jdkElem, null);
        assertNotSame(jdkElem, elem.getNode());
        assertEquals("1", ((Element) elem.getNode()).getAttribute("x"));
        assertEquals(c.createElementType(new QName("a"), XQBASETYPE_UNTYPED), elem.getItemType());

        URI base = URI.create("http://example.com/a.xml");
        // A base URI passed as a string comes back from getNodeUri as an equal URI.
        assertEquals(base, c.createItemFromDocument(DOC, base.toString(), null).getNodeUri());
    }

    @Test
    void documentAndNodeTypeChecks() throws Exception {
        XQConnection c = conn();
        // A schema-element type is refused with XQJ-0648 on both the document path and the node
        // path below.
        XQItemType schemaElem = c.createSchemaElementType(new QName("a"), XQBASETYPE_ANYTYPE, null);
        // document-node(element(a)) matches DOC and is accepted. document-node(element(b)) does
        // not match and fails with XQJ-0732.
        XQItemType docOfA = c.createDocumentElementType(c.createElementType(new QName("a"), XQBASETYPE_UNTYPED));
        XQItemType docOfB = c.createDocumentElementType(c.createElementType(new QName("b"), XQBASETYPE_UNTYPED));
        Element e = ((Document) c.createItemFromDocument(DOC, null, null).getNode()).getDocumentElement();
        assertEquals(OUT, c.createItemFromDocument(DOC, null, docOfA).getItemAsString(null));
        fails("XQJ-0648", () -> c.createItemFromDocument(DOC, null, schemaElem));
        fails("XQJ-0648", () -> c.createItemFromNode(e, schemaElem));
        // A plain document-node() type is refused as the type argument (XQJ-0649), even though DOC
        // is a document.
        fails("XQJ-0649", () -> c.createItemFromDocument(DOC, null, c.createDocumentType()));
        fails("XQJ-0732", () -> c.createItemFromDocument(new StringReader(DOC), null, docOfB));
        // The element fails with XQJ-0733 when given a comment type, while element(a, xs:anyType)
        // accepts the untyped element a.
        fails("XQJ-0733", () -> c.createItemFromNode(e, c.createCommentType()));
        assertEquals(OUT, c.createItemFromNode(e, c.createElementType(new QName("a"), XQBASETYPE_ANYTYPE)).getItemAsString(null));
    }

    @Test
    void serializing() throws Exception {
        XQConnection c = conn();
        XQItem doc = c.createItemFromDocument(DOC, null, null);
        StringWriter sw = new StringWriter();
        // Writing with null properties gives the same text that getItemAsString gives further
        // down.
        doc.writeItem(sw, null);
        assertEquals(OUT, sw.toString());

        // the stream reads a serialized copy from a temporary file that close deletes
        XMLStreamReader r = doc.getItemAsStream();
        // Reflection reads the private temporary file name of the reader. Field.get fails unless
        // getItemAsStream returned an OWXMLStreamReader.
        Field fileName = OWXMLStreamReader.class.getDeclaredField("fileName");
        fileName.setAccessible(true);
        File tmp = new File((String) fileName.get(r));
        assertTrue(tmp.exists());
        // This first next() consumes a, so names lists only b. names closes the reader, and the
        // file must then be gone.
        assertEquals(XMLStreamConstants.START_ELEMENT, r.next());
        assertEquals("a", r.getLocalName());
        assertEquals(List.of("b"), names(r));
        assertFalse(tmp.exists());
        // The item outlives its stream: after the reader is closed it still serializes to OUT.
        assertEquals(OUT, doc.getItemAsString(null));
        // An atomic item streams as a single CHARACTERS event holding its lexical form.
        XMLStreamReader atomic = c.createItemFromInt(42, null).getItemAsStream();
        assertEquals(XMLStreamConstants.CHARACTERS, atomic.next());
        assertEquals("42", atomic.getText());
        // closed before its end, the reader leaves no handle to its file open
        atomic.close();
        // Handles to the file are counted even after the file is deleted, so zero shows that close
        // released the descriptor and not just that the file was removed.
        assertEquals(0, handles(new File((String) fileName.get(atomic))));
        // a text node item serializes as its text
        assertEquals("xy", c.createExpression().executeQuery("(<a>x</a>/text(), 'y')").getSequenceAsString(null));
        // adjacent text nodes are merged in the output only: the items keep their values
        XQStaticContext scrollable = c.getStaticContext();
        // Scrollable, so first() can reposition the result for each of the repeated reads below.
        scrollable.setScrollability(XQConstants.SCROLLTYPE_SCROLLABLE);
        XQResultSequence texts = c.prepareExpression("(text{'a'}, text{'b'}, <c/>)", scrollable).executeQuery();
        // The two text nodes appear as ab. A second full read after first() gives the same text,
        // and the SAX pass runs through the items without error.
        assertEquals("ab<c/>", texts.getSequenceAsString(null));
        texts.first();
        assertEquals("ab<c/>", texts.getSequenceAsString(null));
        texts.first();
        texts.writeSequenceToSAX(new Events());
        texts.first();
        // After all those reads, the first item on its own is still the single text node a.
        assertEquals("a", texts.getItemAsString(null));

        // the encoding property names the bytes' encoding
        XQItem e = c.createItemFromString("\u00e9", null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Properties latin1 = new Properties();
        latin1.setProperty("encoding", "ISO-8859-1");
        e.writeItem(bos, latin1);
        assertArrayEquals(new byte[] {(byte) 0xE9}, bos.toByteArray());
        bos.reset();
        e.writeItem(bos, null);
        assertArrayEquals("\u00e9".getBytes(StandardCharsets.UTF_8), bos.toByteArray());

        // Each sink sees the same document: SAX gets the elements a then b, and a DOMResult gets a
        // document whose element keeps x=1.
        Events events = new Events();
        doc.writeItemToSAX(events);
        assertEquals(List.of("a", "b"), events.names);
        DOMResult dom = new DOMResult();
        doc.writeItemToResult(dom);
        assertEquals("1", ((Document) dom.getNode()).getDocumentElement().getAttribute("x"));
        sw = new StringWriter();
        // A StreamResult over a writer receives an atomic value's lexical text.
        c.createItemFromInt(7, null).writeItemToResult(new StreamResult(sw));
        assertEquals("7", sw.toString());
        // A StreamResult with no writer, stream or system id cannot be written (XQJ-0613), and a
        // lone attribute node cannot be serialized as an item (XQJ-0677).
        fails("XQJ-0613", () -> doc.writeItemToResult(new StreamResult()));
        fails("XQJ-0677", () -> c.createItemFromNode(((Element) doc.getNode().getFirstChild()).getAttributeNode("x"), null).getItemAsString(null));

        // a sequence: atomic values joined by spaces, nodes as they are, no wrapper element
        assertEquals("1" + OUT + "x", seq(c).getSequenceAsString(null));
        Events seqEvents = new Events();
        // seq builds a fresh sequence for each output form, so every check starts before the first
        // item.
        seq(c).writeSequenceToSAX(seqEvents);
        assertEquals(List.of("a", "b"), seqEvents.names);
        // SAX carries the atomic values as character data, 1 and x with nothing between them,
        // alongside the element events.
        assertEquals("1x", seqEvents.text.toString());
        assertEquals(List.of("a", "b"), names(seq(c).getSequenceAsStream()));
        // the wrapper's end tag is hidden too where it follows its start tag
        XMLStreamReader empty = c.createExpression().executeQuery("''").getSequenceAsStream();
        assertEquals(XMLStreamConstants.END_DOCUMENT, empty.next());
        empty.close();
        bos.reset();
        // Byte output with null properties decodes as UTF-8 to the same text as the string form.
        seq(c).writeSequence(bos, null);
        assertEquals("1" + OUT + "x", bos.toString(StandardCharsets.UTF_8));
        sw = new StringWriter();
        seq(c).writeSequenceToResult(new StreamResult(sw));
        assertEquals("1" + OUT + "x", sw.toString());
        Events saxResult = new Events();
        // A SAXResult forwards the same element events to the handler it wraps.
        seq(c).writeSequenceToResult(new SAXResult(saxResult));
        assertEquals(List.of("a", "b"), saxResult.names);
    }

    /** The sequence (1, DOC, "x"). */
    static XQSequence seq(XQConnection c) throws XQException {
        // The iterator mixes plain Java objects with an XQItem that is already built.
        return c.createSequence(List.of(1, c.createItemFromDocument(DOC, null, null), "x").iterator());
    }

    @Test
    void sequences() throws Exception {
        XQConnection c = conn();
        // Two atomic values next to each other are joined by one space.
        assertEquals("1 x", c.createSequence(List.of(1, "x").iterator()).getSequenceAsString(null));

        XQSequence s = c.createSequence(List.of(10, 20, 30).iterator());
        assertEquals(3, s.count());
        assertTrue(s.isBeforeFirst());
        assertTrue(s.last());
        assertEquals(30, s.getInt());
        assertTrue(s.isLast());
        // Positions run from 1, with count+1 after the last item. absolute(-2) counts from the
        // end: 3 - 2 + 1 = 2. relative(5) from 2 overshoots to 4, which is after the last item, so
        // it returns false, and previous from there lands on 30.
        assertTrue(s.absolute(-2));
        assertEquals(2, s.getPosition());
        assertFalse(s.relative(5));
        assertTrue(s.isAfterLast());
        assertEquals(4, s.getPosition());
        assertTrue(s.previous());
        assertEquals(30, s.getInt());
        // absolute(0) moves before the first item and returns false.
        assertFalse(s.absolute(0));
        assertTrue(s.isBeforeFirst());
        assertTrue(s.first());
        assertTrue(s.isFirst());
        assertEquals(10, s.getItem().getInt());
        s.afterLast();
        assertFalse(s.next());
        assertFalse(s.isOnItem());
        s.beforeFirst();
        assertTrue(s.next());
        assertEquals(10, s.getInt());
        // A sequence's item can be read twice, unlike an item of the forward-only result below.
        assertEquals(10, s.getInt());

        // a sequence made of another takes its items from the current one on
        s.absolute(2);
        // The copy starts at position 2, so it holds 20 and 30, counts 2, and starts before its
        // first item.
        XQSequence copy = c.createSequence(s);
        assertEquals(2, copy.count());
        assertTrue(copy.next());
        assertEquals(20, copy.getInt());

        // an empty sequence is on no item and neither before nor after its items
        XQSequence empty = c.createSequence(List.of().iterator());
        assertFalse(empty.next());
        // first() also fails on the empty sequence, and writing it as a string raises XQJ-0676.
        assertFalse(empty.isBeforeFirst() || empty.isAfterLast() || empty.first());
        fails("XQJ-0676", () -> empty.getSequenceAsString(null));
    }

    @Test
    void forwardOnlyResult() throws Exception {
        // executeQuery with the default static context gives a forward-only result, so every call
        // that moves the cursor or asks where it is fails with XQJ-0605.
        XQResultSequence rs = conn().createExpression().executeQuery("1, 2");
        List<Executable> scrolling = List.of(rs::count, rs::getPosition, () -> rs.absolute(1), () -> rs.relative(1),
            rs::first, rs::last, rs::previous, rs::beforeFirst, rs::afterLast, rs::isFirst, rs::isLast,
            rs::isBeforeFirst, rs::isAfterLast);
        for (Executable call : scrolling)
            fails("XQJ-0605", call);
        // Before next() there is no current item, which gives XQJ-0606.
        fails("XQJ-0606", rs::getItem);
        assertTrue(rs.next());
        // The item type of the value 1 prints as xs:integer.
        assertEquals("xs:integer", rs.getItemType().toString());
        assertEquals(1, rs.getItem().getInt());
        // each item is read once
        fails("XQJ-0607", rs::getInt);
        assertTrue(rs.next());
        // Writing from the current item on gives only 2, and the result is then exhausted.
        assertEquals("2", rs.getSequenceAsString(null));
        assertFalse(rs.next());
    }

    @Test
    void closedChecks() throws Exception {
        XQConnection c = conn();
        XQItem item = c.createItemFromInt(1, null);
        // createItem copies the item, so the copy stays readable after the original is closed.
        XQItem copy = c.createItem(item);
        item.close();
        assertTrue(item.isClosed());
        // Any use of a closed item raises XQJ-0627, including passing it to createItem.
        fails("XQJ-0627", item::getAtomicValue);
        fails("XQJ-0627", () -> item.writeItem(new StringWriter(), null));
        fails("XQJ-0627", () -> c.createItem(item));
        assertEquals(1, copy.getInt());

        XQSequence s = c.createSequence(List.of(1, 2).iterator());
        s.next();
        XQItem fromSeq = s.getItem();
        // Closing a sequence also closes the item taken from it. After that, its methods and
        // createSequence on it raise XQJ-0601.
        s.close();
        assertTrue(fromSeq.isClosed());
        fails("XQJ-0601", s::next);
        fails("XQJ-0601", s::getInt);
        fails("XQJ-0601", () -> c.createSequence(s));

        XQResultSequence rs = c.createExpression().executeQuery("1");
        // Closing the connection closes its open result, and creating items on it then raises
        // XQJ-0617.
        c.close();
        assertTrue(rs.isClosed());
        fails("XQJ-0617", () -> c.createItemFromInt(1, null));
    }

    @Test
    void types() throws Exception {
        XQConnection c = conn();
        // Atomic types compare by base type. Two separately made xs:integer types are equal with
        // equal hash codes, xs:int differs from them, and a BigInteger item's type equals
        // xs:integer.
        XQItemType integer = c.createAtomicType(XQBASETYPE_INTEGER);
        assertEquals("xs:integer", integer.toString());
        assertEquals(new QName("http://www.w3.org/2001/XMLSchema", "integer"), integer.getTypeName());
        assertEquals(integer, c.createAtomicType(XQBASETYPE_INTEGER));
        assertEquals(integer.hashCode(), c.createAtomicType(XQBASETYPE_INTEGER).hashCode());
        assertNotEquals(integer, c.createAtomicType(XQBASETYPE_INT));
        assertEquals(integer, c.createItemFromObject(BigInteger.ONE, null).getItemType());

        XQItemType elem = c.createElementType(new QName("a"), XQBASETYPE_UNTYPED);
        assertEquals("element(a, xs:untyped)", elem.toString());
        // A document-element type reports its element's node name.
        assertEquals(new QName("a"), c.createDocumentElementType(elem).getNodeName());
        XQItemType pi = c.createProcessingInstructionType("t");
        // Processing-instruction types compare by their target.
        assertEquals(pi, c.createProcessingInstructionType("t"));
        assertNotEquals(pi, c.createProcessingInstructionType("u"));

        // the kinds without them refuse base type, type name, node name and PI target
        fails("XQJ-0602", pi::getBaseType);
        fails("XQJ-0602", c.createCommentType()::getTypeName);
        fails("XQJ-0603", integer::getNodeName);
        fails("XQJ-0603", c.createDocumentType()::getNodeName);
        fails("XQJ-0604", elem::getPIName);

        // Sequence types compare by item type and occurrence; * prints for zero or more and + for
        // one or more.
        XQSequenceType ints = c.createSequenceType(integer, XQSequenceType.OCC_ZERO_OR_MORE);
        assertEquals("xs:integer*", ints.toString());
        assertEquals(ints, c.createSequenceType(c.createAtomicType(XQBASETYPE_INTEGER), XQSequenceType.OCC_ZERO_OR_MORE));
        assertNotEquals(ints, c.createSequenceType(integer, XQSequenceType.OCC_ONE_OR_MORE));
        // OCC_EMPTY takes a null item type and prints as empty-sequence().
        assertEquals("empty-sequence()", c.createSequenceType(null, XQSequenceType.OCC_EMPTY).toString());
        // The static type of 1 to 3 is inferred as one or more integers.
        assertEquals("xs:integer+", conn().prepareExpression("1 to 3").getStaticResultType().toString());
    }

    @Test
    void typeRefusals() throws Exception {
        XQConnection c = conn();
        QName n = new QName("n");
        URI uri = URI.create("urn:s");
        XQItemType str = c.createAtomicType(XQBASETYPE_STRING);
        // xs:anyType, and xs:NMTOKEN through the three-argument form, both fail with XQJ-0657. A
        // type name given with a built-in base such as xs:int fails with XQJ-0658, for atomic and
        // element types alike.
        fails("XQJ-0657", () -> c.createAtomicType(XQBASETYPE_ANYTYPE));
        fails("XQJ-0657", () -> c.createAtomicType(XQBASETYPE_NMTOKEN, null, null));
        fails("XQJ-0658", () -> c.createAtomicType(XQBASETYPE_INT, str.getTypeName(), null));
        fails("XQJ-0658", () -> c.createElementType(n, XQBASETYPE_INT, str.getTypeName(), null, false));
        // Attribute types refuse an xs:anySimpleType base, and a schema URI without a type name.
        // Schema attribute types refuse a complex base and a null name.
        fails("XQJ-0671", () -> c.createAttributeType(n, XQBASETYPE_ANYSIMPLETYPE));
        fails("XQJ-0672", () -> c.createAttributeType(n, XQBASETYPE_STRING, null, uri));
        fails("XQJ-0673", () -> c.createSchemaAttributeType(n, XQBASETYPE_ANYTYPE, null));
        fails("XQJ-0674", () -> c.createSchemaAttributeType(null, XQBASETYPE_STRING, null));
        // A document-element type needs a non-null element type. The document-schema-element form
        // refuses both null and a plain element type, and each of these cases has its own code.
        fails("XQJ-0680", () -> c.createDocumentElementType(null));
        fails("XQJ-0681", () -> c.createDocumentElementType(str));
        fails("XQJ-0682", () -> c.createDocumentSchemaElementType(null));
        fails("XQJ-0683", () -> c.createDocumentSchemaElementType(c.createElementType(n, XQBASETYPE_UNTYPED)));
        // An element type with a schema URI but no type name is refused, and a schema element type
        // needs a name.
        fails("XQJ-0684", () -> c.createElementType(n, XQBASETYPE_STRING, null, uri, false));
        fails("XQJ-0685", () -> c.createSchemaElementType(null, XQBASETYPE_STRING, null));
        // A null item type is allowed only with OCC_EMPTY, OCC_EMPTY takes no item type, and 99 is
        // no occurrence value.
        fails("XQJ-0686", () -> c.createSequenceType(null, XQSequenceType.OCC_ZERO_OR_ONE));
        fails("XQJ-0687", () -> c.createSequenceType(str, XQSequenceType.OCC_EMPTY));
        fails("XQJ-0688", () -> c.createSequenceType(str, 99));
    }
}

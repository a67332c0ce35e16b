/*
 * Exercises the XQJ classes through a fresh data source connection per test: ad hoc and prepared
 * queries, every kind of binding and its type check, static context settings, node identity in
 * results, options beyond XQJ, and what closing does. Results are compared as space-joined strings
 * built by items. Errors are matched on their message catalog text through fails, so a changed
 * catalog entry changes what passes. Output is checked by printed, which swaps System.out only for
 * the length of one call.
 */
package oracle.xquery.xqj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQDataSource;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQMetaData;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequenceType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

class ExpressionsTest {

    /**
     * $n is declared xs:integer with no occurrence indicator, so it takes exactly one integer;
     * bound to 4 it yields 1 4 9 16.
     */
    static final String SQUARES = "declare variable $n as xs:integer external; for $i in 1 to $n return $i * $i";
    /**
     * Two x children, so sum(//x) is 3, count(//x) is 2 and the string value of the whole document
     * is "12".
     */
    static final String DOC = "<r><x>1</x><x>2</x></r>";
    static final QName N = new QName("n");

    XQConnection conn() throws XQException {
        // A new data source per call, so no test sees another's static context or closed
        // connection.
        return new OXQDataSource().getConnection();
    }

    /** The items of a result, each as a string, joined with spaces. */
    static String items(XQResultSequence rs) throws XQException {
        StringBuilder sb = new StringBuilder();
        // The separator goes in only once something is in the builder; the sequence ends after its
        // last item, and on a forward-only result each item is read once, by getItemAsString.
        while (rs.next())
            sb.append(sb.length() == 0 ? "" : " ").append(rs.getItemAsString(null));
        return sb.toString();
    }

    /** The call fails with the catalog text of code. */
    static void fails(String code, Executable call) {
        // Any Throwable is accepted, not only XQException; the assertion then requires the catalog
        // text for code in the message and reports both on failure.
        Throwable t = assertThrows(Throwable.class, call);
        assertTrue(t.getMessage().contains(OXQConnection.getMesg().getMessage0(code)), code + " / " + t.getMessage());
    }

    /** What the call prints to System.out. */
    static String printed(Executable call) throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush, so println output reaches the buffer before it is read; the finally block
        // puts the real stream back even when the call throws.
        System.setOut(new PrintStream(buf, true));
        try {
            call.execute();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    void libraryCheck() throws Exception {
        XQResultSequence rs = new OXQDataSource().getConnection()
            .prepareExpression("for $i in 1 to 3 return $i * 2").executeQuery();
        for (int v : new int[] {2, 4, 6}) {
            assertTrue(rs.next());
            assertEquals(v, rs.getInt());
        }
        assertFalse(rs.next());
    }

    @Test
    void dataSource() throws Exception {
        XQDataSource ds = new OXQDataSource();
        // A user name and password are accepted and the query still runs.
        assertEquals("3", items(ds.getConnection("scott", "any").createExpression().executeQuery("1 + 2")));
        fails("XQJ-0690", () -> ds.getConnection((java.sql.Connection) null));
        // The property name user is refused with XQJ-0691 one at a time, but with XQJ-0692 inside
        // setProperties; a null Properties gives XQJ-0654 and an empty one passes.
        fails("XQJ-0691", () -> ds.setProperty("user", "x"));
        fails("XQJ-0691", () -> ds.getProperty("user"));
        fails("XQJ-0654", () -> ds.setProperties(null));
        ds.setProperties(new Properties());
        Properties p = new Properties();
        p.setProperty("user", "x");
        fails("XQJ-0692", () -> ds.setProperties(p));
    }

    @Test
    void adHocQueries() throws Exception {
        XQConnection conn = conn();
        XQExpression e = conn.createExpression();
        // The context item stays bound across the later executeQuery calls on e, so both sum(//x)
        // and count(//x) see DOC.
        e.bindDocument(XQConstants.CONTEXT_ITEM, DOC, null, null);
        assertEquals("3", items(e.executeQuery("sum(//x)")));
        e.bindInt(N, 5, null);
        // $n is declared without a type here, so 5 is accepted and the query gives 6.
        assertEquals("6", items(e.executeQuery(new StringReader("declare variable $n external; $n + 1"))));
        assertEquals("2", items(e.executeQuery(new ByteArrayInputStream("count(//x)".getBytes(StandardCharsets.UTF_8)))));
        // bound values are checked when an ad hoc query runs
        fails("XQJ-0695", () -> e.executeQuery("declare variable $n as xs:string external; $n"));
        // $m is declared but never bound, which is refused as the query runs.
        fails("XQJ-0696", () -> e.executeQuery("declare variable $m external; $m"));
        fails("XQJ-0697", () -> e.executeCommand("connect"));
        e.cancel();
        XQExpression e2 = conn.createExpression(conn.getStaticContext());
        XQException parse = assertThrows(XQException.class, () -> e2.executeQuery("1 +"));
        // An engine parse error keeps its XQuery error code at the start of the message.
        assertTrue(parse.getMessage().startsWith("XPST0003"), parse.getMessage());
        fails("XQJ-0653", () -> e2.executeQuery((String) null));
        XQResultSequence rs = e.executeQuery("1");
        e.executeQuery("2");
        assertTrue(rs.isClosed());   // a new run closes the last result
        rs = e.executeQuery("3");
        // Closing twice is allowed; closing also closes the result still open.
        e.close();
        e.close();
        assertTrue(e.isClosed());
        assertTrue(rs.isClosed());
        fails("XQJ-0693", () -> e.executeQuery("1"));
        fails("XQJ-0693", () -> e.bindInt(N, 1, null));
        fails("XQJ-0693", e::cancel);
    }

    @Test
    void preparedQueries() throws Exception {
        XQConnection conn = conn();
        XQPreparedExpression p = conn.prepareExpression(SQUARES);
        // Before any binding, the one declared variable is both external and unbound, and running
        // gives XQJ-0696.
        assertArrayEquals(new QName[] {N}, p.getAllExternalVariables());
        assertArrayEquals(new QName[] {N}, p.getAllUnboundExternalVariables());
        fails("XQJ-0696", p::executeQuery);
        XQSequenceType vt = p.getStaticVariableType(N);
        // xs:integer with no indicator comes back as base type integer with occurrence exactly
        // one.
        assertEquals(XQItemType.XQBASETYPE_INTEGER, vt.getItemType().getBaseType());
        assertEquals(XQSequenceType.OCC_EXACTLY_ONE, vt.getItemOccurrence());
        assertEquals(XQItemType.XQITEMKIND_ATOMIC, p.getStaticResultType().getItemType().getItemKind());
        p.bindInt(N, 4, null);
        assertEquals(0, p.getAllUnboundExternalVariables().length);
        assertEquals("1 4 9 16", items(p.executeQuery()));
        // Rebinding replaces the value: 2 gives 1 4.
        p.bindLong(N, 2, null);
        assertEquals("1 4", items(p.executeQuery()));
        // A string fails the xs:integer check (XQJ-0695), "abc" cannot be converted to the integer
        // type (XQJ-0645), and a two-item sequence breaks exactly one (XQJ-0695).
        fails("XQJ-0695", () -> p.bindString(N, "abc", null));
        fails("XQJ-0645", () -> p.bindAtomicValue(N, "abc", conn.createAtomicType(XQItemType.XQBASETYPE_INTEGER)));
        fails("XQJ-0695", () -> p.bindSequence(N, conn.createSequence(List.of(1, 2).iterator())));
        // An undeclared name gives XQJ-0694 whether bound or asked for its type; a null name gives
        // XQJ-0641.
        fails("XQJ-0694", () -> p.bindInt(new QName("m"), 1, null));
        fails("XQJ-0694", () -> p.getStaticVariableType(new QName("m")));
        fails("XQJ-0641", () -> p.bindInt(null, 1, null));
        assertEquals("1 4", items(p.executeQuery()));   // refused bindings left $n as it was

        // a value of a subtype keeps its own type; a variable declared without a type takes item()*
        XQPreparedExpression sub = conn.prepareExpression(
            "declare variable $s as xs:short external; declare variable $u external; $s");
        QName s = new QName("s"), u = new QName("u");
        assertEquals(XQItemType.XQITEMKIND_ITEM, sub.getStaticVariableType(u).getItemType().getItemKind());
        assertEquals(XQSequenceType.OCC_ZERO_OR_MORE, sub.getStaticVariableType(u).getItemOccurrence());
        // xs:byte derives from xs:short, so the bind passes, and the returned item still reports
        // base type byte.
        sub.bindByte(s, (byte) 7, null);
        // $u has no declared type, so it takes item()* and any value.
        sub.bindString(u, "any", null);
        XQResultSequence rs = sub.executeQuery();
        assertTrue(rs.next());
        assertEquals(XQItemType.XQBASETYPE_BYTE, rs.getItemType().getBaseType());

        XQPreparedExpression tz = conn.prepareExpression("string(implicit-timezone())");
        // A zone of two hours ahead shows up as the duration PT2H.
        tz.setImplicitTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        assertEquals("PT2H", items(tz.executeQuery()));

        XQPreparedExpression sum = conn.prepareExpression("sum(//x)");
        sum.bindDocument(XQConstants.CONTEXT_ITEM, DOC, null, null);
        assertEquals("3", items(sum.executeQuery()));
        // The context item holds one item, so a two-item sequence is refused with XQJ-0698.
        fails("XQJ-0698", () -> sum.bindSequence(XQConstants.CONTEXT_ITEM, conn.createSequence(List.of(1, 2).iterator())));
        var sc = conn.getStaticContext();
        // The context item is declared xs:integer in this context only, so a document is refused
        // (XQJ-0640) and 4 gives 5.
        sc.setContextItemStaticType(conn.createAtomicType(XQItemType.XQBASETYPE_INTEGER));
        XQPreparedExpression typed = conn.prepareExpression(". + 1", sc);
        fails("XQJ-0640", () -> typed.bindDocument(XQConstants.CONTEXT_ITEM, DOC, null, null));
        typed.bindInt(XQConstants.CONTEXT_ITEM, 4, null);
        assertEquals("5", items(typed.executeQuery()));
    }

    @Test
    void everyBindMethod() throws Throwable {
        XQConnection conn = conn();
        // Each item of $v is turned into a string and joined with commas: a two-item sequence
        // gives 1,2 and a document or the r element gives its string value 12.
        XQPreparedExpression p = conn.prepareExpression("declare variable $v external; string-join(for $i in $v return string($i), ',')");
        QName v = new QName("v");
        Document dom = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)));
        // Runs each bind in turn on the same variable, replacing the last value, then compares
        // with the entry at the same index in expected; the message names the index.
        Executable[] binds = {
            () -> p.bindAtomicValue(v, "12", conn.createAtomicType(XQItemType.XQBASETYPE_INTEGER)),
            () -> p.bindBoolean(v, true, null), () -> p.bindByte(v, (byte) 7, null),
            () -> p.bindShort(v, (short) 7, null), () -> p.bindInt(v, 7, null), () -> p.bindLong(v, 7L, null),
            () -> p.bindFloat(v, 1.5f, null), () -> p.bindDouble(v, 1.5, null), () -> p.bindString(v, "s", null),
            () -> p.bindObject(v, 7, null), () -> p.bindItem(v, conn.createItemFromString("s", null)),
            () -> p.bindNode(v, dom.getDocumentElement(), null),
            () -> p.bindSequence(v, conn.createSequence(List.of(1, 2).iterator())),
            () -> p.bindDocument(v, DOC, null, null),
            () -> p.bindDocument(v, new StringReader(DOC), null, null),
            () -> p.bindDocument(v, new ByteArrayInputStream(DOC.getBytes(StandardCharsets.UTF_8)), null, null),
            () -> p.bindDocument(v, XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(DOC)), null),
            () -> p.bindDocument(v, new StreamSource(new StringReader(DOC)), null) };
        String[] expected = {"12", "true", "7", "7", "7", "7", "1.5", "1.5", "s", "7", "s", "12", "1,2", "12", "12", "12", "12", "12"};
        for (int i = 0; i < binds.length; i++) {
            binds[i].execute();
            assertEquals(expected[i], items(p.executeQuery()), "bind #" + i);
        }
        // A document node is not element(a), and the r element has the wrong name, so both are
        // refused with XQJ-0695.
        XQPreparedExpression typed = conn.prepareExpression("declare variable $v as element(a) external; $v");
        fails("XQJ-0695", () -> typed.bindDocument(v, "<a/>", null, null));
        fails("XQJ-0695", () -> typed.bindNode(v, dom.getDocumentElement(), null));
    }

    @Test
    void staticContextAtWork(@TempDir Path dir) throws Exception {
        XQConnection conn = conn();
        var sc = conn.getStaticContext();
        // All of these set only this copy: the prefix p, kept boundary whitespace (so <a> </a> has
        // string length 1), empty keys sorted least, a base URI that resolves d.xml in the temp
        // directory, and scrolling.
        sc.declareNamespace("p", "urn:p");
        sc.setBoundarySpacePolicy(XQConstants.BOUNDARY_SPACE_PRESERVE);
        sc.setDefaultOrderForEmptySequences(XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST);
        Files.writeString(dir.resolve("d.xml"), DOC);
        sc.setBaseURI(dir.toUri().toString());
        sc.setScrollability(XQConstants.SCROLLTYPE_SCROLLABLE);
        // Only one of the three elements lacks k; with empty least it sorts first, giving ,1,2.
        String order = "string-join(for $x in (<a k='2'/>, <a/>, <a k='1'/>) order by $x/@k return string($x/@k), ',')";
        String q = "namespace-uri(<p:a/>), string-length(string(<a> </a>)), count(doc('d.xml')//x), " + order;
        XQResultSequence rs = conn.prepareExpression(q, sc).executeQuery();
        // The four items are urn:p, 1, 2 and ,1,2; scrolling allows last, first and beforeFirst,
        // after which items reads them all.
        assertTrue(rs.last());
        assertEquals(",1,2", rs.getItemAsString(null));
        assertTrue(rs.first());
        assertEquals("urn:p", rs.getItemAsString(null));
        rs.beforeFirst();
        assertEquals("urn:p 1 2 ,1,2", items(rs));
        assertEquals("urn:p 1 2 ,1,2", items(conn.createExpression(sc).executeQuery(q)));
        // the connection's own context is unchanged by the copy, and forward-only
        fails("XQJ-0679", () -> conn.getStaticContext().getNamespaceURI("p"));
        // With the connection's own context, empty keys sort greatest (1,2,), p is undeclared and
        // results are forward-only, so first fails.
        assertEquals("1,2,", items(conn.createExpression().executeQuery(order)));
        assertThrows(XQException.class, () -> conn.createExpression().executeQuery("<p:a/>"));
        assertThrows(XQException.class, () -> conn.prepareExpression("1").executeQuery().first());
        // Once set on the connection, the settings apply to queries prepared without a context.
        conn.setStaticContext(sc);
        assertEquals("urn:p 1 2 ,1,2", items(conn.prepareExpression(q).executeQuery()));
    }

    @Test
    void resultNodesKeepTheirTree(@TempDir Path dir) throws Exception {
        XQConnection conn = conn();
        Files.writeString(dir.resolve("books.xml"), "<lib><book><title>A</title></book></lib>");
        var sc = conn.getStaticContext();
        sc.setBaseURI(dir.toUri().toString());
        XQResultSequence rs = conn.prepareExpression("doc('books.xml')//title", sc).executeQuery();
        assertTrue(rs.next());
        // Nodes from doc() keep their parents: the title's is book, and its text node's is title.
        assertEquals("book", rs.getNode().getParentNode().getNodeName());
        rs = conn.prepareExpression("doc('books.xml')//title/text()", sc).executeQuery();
        assertTrue(rs.next());
        assertEquals("title", rs.getNode().getParentNode().getNodeName());
        rs = conn.createExpression().executeQuery(
            "let $d := <lib><b k='1'><t>x</t><u/></b></lib> return ($d//t, $d//u, $d//@k)");
        Node[] nodes = new Node[3];
        for (int i = 0; i < 3; i++) {
            assertTrue(rs.next());
            nodes[i] = rs.getNode();
        }
        assertEquals("b", nodes[0].getParentNode().getNodeName());
        // assertSame shows the nodes handed out are the very nodes of one tree: u is t's next
        // sibling and k's owner is t's parent.
        assertSame(nodes[1], nodes[0].getNextSibling());
        assertSame(nodes[0].getParentNode(), ((Attr) nodes[2]).getOwnerElement());
        // bound back into a query, the nodes are still in their tree
        XQPreparedExpression p = conn.prepareExpression(
            "declare variable $t external; declare variable $u external; count($t/..), $t/following-sibling::* is $u");
        p.bindNode(new QName("t"), nodes[0], null);
        p.bindNode(new QName("u"), nodes[1], null);
        // One parent for $t, and its following sibling is $u, so the bound nodes are still those
        // of the tree.
        assertEquals("1 true", items(p.executeQuery()));
    }

    @Test
    void proprietaryOptions() throws Throwable {
        XQConnection conn = conn();
        OXQStaticContext sc = (OXQStaticContext) conn.getStaticContext();
        OXQPreparedExpression p = (OXQPreparedExpression) conn.prepareExpression(SQUARES, sc);
        assertTrue(printed(p::printPlan).contains("for"));
        // The printed static result type of SQUARES is xs:integer*.
        assertEquals("xs:integer*", printed(p::printStaticTypeInfo).trim());
        p.bindInt(N, 3, null);
        XQResultSequence rs = p.executeQuery();
        // cleanup closes the open result and drops the binding, so $n is unbound again, yet the
        // compiled query can be bound and run.
        p.cleanup();
        assertTrue(rs.isClosed());
        assertArrayEquals(new QName[] {N}, p.getAllUnboundExternalVariables());
        p.bindInt(N, 1, null);
        assertEquals("1", items(p.executeQuery()));
        // a bound node comes back as the same node, or as a copy with setCloneDom
        Node doc = conn.createItemFromDocument(DOC, null, null).getNode();
        for (boolean clone : new boolean[] {false, true}) {
            // The query is prepared inside the loop so each one takes the setting current at that
            // time; without cloning the same node object comes back, with it a different one.
            sc.setCloneDom(clone);
            XQPreparedExpression id = conn.prepareExpression("declare variable $v external; $v", sc);
            id.bindNode(new QName("v"), doc, null);
            XQResultSequence r = id.executeQuery();
            assertTrue(r.next());
            assertEquals(!clone, r.getNode() == doc);
        }
        sc.setPrintXQueryx(new PrintWriter(new StringWriter()));
        // With a writer set by setPrintXQueryx, preparing fails with XQE-0430.
        fails("XQE-0430", () -> conn.prepareExpression("1", sc));
    }

    @Test
    void connectionLife() throws Exception {
        OXQConnection conn = (OXQConnection) conn();
        XQMetaData md = conn.getMetaData();
        // Transactions and XQueryX are refused, each with its own code.
        fails("XQJ-0659", conn::commit);
        fails("XQJ-0662", conn::rollback);
        fails("XQJ-0660", () -> conn.setAutoCommit(true));
        fails("XQJ-0660", conn::getAutoCommit);
        fails("XQJ-0737", () -> conn.getXQueryXRepresentation("1", new DefaultHandler(), false));
        fails("XQE-0430", () -> conn.prepareExpressionXQueryX("<xqx:module/>"));
        XQPreparedExpression p = conn.prepareExpression(SQUARES);
        XQExpression e = conn.createExpression();
        p.close();
        // After close the prepared expression refuses running, binding and even its variable list.
        fails("XQJ-0693", p::executeQuery);
        fails("XQJ-0693", () -> p.bindInt(N, 1, null));
        fails("XQJ-0693", p::getAllExternalVariables);
        conn.close();
        // Closing the connection closes the expression created from it, and then the connection,
        // its metadata and new expressions all give XQJ-0617.
        assertTrue(e.isClosed());
        fails("XQJ-0617", () -> e.executeQuery("1"));
        fails("XQJ-0617", conn::getMetaData);
        fails("XQJ-0617", md::getProductName);
        fails("XQJ-0617", () -> conn.prepareExpression("1"));
        fails("XQJ-0617", conn::createExpression);
    }
}

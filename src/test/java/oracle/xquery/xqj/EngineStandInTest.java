package oracle.xquery.xqj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Node;

/** The engine stand-in beneath the XQJ layer: static context, item creation, errors, binding. */
class EngineStandInTest {

    XQConnection conn() throws XQException {
        return new OXQDataSource().getConnection();
    }

    static List<String> values(XQResultSequence rs) throws XQException {
        List<String> out = new ArrayList<>();
        while (rs.next())
            out.add(rs.getAtomicValue());
        return out;
    }

    @Test
    void staticContextOfTheConnectionReachesTheQuery(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("d.xml"), "<d>from file</d>");
        XQConnection conn = conn();
        XQStaticContext sc = conn.getStaticContext();
        sc.declareNamespace("foo", "urn:foo");
        sc.setBoundarySpacePolicy(XQConstants.BOUNDARY_SPACE_PRESERVE);
        sc.setDefaultOrderForEmptySequences(XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST);
        sc.setBaseURI(dir.toUri().toString());
        conn.setStaticContext(sc);
        XQResultSequence rs = conn.prepareExpression(
            "namespace-uri(<foo:x/>), string(<a> </a>),"
            + " for $x in (<a k='2'/>, <a/>, <a k='1'/>) order by $x/@k return string($x/@k),"
            + " string(doc('d.xml'))").executeQuery();
        assertEquals(List.of("urn:foo", " ", "", "1", "2", "from file"), values(rs));
    }

    @Test
    void atomicItemsAreCheckedAgainstTheirType() throws Exception {
        XQConnection conn = conn();
        XQItemType intType = conn.createAtomicType(XQItemType.XQBASETYPE_INT);
        XQItem item = conn.createItemFromAtomicValue("42", intType);
        assertEquals(XQItemType.XQBASETYPE_INT, item.getItemType().getBaseType());
        assertEquals(42, item.getInt());
        assertEquals("XQJ-0645", assertThrows(XQException.class,
            () -> conn.createItemFromAtomicValue("abc", intType)).getVendorCode());
        assertThrows(XQException.class,
            () -> conn.createItemFromInt(300, conn.createAtomicType(XQItemType.XQBASETYPE_BYTE)));
        assertEquals("XQJ-0629", assertThrows(XQException.class,
            () -> conn.createItemFromString("x", conn.createAtomicType(XQItemType.XQBASETYPE_DATE)))
            .getVendorCode());
    }

    @Test
    void failingQueriesStartWithTheW3CCode() throws Exception {
        XQException e = assertThrows(XQException.class, () -> conn().prepareExpression("1 +"));
        assertTrue(e.getMessage().startsWith("XPST0003:"), e.getMessage());
        e = assertThrows(XQException.class, () -> conn().prepareExpression("1 div 0").executeQuery());
        assertTrue(e.getMessage().startsWith("FOAR0001:"), e.getMessage());
    }

    @Test
    void externalVariablesKeepTheirDeclaredTypes() throws Exception {
        XQConnection conn = conn();
        XQPreparedExpression p = conn.prepareExpression(
            "declare variable $s as xs:short external; declare variable $i as xs:integer external;"
            + " declare variable $d as xs:decimal external; declare variable $u external; ($s, $i, $d)");
        QName s = new QName("s"), i = new QName("i"), d = new QName("d"), u = new QName("u");
        assertArrayEquals(new QName[] {s, i, d, u}, p.getAllExternalVariables());
        XQSequenceType st = p.getStaticVariableType(s);
        assertEquals(XQItemType.XQBASETYPE_SHORT, st.getItemType().getBaseType());
        assertEquals(XQSequenceType.OCC_EXACTLY_ONE, st.getItemOccurrence());
        assertEquals(XQItemType.XQITEMKIND_ITEM, p.getStaticVariableType(u).getItemType().getItemKind());
        assertEquals(XQSequenceType.OCC_ZERO_OR_MORE, p.getStaticVariableType(u).getItemOccurrence());
        // a byte is a short, an integer and a decimal
        XQItemType byteType = conn.createAtomicType(XQItemType.XQBASETYPE_BYTE);
        for (QName n : new QName[] {s, i, d})
            p.bindByte(n, (byte) 7, byteType);
        p.bindString(u, "any", null);
        XQResultSequence rs = p.executeQuery();
        for (int k = 0; k < 3; k++) {
            assertTrue(rs.next());
            assertEquals(XQItemType.XQBASETYPE_BYTE, rs.getItemType().getBaseType());
            assertEquals(7, rs.getByte());
        }
        assertFalse(rs.next());
        // a string is not a short
        assertThrows(XQException.class, () -> {
            p.bindString(s, "7", null);
            p.executeQuery();
        });
    }

    @Test
    void aBoundNodeComesBackAsTheSameNode() throws Exception {
        XQConnection conn = conn();
        XQResultSequence made = conn.createExpression().executeQuery("<r><x>1</x></r>");
        assertTrue(made.next());
        Node r = made.getNode();
        XQPreparedExpression p = conn.prepareExpression("declare variable $n external; $n, $n/x");
        p.bindNode(new QName("n"), r, null);
        XQResultSequence rs = p.executeQuery();
        assertTrue(rs.next());
        assertSame(r, rs.getNode());
        assertTrue(rs.next());
        assertSame(r.getFirstChild(), rs.getNode());
    }
}

/*
 * Runs the OXQLPlus console shell's main method in-process, with System.in fed from a string and
 * System.out captured, then checks the printed text. The checks cover queries ended by a /; line,
 * error reports, scripts with &-argument substitution, set commands, command-line options and
 * server execution. run resets the shell's static settings before each call and restores the real
 * streams afterwards, so runs do not share state. file writes scripts and data into a temporary
 * directory for each test.
 */
package oracle.xquery.xqj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.xquery.Configuration;
import oracle.xquery.XQMesg;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives OXQLPlus.main with standard input and output replaced. */
class OXQLPlusTest {

    /**
     * Text expected only from runs without -s: the opening banner, and the header printed above a
     * result.
     */
    static final String BANNER = "XQuery console shell";
    static final String RESULTS = "Query results:";

    @TempDir
    Path dir;

    /** The shell keeps its settings in static fields: each run starts from the defaults. */
    static void resetShell() throws Exception {
        // Static non-final fields are reset: booleans to false and object references to null.
        // Configuration and XQMesg fields are skipped, and other primitives keep whatever value
        // they have.
        for (Field f : OXQLPlus.class.getDeclaredFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() == Configuration.class
                || f.getType() == XQMesg.class)
                continue;
            f.setAccessible(true);
            if (f.getType() == boolean.class)
                f.setBoolean(null, false);
            else if (!f.getType().isPrimitive())
                f.set(null, null);
        }
    }

    static String run(String input, String... args) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The reset runs before the streams are swapped; the finally block restores the real
        // streams even if main throws.
        resetShell();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            // Autoflush in UTF-8, matching how the buffer is decoded on return.
            System.setOut(new PrintStream(buf, true, "UTF-8"));
            OXQLPlus.main(args);
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString("UTF-8");
    }

    Path file(String name, String text) throws Exception {
        // Returns the written file's path, which tests pass as an argument or splice into @
        // commands.
        return Files.writeString(dir.resolve(name), text);
    }

    @Test
    void startCommandRunsAQuery() throws Exception {
        // The query runs at the line /; and exit then ends the session.
        String out = run("1+1\n/;\nexit\n");
        assertTrue(out.contains(BANNER), out);
        assertTrue(out.contains(RESULTS + "\n----------------------------------------------------\n2\n"), out);
    }

    @Test
    void interactiveSession() throws Exception {
        String out = run("for $i in 1 to 2\nreturn <a>{$i}</a>\n/;\n1 +\n/;\n'after'\n/;\nexit\n'never'\n/;\n");
        assertTrue(out.startsWith("\n" + BANNER), out);
        // Continuation prompts number the query's further lines, shown here as 2 and 3 before the
        // result header.
        assertTrue(out.contains("XQL>   2    3  \n" + RESULTS), out);
        assertTrue(out.contains("<a>1</a>\n<a>2</a>\n"), out);
        // a failing query prints its error lines and the session goes on
        assertTrue(out.contains("The query failed.\nQuery: 1 +\n"), out);
        assertTrue(out.contains("XPST0003: "), out);
        assertTrue(out.contains("after\n"), out);
        assertFalse(out.contains("never"), out);
        // end of input ends the session, also inside a query, which still runs
        assertTrue(run("3 * 3\n").endsWith("9\n"));
    }

    @Test
    void scripts() throws Exception {
        // -s with a file runs it as a script and prints only the results: no banner, no prompt and
        // no rem text.
        String out = run("", "-s", file("p.xq", "rem one\n'from the file'\n/;\n").toString());
        assertEquals("from the file\n", out);
        Path script = file("q.xq", "rem the numbers\nfor $i in 1 to &1 return $i * &2\n/;\n");
        // Words after @script fill &1 and &2, and the shell prints the query before and after
        // substitution as old: and new:.
        out = run("@" + script + " 2 10\n'back'\n/;\nexit\n", "-s");
        assertTrue(out.contains("old: for $i in 1 to &1 return $i * &2\nnew: for $i in 1 to 2 return $i * 10\n"), out);
        assertTrue(out.contains("10\n20\n"), out);
        assertFalse(out.contains("the numbers"), out);
        // after the script the shell reads its own input again, and &1 is no longer replaced
        assertTrue(out.contains("back\n"), out);
        out = run("@" + script + " 2 10\n'n&1'\n/;\nexit\n", "-s");
        // After the script, 'n&1' reaches the engine unchanged and fails, so the Query: line still
        // shows &1.
        assertTrue(out.contains("Query: 'n&1'\n"), out);
        // nor after a script that cannot be opened
        out = run("@" + dir.resolve("nosuch.xq") + " 5\n'n&1'\n/;\nexit\n", "-s");
        assertTrue(out.contains("XQL>   2  XQE: The query failed.\nQuery: 'n&1'\n"), out);
        // a script run from a script gives the caller its own &1 back
        file("inner.xq", "'inner'\n/;\n");
        // outer.xq is run with 41 and calls inner.xq with no arguments; afterwards, &1 in outer
        // means 41 again, giving 41 + 1 = 42.
        out = run("@" + file("outer.xq", "@" + dir.resolve("inner.xq") + "\n&1 + 1\n/;\n") + " 41\nexit\n", "-s");
        assertTrue(out.contains("inner\n\nold: &1 + 1\nnew: 41 + 1\n\n42\n"), out);
    }

    @Test
    void setCommands() throws Exception {
        Path data = file("data.xml", "<items><item>a</item><item>b</item><item>c</item></items>");
        // set var n 3 defines &n. set initialctx makes the file the context, so count(//item) over
        // its three items gives 3.
        String out = run("set var n 3\nfor $i in 1 to &n return $i\n/;\nset initialctx " + data
                         + "\ncount(//item)\n/;\nset echo on\n'e'\n/;\nset echo off\nset timing on\n1\n/;\n"
                         + "set timing off\nset print_staticType on\n<a/>\n/;\nset print_staticType off\n"
                         + "set print_xqueryx on\n2\n/;\nset print_xqueryx off\nset print_plan on\n1+2\n/;\n"
                         + "set print_plan off\nexit\n", "-s");
        assertTrue(out.contains("Variable: n value: 3\n"), out);
        assertTrue(out.contains("old: for $i in 1 to &n return $i\nnew: for $i in 1 to 3 return $i\n\n1\n2\n3\n"), out);
        assertTrue(out.contains("XQL>   2  3\n"), out);
        assertTrue(out.contains("Echo On \nXQL> 'e'\n"), out);
        assertTrue(out.contains("Elapsed time: "), out);
        assertTrue(out.contains("element(a, xs:untyped)\n<a/>"), out);
        // print_xqueryx reports XQE-0430, and print_plan output ends with </query> before the
        // result 3 of 1+2.
        assertTrue(out.contains("XQE-0430: XQueryX is not available"), out);
        assertTrue(out.contains("</query>\n\n3\n"), out);
        // an incomplete or unknown set prints the set help
        for (String set : new String[] {"set", "set echo", "set bogus on", "set sqlconn default"})
            assertTrue(run(set + "\nexit\n", "-s").contains("set var <name> <value>"), set);
    }

    @Test
    void helpVersionEmptyLineAndRem() throws Exception {
        // Neither the empty line nor the rem line counts as query text, since 'rem 1 +' run as a
        // query would give the syntax error XPST0003.
        String out = run("help\nversion\n\nrem 1 +\nexit\n", "-s");
        assertTrue(out.contains("End a query with a line /;"), out);
        assertTrue(out.contains("set initialctx <file>"), out);
        assertTrue(out.contains("stand-in on Saxon-HE"), out);
        assertFalse(out.contains("XPST0003"), out);
    }

    @Test
    void options() throws Exception {
        // The separator value sits between two dashes: -,- puts a comma between the items, and
        // nothing follows the last one.
        assertEquals("XQL>   2  1,2,3XQL> ", run("1 to 3\n/;\n", "-s", "-separator", "-,-"));
        assertEquals("1,2,3", run("", "-s", "-separator", "-,-", file("s.xq", "1 to 3\n/;\n").toString()));
        assertEquals("XQL>   2  XPST0003\nXQL> ", run("1 +\n/;\n", "-s", "-errorCodeOnly"));
        // An unknown option prints usage first, and the session still starts afterwards.
        String out = run("1\n/;\n", "-bogus");
        assertTrue(out.startsWith("Usage: OXQLPlus"), out);
        assertTrue(out.contains(BANNER), out);
        // 1 div 0 has the static type xs:decimal and fails with FOAR0001, and -debug adds a stack
        // trace with net.sf.saxon frames.
        out = run("1 div 0\n/;\n", "-s", "-debug", "-printStaticType");
        assertTrue(out.contains("xs:decimal"), out);
        assertTrue(out.contains("FOAR0001: "), out);
        assertTrue(out.contains("at net.sf.saxon"), out);
    }

    @Test
    void serverExecution() throws Exception {
        String query = "for $i in 1 to 2 return <a>{$i}</a>\n/;\n";
        // With -server and -conn the query runs server side and prints one item per line;
        // -useXMLQuery joins the items with no newline.
        assertEquals("XQL>   2  <a>1</a>\n<a>2</a>\nXQL> ", run(query, "-s", "-server", "-conn", "any"));
        assertEquals("XQL>   2  <a>1</a><a>2</a>\nXQL> ", run(query, "-s", "-useXMLQuery", "-server", "-conn", "any"));
        assertTrue(run("'no'\n/;\n", "-s", "-server").contains("set server on|off"));
        Path data = file("data.xml", "<items><item>it's</item><item/></items>");
        // set sqlconn supplies a connection, so set server on is taken. initialctx resolves
        // data.xml against -baseuri, and the apostrophe in it's comes through intact.
        String out = run("set sqlconn default x\nset server on\nset initialctx data.xml\n//item[1]/string()\n/;\n",
                         "-s", "-baseuri", dir.toUri().toString());
        assertTrue(out.contains("Server Side Execution"), out);
        assertTrue(out.endsWith("it's\nXQL> "), out);
        assertEquals("XQL>   2  it's\nXQL> ",
                     run("string(doc('data.xml')//item[1])\n/;\n", "-s", "-server", "-conn", "x", "-baseuri", dir + "/"));
        // -declareBaseuri adds a declare base-uri to the query. -debug shows the query inside an
        // xmltable call, with the query's own single quotes doubled.
        out = run("xquery version '1.0';\ncount(doc('data.xml')//item)\n/;\n",
                  "-s", "-debug", "-server", "-declareBaseuri", dir.toUri().toString(), "-conn", "x");
        assertTrue(out.contains("xmltable('xquery version ''1.0'';declare base-uri \"" + dir.toUri()), out);
        assertTrue(out.endsWith("\n2\nXQL> "), out);
    }

    @Test
    void variableSubstitutionRules() throws Exception {
        // &a and &b are replaced even inside an XQuery comment. In &a&b the second & starts a new
        // name, and a lone & followed by a space stays as it is.
        String out = run("set var a 1\nset var b 2\n(&a, &b (: &a&b &c & :))\n/;\n", "-s", "-separator", "- -");
        // the character that ends a name is not read again; an unknown name loses its '&'
        assertTrue(out.contains("new: (1, 2 (: 1&b c & :))\n"), out);
        // With the separator - -, the results 1 and 2 are joined by a space.
        assertTrue(out.endsWith("1 2XQL> "), out);
    }
}

/*
 * Plain stand-in for the engine's XQueryX front end. Producing XQueryX from XQuery is not
 * available here: generateXQX reports an engine error that says so.
 */
package oracle.xquery.parser;

import java.io.Reader;

import oracle.xquery.XQException;

public class XPath {

    /** Whether XQueryX is written in the newer grammar; kept only as the callers set it. */
    public static boolean newXQueryXGrammar = false;

    public static void generateXQX(Reader query, XQXGen gen) throws XQException {
        throw new XQException(gen.mesg.getMessage0("XQE-0430"), "XQE-0430", null);
    }
}

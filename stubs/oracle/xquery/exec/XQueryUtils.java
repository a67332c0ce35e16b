/*
 * Stand-in for the engine's utilities: printing a result item, and the database the shell's
 * server-side execution connects to (see DatabaseConnection).
 */
package oracle.xquery.exec;

import java.io.PrintWriter;
import java.sql.Connection;

import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xquery.XQMesg;

public class XQueryUtils {

    /** Prints the item: an atomic value's lexical form, a node serialized as XML. */
    public static void printResult(OXMLItem item, PrintWriter writer, XQMesg mesg,
                                   boolean netVersion, boolean wsMode) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }

    /** A connection to the database stand-in; name and descriptor are not used. */
    public static Connection getConnection(String name, String descriptor) throws Exception {
        throw new UnsupportedOperationException("not implemented");
    }
}

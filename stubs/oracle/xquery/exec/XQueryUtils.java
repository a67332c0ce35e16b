/*
 * Stand-in for the engine's utilities: printing a result item, and the database the shell's
 * server-side execution connects to (see DatabaseConnection).
 */
package oracle.xquery.exec;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.IdentityHashMap;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

import net.sf.saxon.query.QueryResult;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xquery.XQMesg;

public class XQueryUtils {

    /** Prints the item: an atomic value's lexical form, a node serialized as XML (no XML
     *  declaration, an attribute as name="value"). The flags change nothing here. */
    public static void printResult(OXMLItem item, PrintWriter writer, XQMesg mesg,
                                   boolean netVersion, boolean wsMode) throws Exception {
        XMLNode node = item.getNode();
        if (node == null) {
            writer.print(item.getLexicalValue());
            return;
        }
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            writer.print(node.getNodeName() + "=\"" + node.getNodeValue().replace("&", "&amp;")
                         .replace("<", "&lt;").replace("\"", "&quot;") + "\"");
            return;
        }
        Properties props = new Properties();
        props.setProperty(OutputKeys.METHOD, "xml");
        props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        props.setProperty(OutputKeys.INDENT, "no");
        QueryResult.serialize(PreparedQuery.wrap(node, new IdentityHashMap<>()), new StreamResult(writer), props);
    }

    /** A connection to the database stand-in; name and descriptor are not used. */
    public static Connection getConnection(String name, String descriptor) throws Exception {
        return DatabaseConnection.create();
    }
}

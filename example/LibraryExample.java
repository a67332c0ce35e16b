import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;

import oracle.xquery.xqj.OXQDataSource;

/** Prepares a query with an external variable, binds it, runs it and prints the items. */
public class LibraryExample {
    public static void main(String[] args) throws Exception {
        XQConnection conn = new OXQDataSource().getConnection();
        XQPreparedExpression expr = conn.prepareExpression(
            "declare variable $n as xs:integer external; for $i in 1 to $n return $i * $i");
        expr.bindInt(new QName("n"), 4, null);
        XQResultSequence result = expr.executeQuery();
        while (result.next())
            System.out.println(result.getItemAsString(null));
        conn.close();
    }
}

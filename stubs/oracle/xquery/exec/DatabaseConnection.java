/*
 * Stand-in for the database server that the shell's server-side execution (-server, set server
 * on) sends its SQL to. The connection is a java.sql.Connection proxy with only the members the
 * shell calls (prepareStatement; executeQuery and close of the statement; next, getString(1) and
 * close of the result set). It answers the two SQL shapes OXQLPlus.executeQueryInt builds,
 * running the XQuery through the engine stand-in (PreparedQuery) with a fresh QueryState:
 *   select xmlquery('...' [passing xmlquery('...' returning content)] returning content)
 *     .getclobval() from dual                  one row: the whole result sequence serialized;
 *   select e.column_value.getclobval() from xmltable('...' [passing xmlquery('...' returning
 *     content)]) e                             a row per result item, each serialized.
 * The doubled single quotes of the SQL string literals are undone; the passing clause's query is
 * run the same way and its first item is the context item. Other SQL is refused.
 */
package oracle.xquery.exec;

import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xquery.comp.CompState;

final class DatabaseConnection {

    /** What a member answers when the stand-in does not have it. */
    private static final Object MISSING = new Object();

    private interface Member {
        Object call(String name, Object[] args) throws Exception;
    }

    static Connection create() {
        return proxy(Connection.class, (name, args) -> {
            if (name.equals("prepareStatement") && args.length == 1)
                return statement(new Sql((String) args[0]));
            return MISSING;
        });
    }

    private static PreparedStatement statement(Sql sql) {
        return proxy(PreparedStatement.class, (name, args) -> {
            if (name.equals("executeQuery") && args == null)
                return resultSet(run(sql));
            if (name.equals("close") && args == null)
                return null;
            return MISSING;
        });
    }

    private static ResultSet resultSet(List<String> rows) {
        int[] row = {-1};
        return proxy(ResultSet.class, (name, args) -> {
            if (name.equals("next") && args == null)
                return ++row[0] < rows.size();
            if (name.equals("getString") && args.length == 1 && Integer.valueOf(1).equals(args[0]))
                return rows.get(row[0]);
            if (name.equals("close") && args == null)
                return null;
            return MISSING;
        });
    }

    /** A proxy of type whose members are answered by member. */
    private static <T> T proxy(Class<T> type, Member member) {
        return type.cast(Proxy.newProxyInstance(DatabaseConnection.class.getClassLoader(), new Class<?>[] {type},
            (self, method, args) -> {
                String name = method.getName();
                if (name.equals("equals") && args != null && args.length == 1)
                    return self == args[0];
                if (name.equals("hashCode") && args == null)
                    return System.identityHashCode(self);
                if (name.equals("toString") && args == null)
                    return "database stand-in " + type.getSimpleName();
                Object answer = member.call(name, args);
                if (answer == MISSING)
                    throw new SQLFeatureNotSupportedException(type.getSimpleName() + "." + name);
                return answer;
            }));
    }

    /** Runs the statement's query: the rows of its result. */
    private static List<String> run(Sql sql) throws SQLException {
        try {
            QueryState qs = new QueryState(false);
            if (sql.passing != null) {
                OXMLSequence context = evaluate(sql.passing, new QueryState(false));
                if (context.size() > 0)
                    qs.setContextItem(context.getItem(0));
            }
            OXMLSequence result = evaluate(sql.query, qs);
            List<String> rows = new ArrayList<>();
            StringBuilder whole = new StringBuilder();
            for (int i = 0; i < result.size(); i++) {
                OXMLItem item = result.getItem(i);
                StringWriter text = new StringWriter();
                PrintWriter out = new PrintWriter(text);
                XQueryUtils.printResult(item, out, null, false, true);
                out.flush();
                rows.add(text.toString());
                // adjacent atomic values are separated by a space
                if (i > 0 && item.getNode() == null && result.getItem(i - 1).getNode() == null)
                    whole.append(' ');
                whole.append(text);
            }
            if (!sql.table)
                return Collections.singletonList(result.size() == 0 ? null : whole.toString());
            return rows;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    private static OXMLSequence evaluate(String query, QueryState qs) throws Exception {
        return PreparedQuery.compile(new StringReader(query), qs, new CompState(), false)
                            .execute(qs, Collections.emptyMap(), null);
    }

    /** One of the two SQL statements: its query, the passing clause's query (or null), its shape. */
    private static final class Sql {
        private final String text;
        private int pos;
        String query;
        String passing;
        boolean table;

        Sql(String text) throws SQLException {
            this.text = text;
            expect("select");
            if (take("xmlquery(")) {
                query = literal();
                passing = passing();
                expect("returning");
                expect("content");
                expect(")");
                expect(".getclobval()");
                expect("from");
                expect("dual");
            } else {
                table = true;
                expect("e.column_value.getclobval()");
                expect("from");
                expect("xmltable(");
                query = literal();
                passing = passing();
                expect(")");
                expect("e");
            }
            if (!text.substring(pos).trim().isEmpty())
                refuse();
        }

        private String passing() throws SQLException {
            if (!take("passing"))
                return null;
            expect("xmlquery(");
            String inner = literal();
            expect("returning");
            expect("content");
            expect(")");
            return inner;
        }

        private boolean take(String word) {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
                pos++;
            if (!text.regionMatches(true, pos, word, 0, word.length()))
                return false;
            pos += word.length();
            return true;
        }

        private void expect(String word) throws SQLException {
            if (!take(word))
                refuse();
        }

        /** A SQL string literal, its doubled quotes undone. */
        private String literal() throws SQLException {
            expect("'");
            StringBuilder value = new StringBuilder();
            while (true) {
                int quote = text.indexOf('\'', pos);
                if (quote < 0)
                    refuse();
                value.append(text, pos, quote);
                pos = quote + 1;
                if (pos < text.length() && text.charAt(pos) == '\'') {
                    value.append('\'');
                    pos++;
                } else
                    return value.toString();
            }
        }

        private void refuse() throws SQLException {
            throw new SQLException("The database stand-in answers only the xmlquery and xmltable"
                                   + " queries of the shell, not: " + text);
        }
    }
}

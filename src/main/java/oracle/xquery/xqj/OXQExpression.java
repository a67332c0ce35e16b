package oracle.xquery.xqj;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xquery.exec.PreparedQuery;

/**
 * An ad hoc expression: each executeQuery compiles its query with this expression's static
 * context and runs it with the values bound so far. The bound values are checked against the
 * declared types when a query runs, since the query is not known before.
 */
public class OXQExpression extends OXQDynamicContext implements XQExpression {

    OXQExpression(OXQConnection conn, XQStaticContext sc) {
        super(conn, sc);
    }

    /**
     * Nothing to check yet: run checks every bound value against the query that runs.
     */
    void checkBinding(QName var, OXMLSequence value) {
    }

    /**
     * Closes the last result sequence. Calling close more than once is harmless.
     */
    public void close() throws XQException {
        if (!this.closed) {
            this.release();
            this.closed = true;
        }
    }

    /**
     * There are no implementation-specific commands, which XQJ permits: every command is refused
     * with XQJ-0697.
     */
    public void executeCommand(Reader cmd) throws XQException {
        this.checkOpen();
        if (cmd == null) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0641"));
        } else {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0697"));
        }
    }

    public void executeCommand(String cmd) throws XQException {
        this.executeCommand(cmd == null ? null : new StringReader(cmd));
    }

    /**
     * The query text is read as UTF-8.
     */
    public XQResultSequence executeQuery(InputStream query) throws XQException {
        this.checkOpen();
        if (query == null) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0653"));
        } else {
            return this.executeQuery(new InputStreamReader(query, StandardCharsets.UTF_8));
        }
    }

    /**
     * An engine error of the compile or the run passes through as it is.
     */
    public XQResultSequence executeQuery(Reader query) throws XQException {
        this.checkOpen();
        if (query == null) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0653"));
        } else {
            return this.run(PreparedQuery.compile(query, this.sc.createQueryState(), this.sc.getCompState(), false));
        }
    }

    public XQResultSequence executeQuery(String query) throws XQException {
        this.checkOpen();
        if (query == null) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0653"));
        } else {
            return this.executeQuery(new StringReader(query));
        }
    }

    public XQStaticContext getStaticContext() throws XQException {
        this.checkOpen();
        return this.sc;
    }
}

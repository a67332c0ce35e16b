package oracle.xquery.xqj;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xquery.exec.PreparedQuery;

import org.xml.sax.InputSource;

/**
 * A query compiled once, in the constructor, with the static context given; it runs again with
 * every executeQuery. A value bound to an external variable is checked against the type the
 * query declares for it as it is bound.
 */
public class OXQPreparedExpression extends OXQDynamicContext implements XQPreparedExpression {

    PreparedQuery query;

    /**
     * The query is read from the character stream of the InputSource, or else from its byte
     * stream as UTF-8. An engine error passes through as it is.
     */
    OXQPreparedExpression(InputSource query, OXQConnection conn, XQStaticContext sc, boolean xqueryx) throws XQException {
        super(conn, sc);
        Reader text = query.getCharacterStream();
        if (text == null) {
            text = new InputStreamReader(query.getByteStream(), StandardCharsets.UTF_8);
        }
        this.query = PreparedQuery.compile(text, this.sc.createQueryState(), this.sc.getCompState(), xqueryx);
    }

    void checkBinding(QName var, OXMLSequence value) throws XQException {
        checkType(var, value, this.declaredType(var));
    }

    /**
     * A name the query does not declare as an external variable gives XQJ-0694.
     */
    private OXMLSequenceType declaredType(QName var) throws XQException {
        OXMLSequenceType type = this.query.getExternalVariableType(var);
        if (type == null) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0694") + " " + var);
        } else {
            return type;
        }
    }

    /**
     * Releases what the expression holds and the compiled query. Calling close more than once is
     * harmless.
     */
    public void close() throws XQException {
        if (!this.closed) {
            this.release();
            this.query = null;
            this.closed = true;
        }
    }

    /**
     * Closes the last result sequence and drops the bound values and the context item. The
     * compiled query stays, so the expression can be bound and run again.
     */
    public void cleanup() throws XQException {
        this.release();
    }

    public XQResultSequence executeQuery() throws XQException {
        this.checkOpen();
        return this.run(this.query);
    }

    public QName[] getAllExternalVariables() throws XQException {
        this.checkOpen();
        return this.query.getExternalVariables();
    }

    public QName[] getAllUnboundExternalVariables() throws XQException {
        this.checkOpen();
        ArrayList<QName> unbound = new ArrayList<QName>();
        for (QName var : this.query.getExternalVariables()) {
            if (!this.bindings.containsKey(var)) {
                unbound.add(var);
            }
        }
        return unbound.toArray(new QName[0]);
    }

    public XQSequenceType getStaticResultType() throws XQException {
        this.checkOpen();
        return OXQUtils.makeOXQSequenceType(this.query.getStaticResultType());
    }

    public XQSequenceType getStaticVariableType(QName var) throws XQException {
        this.checkOpen();
        if (var == null) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0641"));
        } else {
            return OXQUtils.makeOXQSequenceType(this.declaredType(var));
        }
    }

    public XQStaticContext getStaticContext() throws XQException {
        this.checkOpen();
        return this.sc;
    }

    /**
     * Prints the plan of the compiled query to System.out.
     */
    public void printPlan() throws XQException {
        this.checkOpen();
        System.out.println(this.query.getPlan());
        System.out.flush();
    }

    /**
     * Prints the static type of the query's result to System.out.
     */
    public void printStaticTypeInfo() throws XQException {
        this.checkOpen();
        System.out.println(this.query.getStaticResultType());
        System.out.flush();
    }
}

/*
 * Stand-in for the engine's compile-and-run entry, handing the work on to Saxon-HE: a query
 * compiled with the settings of a QueryState and CompState, run against a QueryState.
 */
package oracle.xquery.exec;

import java.io.Reader;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xquery.XQException;
import oracle.xquery.comp.CompState;

public class PreparedQuery {

    /**
     * Compiles the query text (XQueryX text when xqueryx) with the static context of qs and the
     * options of cs. A failure is an XQException "XXXX0000: ..." whose parent is the engine's own.
     */
    public static PreparedQuery compile(Reader query, QueryState qs, CompState cs, boolean xqueryx)
        throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Names of the external variables the query declares, in declaration order. */
    public QName[] getExternalVariables() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** Declared type of an external variable (item()* when none is declared); null when the query
     *  declares no such external variable. */
    public OXMLSequenceType getExternalVariableType(QName name) {
        throw new UnsupportedOperationException("not implemented");
    }

    /** The static type of the query's result. */
    public OXMLSequenceType getStaticResultType() {
        throw new UnsupportedOperationException("not implemented");
    }

    /** A text of the compiled query's plan. */
    public String getPlan() {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * Runs the query: the context item from qs (if set), the external variables from values, the
     * implicit timezone if not null. Node results are oracle.xml.parser.v2 nodes; a node that came
     * in stays the same node object.
     */
    public OXMLSequence execute(QueryState qs, Map<QName, OXMLSequence> values, TimeZone implicitTimeZone)
        throws XQException {
        throw new UnsupportedOperationException("not implemented");
    }
}

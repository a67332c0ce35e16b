package oracle.xquery.xqj;

import java.io.InputStream;
import java.io.Reader;
import java.util.HashMap;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQDynamicContext;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xquery.exec.PreparedQuery;
import oracle.xquery.exec.QueryState;

import org.w3c.dom.Node;

/**
 * The dynamic context shared by OXQExpression and OXQPreparedExpression: the values bound to
 * external variables, the context item and the implicit timezone, and the run of a compiled query
 * with them. Every bound value is built by the connection's own item creators, so a value and its
 * type are checked as createItemFromX checks them.
 */
abstract class OXQDynamicContext implements XQDynamicContext {

    OXQConnection conn;
    OXQStaticContext sc;
    boolean closed = false;
    HashMap<QName, OXMLSequence> bindings = new HashMap<QName, OXMLSequence>();
    OXQItem contextItem = null;
    TimeZone implicitTimeZone = null;
    /**
     * The result of the last run. The next run and close close it.
     */
    OXQSequence result = null;

    OXQDynamicContext(OXQConnection conn, XQStaticContext sc) {
        this.conn = conn;
        this.sc = (OXQStaticContext) sc;
    }

    /**
     * Checks a value bound to var where the declared type is known at binding time.
     */
    abstract void checkBinding(QName var, OXMLSequence value) throws XQException;

    /**
     * A closed connection closes its expressions too.
     */
    public boolean isClosed() {
        return this.closed || this.conn.isClosed();
    }

    void checkOpen() throws XQException {
        if (this.closed) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0693"));
        } else if (this.conn.isClosed()) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0617"));
        }
    }

    /**
     * A query of either expression class runs to its end inside executeQuery, so there is
     * nothing left to cancel.
     */
    public void cancel() throws XQException {
        this.checkOpen();
    }

    private void checkBind(QName var) throws XQException {
        this.checkOpen();
        if (var == null) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0641"));
        }
    }

    /**
     * Binds one item: to the context item after the check against the static context item type
     * (XQJ-0640), otherwise to the variable as a sequence of that item.
     */
    private void bind(QName var, XQItem item) throws XQException {
        OXQItem oxqItem = (OXQItem) item;
        if (XQConstants.CONTEXT_ITEM.equals(var)) {
            OXQUtils.contextItemTypeCheck(oxqItem.getOXMLItem(), this.sc.getContextItemStaticType(), this.conn);
            this.contextItem = oxqItem;
        } else {
            OXMLSequence value = OXMLSequenceLocalFactory.getInstance().getOXMLSequence();
            value.appendItem(oxqItem.getOXMLItem());
            this.checkBinding(var, value);
            this.bindings.put(var, value);
        }
    }

    /**
     * Each item must be of the item type declared and their number within its occurrence, else
     * XQJ-0695 with the variable's name.
     */
    static void checkType(QName var, OXMLSequence value, OXMLSequenceType declared) throws XQException {
        int occ = declared.getOccurence();
        int n = value.size();
        boolean ok = n == 0 ? (occ == OXMLSequenceType.OCC_EMPTY || occ == OXMLSequenceType.OCC_ZERO_OR_ONE
                               || occ == OXMLSequenceType.OCC_ZERO_OR_MORE)
                   : n == 1 ? occ != OXMLSequenceType.OCC_EMPTY
                   : (occ == OXMLSequenceType.OCC_ONE_OR_MORE || occ == OXMLSequenceType.OCC_ZERO_OR_MORE);
        for (int i = 0; ok && i < n; i++) {
            ok = value.getItem(i).getItemType().isOfType(declared);
        }
        if (!ok) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0695") + " " + var);
        }
    }

    /**
     * Runs a compiled query with this context: every external variable it declares must be bound
     * (XQJ-0696) to a value of its type. The previous result is closed first; the new one scrolls
     * as the static context says and is closed with the connection.
     */
    XQResultSequence run(PreparedQuery query) throws XQException {
        HashMap<QName, OXMLSequence> values = new HashMap<QName, OXMLSequence>();
        for (QName var : query.getExternalVariables()) {
            OXMLSequence value = this.bindings.get(var);
            if (value == null) {
                throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0696") + " " + var);
            }
            checkType(var, value, query.getExternalVariableType(var));
            values.put(var, value);
        }
        QueryState queryState = this.sc.createQueryState();
        OXQUtils.setContextItem(queryState, this.contextItem);
        this.closeResult();
        this.result = new OXQSequence(query.execute(queryState, values, this.implicitTimeZone), this.conn,
                                      this.sc.getScrollability());
        return this.result;
    }

    void closeResult() throws XQException {
        if (this.result != null) {
            this.result.close();
            this.result = null;
        }
    }

    /**
     * Closes the last result and drops the bound values and the context item.
     */
    void release() throws XQException {
        this.closeResult();
        this.bindings.clear();
        this.contextItem = null;
    }

    public void bindAtomicValue(QName var, String value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromAtomicValue(value, type));
    }

    public void bindString(QName var, String value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromString(value, type));
    }

    public void bindDocument(QName var, String value, String baseURI, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromDocument(value, baseURI, type));
    }

    public void bindDocument(QName var, Reader value, String baseURI, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromDocument(value, baseURI, type));
    }

    public void bindDocument(QName var, InputStream value, String baseURI, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromDocument(value, baseURI, type));
    }

    public void bindDocument(QName var, XMLStreamReader value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromDocument(value, type));
    }

    public void bindDocument(QName var, Source value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromDocument(value, type));
    }

    public void bindBoolean(QName var, boolean value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromBoolean(value, type));
    }

    public void bindByte(QName var, byte value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromByte(value, type));
    }

    public void bindShort(QName var, short value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromShort(value, type));
    }

    public void bindInt(QName var, int value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromInt(value, type));
    }

    public void bindLong(QName var, long value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromLong(value, type));
    }

    public void bindFloat(QName var, float value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromFloat(value, type));
    }

    public void bindDouble(QName var, double value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromDouble(value, type));
    }

    public void bindObject(QName var, Object value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromObject(value, type));
    }

    public void bindNode(QName var, Node value, XQItemType type) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItemFromNode(value, type));
    }

    /**
     * createItem refuses a null, foreign or closed item and binds a copy.
     */
    public void bindItem(QName var, XQItem value) throws XQException {
        this.checkBind(var);
        this.bind(var, this.conn.createItem(value));
    }

    /**
     * The sequence is read from its current position on, through createSequence. The context item
     * takes a sequence of exactly one item (XQJ-0698).
     */
    public void bindSequence(QName var, XQSequence value) throws XQException {
        this.checkBind(var);
        OXMLSequence seq = ((OXQSequence) this.conn.createSequence(value)).getOXMLSequence();
        if (!XQConstants.CONTEXT_ITEM.equals(var)) {
            this.checkBinding(var, seq);
            this.bindings.put(var, seq);
        } else if (seq.size() == 1) {
            this.bind(var, new OXQItem(seq.getItem(0)));
        } else {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0698"));
        }
    }

    /**
     * Without a timezone set, the default timezone of the JVM is the implicit one.
     */
    public TimeZone getImplicitTimeZone() throws XQException {
        this.checkOpen();
        return this.implicitTimeZone == null ? TimeZone.getDefault() : this.implicitTimeZone;
    }

    public void setImplicitTimeZone(TimeZone implicitTimeZone) throws XQException {
        this.checkOpen();
        this.implicitTimeZone = implicitTimeZone;
    }
}

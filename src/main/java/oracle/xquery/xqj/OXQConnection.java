/*
 * Implements an XQJ connection that holds a static context, a closed flag and metadata, and turns
 * query text into expression and prepared-expression objects. Every prepare method ends in an
 * OXQPreparedExpression built from an InputSource, the connection, a static context and a flag
 * that is true for XQueryX input and false for XQuery text. The String overloads wrap the text in
 * a StringReader and call the Reader overloads. The static context given to a new expression is a
 * clone, either of the connection's own context or of the caller's, so the expression never holds
 * either original object. After close, the methods that create expressions or read or change state
 * throw XQJ-0617.
 */
package oracle.xquery.xqj;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQMetaData;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQStaticContext;

import oracle.xquery.XQMesg;
import oracle.xquery.parser.XPath;
import oracle.xquery.parser.XQXGen;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

public class OXQConnection extends OXQDataFactory implements XQConnection {

    /**
     * The connection's own static context. Callers never receive it directly, only clones from
     * getStaticContext, and setStaticContext replaces it with a clone of its argument.
     */
    XQStaticContext xqStaticContext; 
    /**
     * Set by close and never reset afterwards, so a closed connection stays closed.
     */
    boolean closed = false;
    int xqoption;
    /**
     * Stays null with the no-argument constructor; init passes it to the first OXQStaticContext.
     */
    OXQProprietaryMetaData propMetaData = null;
    /**
     * Created once per connection with a reference back to it; getMetaData returns this same
     * object on every call.
     */
    XQMetaData meta = new OXQMetaData(this);

    OXQConnection() {
        this.init();
    }

    OXQConnection(OXQProprietaryMetaData propMetaData) {
        this.propMetaData = propMetaData;
        this.init();
    }

    /**
     * Only sets the flag. It does not touch expressions already created, and a second call changes
     * nothing.
     */
    public void close() throws XQException {
        if (!this.isClosed()) {
            this.closed = true;
        }

    }

    /**
     * Throws XQJ-0659 whether or not the connection is closed.
     */
    public void commit() throws XQException {
        throw new OXQException(msg.getMessage0("XQJ-0659"));
    }

    /**
     * Both this method and getAutoCommit throw an unchecked RuntimeException carrying XQJ-0660,
     * which a catch of XQException does not intercept.
     */
    public void setAutoCommit(boolean flag) throws XQException {
        throw new RuntimeException(msg.getMessage0("XQJ-0660"));
    }

    public boolean getAutoCommit() throws XQException {
        throw new RuntimeException(msg.getMessage0("XQJ-0660"));
    }

    public XQExpression createExpression() throws XQException {
        if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            // getStaticContext checks the closed flag again and clones the connection's context,
            // so each expression owns a separate context object.
            return new OXQExpression(this, this.getStaticContext());
        }
    }

    /**
     * Checks run in order: closed (XQJ-0617), null context (XQJ-0653), then a context of another
     * implementation (XQJ-0661), because the clone below needs the OXQStaticContext cast.
     */
    public XQExpression createExpression(XQStaticContext xsc) throws XQException {
        if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else if (xsc == null) {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        } else if (!(xsc instanceof OXQStaticContext)) {
            throw new OXQException(msg.getMessage0("XQJ-0661"));
        } else {
            OXQStaticContext lxsc;
            try {
                // Any failure during clone, checked or unchecked, surfaces as an OXQException
                // carrying only the original message.
                lxsc = (OXQStaticContext) ((OXQStaticContext) xsc).clone();
            } catch (Exception e) {
                throw new OXQException(e.getMessage());
            }

            return new OXQExpression(this, lxsc);
        }
    }

    public XQMetaData getMetaData() throws XQException {
        if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            return this.meta;
        }
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Null is tested before the closed flag here, so a null string on a closed connection reports
     * XQJ-0653, not XQJ-0617.
     */
    public XQPreparedExpression prepareExpression(String exp) throws XQException {
        if (exp == null) {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        } else if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            return this.prepareExpression(new StringReader(exp));
        }
    }

    /**
     * Same checks as the method above, but the Reader overload it calls passes true, so the text
     * is parsed as XQueryX.
     */
    public XQPreparedExpression prepareExpressionXQueryX(String exp) throws XQException {
        if (exp == null) {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        } else if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            return this.prepareExpressionXQueryX(new StringReader(exp));
        }
    }

    /**
     * A null query or a null context throws XQJ-0653 before the closed check. The context type is
     * checked only in the Reader overload, which reports XQJ-0654, a different code from the
     * XQJ-0661 used by createExpression.
     */
    public XQPreparedExpression prepareExpression(String exp, XQStaticContext xqsc) throws XQException {
        if (exp != null && xqsc != null) {
            if (this.isClosed()) {
                throw new OXQException(msg.getMessage0("XQJ-0617"));
            } else {
                return this.prepareExpression(new StringReader(exp), xqsc);
            }
        } else {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        }
    }

    public XQPreparedExpression prepareExpressionXQueryX(String exp, XQStaticContext xqsc) throws XQException {
        if (exp != null && xqsc != null) {
            if (this.isClosed()) {
                throw new OXQException(msg.getMessage0("XQJ-0617"));
            } else {
                return this.prepareExpressionXQueryX(new StringReader(exp), xqsc);
            }
        } else {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        }
    }

    /**
     * The InputSource wraps the reader directly. The flag false marks the input as XQuery text,
     * and the context is a clone of the connection's.
     */
    public XQPreparedExpression prepareExpression(Reader exp) throws XQException {
        if (exp == null) {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        } else if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            return new OXQPreparedExpression(new InputSource(exp), this, this.getStaticContext(), false);
        }
    }

    public XQPreparedExpression prepareExpressionXQueryX(Reader exp) throws XQException {
        if (exp == null) {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        } else if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            return new OXQPreparedExpression(new InputSource(exp), this, this.getStaticContext(), true);
        }
    }

    /**
     * Same clone step as createExpression(XQStaticContext), but a context of another
     * implementation is reported as XQJ-0654 instead of XQJ-0661.
     */
    public XQPreparedExpression prepareExpression(Reader exp, XQStaticContext xqsc) throws XQException {
        if (exp != null && xqsc != null) {
            if (this.isClosed()) {
                throw new OXQException(msg.getMessage0("XQJ-0617"));
            } else if (!(xqsc instanceof OXQStaticContext)) {
                throw new OXQException(msg.getMessage0("XQJ-0654"));
            } else {
                OXQStaticContext lxqsc;
                try {
                    lxqsc = (OXQStaticContext) ((OXQStaticContext) xqsc).clone();
                } catch (Exception e) {
                    throw new OXQException(e.getMessage());
                }

                return new OXQPreparedExpression(new InputSource(exp), this, lxqsc, false);
            }
        } else {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        }
    }

    public XQPreparedExpression prepareExpressionXQueryX(Reader exp, XQStaticContext xqsc) throws XQException {
        if (exp != null && xqsc != null) {
            if (this.isClosed()) {
                throw new OXQException(msg.getMessage0("XQJ-0617"));
            } else if (!(xqsc instanceof OXQStaticContext)) {
                throw new OXQException(msg.getMessage0("XQJ-0654"));
            } else {
                OXQStaticContext lxqsc;
                try {
                    lxqsc = (OXQStaticContext) ((OXQStaticContext) xqsc).clone();
                } catch (Exception e) {
                    throw new OXQException(e.getMessage());
                }

                return new OXQPreparedExpression(new InputSource(exp), this, lxqsc, true);
            }
        } else {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        }
    }

    /**
     * Byte-stream form: the InputSource is given the stream with no encoding set, so decoding is
     * left to whatever reads the InputSource.
     */
    public XQPreparedExpression prepareExpression(InputStream exp) throws XQException {
        if (exp == null) {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        } else if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            return new OXQPreparedExpression(new InputSource(exp), this, this.getStaticContext(), false);
        }
    }

    public XQPreparedExpression prepareExpressionXQueryX(InputStream exp) throws XQException {
        if (exp == null) {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        } else if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            return new OXQPreparedExpression(new InputSource(exp), this, this.getStaticContext(), true);
        }
    }

    /**
     * Mirrors the Reader overload that takes a context, including the XQJ-0654 type check and the
     * clone.
     */
    public XQPreparedExpression prepareExpression(InputStream exp, XQStaticContext xqsc) throws XQException {
        if (exp != null && xqsc != null) {
            if (this.isClosed()) {
                throw new OXQException(msg.getMessage0("XQJ-0617"));
            } else if (!(xqsc instanceof OXQStaticContext)) {
                throw new OXQException(msg.getMessage0("XQJ-0654"));
            } else {
                OXQStaticContext lxqsc;
                try {
                    lxqsc = (OXQStaticContext) ((OXQStaticContext) xqsc).clone();
                } catch (Exception e) {
                    throw new OXQException(e.getMessage());
                }

                return new OXQPreparedExpression(new InputSource(exp), this, lxqsc, false);
            }
        } else {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        }
    }

    public XQPreparedExpression prepareExpressionXQueryX(InputStream exp, XQStaticContext xqsc) throws XQException {
        if (exp != null && xqsc != null) {
            if (this.isClosed()) {
                throw new OXQException(msg.getMessage0("XQJ-0617"));
            } else if (!(xqsc instanceof OXQStaticContext)) {
                throw new OXQException(msg.getMessage0("XQJ-0654"));
            } else {
                OXQStaticContext lxqsc;
                try {
                    lxqsc = (OXQStaticContext) ((OXQStaticContext) xqsc).clone();
                } catch (Exception e) {
                    throw new OXQException(e.getMessage());
                }

                return new OXQPreparedExpression(new InputSource(exp), this, lxqsc, true);
            }
        } else {
            throw new OXQException(msg.getMessage0("XQJ-0653"));
        }
    }

    /**
     * Writes the XQueryX form of xqExp to writer as SAX events. When outputXMLVersion10 is true,
     * the static flag is raised for this call only, and the finally block lowers it again even on
     * failure. Any exception, including the one from a null xqExp reaching StringReader, becomes
     * XQJ-0737 and the cause's message is dropped. The closed flag is not checked.
     */
    public void getXQueryXRepresentation(String xqExp, ContentHandler writer, boolean outputXMLVersion10) throws XQException {
        // XPath.newXQueryXGrammar is static, so its setting is shared by every connection and
        // thread: one generation at a time holds it.
        synchronized (XPath.class) {
            try {
                if (outputXMLVersion10) {
                    XPath.newXQueryXGrammar = true;
                }

                XQXGen xqxGen = new XQXGen(writer, getMesg());
                XPath.generateXQX(new StringReader(xqExp), xqxGen);
            } catch (Exception e) {
                throw new OXQException(msg.getMessage0("XQJ-0737"));
            } finally {
                XPath.newXQueryXGrammar = false;
            }
        }
    }

    /**
     * Returns a new clone on each call, so a caller gets a separate object. To change the
     * connection's context, the caller must pass a context back through setStaticContext.
     */
    public XQStaticContext getStaticContext() throws XQException {
        if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else {
            try {
                return (OXQStaticContext) ((OXQStaticContext) this.xqStaticContext).clone();
            } catch (Exception e) {
                throw new OXQException(e.getMessage());
            }
        }
    }

    /**
     * A null argument fails the instanceof test and reports XQJ-0661. Both steps below sit in one
     * try, so if createQueryState fails, xqStaticContext has already been replaced while qryState
     * has not.
     */
    public void setStaticContext(XQStaticContext xqsc) throws XQException {
        if (this.isClosed()) {
            throw new OXQException(msg.getMessage0("XQJ-0617"));
        } else if (!(xqsc instanceof OXQStaticContext)) {
            throw new OXQException(msg.getMessage0("XQJ-0661"));
        } else {
            try {
                this.xqStaticContext = (OXQStaticContext) ((OXQStaticContext) xqsc).clone();
                // Rebuilds the inherited qryState from the new context, so the query state matches
                // the context that was just installed.
                this.qryState = ((OXQStaticContext) this.xqStaticContext).createQueryState();
            } catch (Exception e) {
                throw new OXQException(e.getMessage());
            }
        }
    }

    public void rollback() throws XQException {
        throw new OXQException(msg.getMessage0("XQJ-0662"));
    }

    /**
     * Static access to the inherited msg field. OXQDataSource uses it to build its error messages
     * without holding a connection.
     */
    public static XQMesg getMesg() {
        return msg;
    }

    /**
     * Run by both constructors. It builds the first static context from msg, the current qryState
     * and propMetaData, so the second constructor assigns propMetaData before calling it. It also
     * clears the log writer.
     */
    private void init() {
        this.xqStaticContext = new OXQStaticContext(msg, this.qryState, this.propMetaData);
        this.closed = false;
        this.xqoption = 0;
        this.logWriter = null;
    }

    /**
     * Prints the error and usage text to standard output, then terminates the JVM with exit status
     * 1, so it never returns.
     */
    private static void printError(String errMesg) {
        System.out.println(" Oracle's XQuery implementation  ");
        System.out.println(" ------------------------------- ");
        System.out.println(" XQuery-Error:" + errMesg);
        System.out.println("  ");
        System.out.println(" Call with ");
        System.out.println(" java oracle.xquery.OXQConnection ");
        System.out.println("  [-xqfile <filename>]   -- the xquery file name ");
        System.out.println("  [-baseurl <url>]       -- base url to use for file ");
        System.out.println("  [-debug ]   -- print out debugging information ");
        System.exit(1);
    }

    /**
     * Both log writer accessors throw an unchecked RuntimeException with XQJ-0617 when the
     * connection is closed, since their signatures declare no XQException.
     */
    public void setLogWriter(PrintWriter out) {
        if (this.isClosed()) {
            throw new RuntimeException(msg.getMessage0("XQJ-0617"));
        } else {
            this.logWriter = out;
        }
    }

    public PrintWriter getLogWriter() {
        if (this.isClosed()) {
            throw new RuntimeException(msg.getMessage0("XQJ-0617"));
        } else {
            return this.logWriter;
        }
    }
}

/*
 * Stand-in for the XQuery engine's error class: an error raised while compiling or running a
 * query. Its message starts with the W3C error code and a colon ("XPST0003: ..."); the parent
 * exception is the engine's own failure.
 */
package oracle.xquery;

public class XQException extends javax.xml.xquery.XQException {

    private final Exception parent;

    public XQException(String message, String code, Exception parent) {
        super(message, code);
        this.parent = parent;
        if (parent != null)
            initCause(parent);
    }

    public Exception getParentException() {
        return parent;
    }
}

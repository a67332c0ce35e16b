/*
 * XQException subclass whose Exception constructor uses the class name when the message is null.
 */
package oracle.xquery.xqj;

import javax.xml.xquery.XQException;

public class OXQException extends XQException {

    public OXQException(String reason) {
        super(reason);
    }

    public OXQException(Exception ex) {
        super(ex.getMessage() == null ? ex.getClass().getName() : ex.getMessage());
    }
}

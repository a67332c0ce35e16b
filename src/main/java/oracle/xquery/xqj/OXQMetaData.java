/*
 * Answers XQJ's capability questions for one connection with fixed values: each method first runs
 * checkOpen against the connection and then returns a constant or a literal, so no answer can
 * change while the connection stays open.
 */
package oracle.xquery.xqj;

import java.util.Collections;
import java.util.Set;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQMetaData;

/**
 * What this driver supports, for one connection. Every call on a closed connection fails with
 * XQJ-0617.
 */
public class OXQMetaData implements XQMetaData {

    /**
     * getProductVersion returns this string, but getProductMajorVersion and getProductMinorVersion
     * return 1 and 0 as literals, so changing the version means changing all three together.
     */
    static final String PRODUCT_NAME = "XQJ driver";
    static final String PRODUCT_VERSION = "1.0";

    /**
     * Held only so that checkOpen can ask isClosed; no other state is read from the connection.
     */
    OXQConnection conn;

    OXQMetaData(OXQConnection conn) {
        this.conn = conn;
    }

    /**
     * The metadata has no closed flag of its own, so it works for exactly as long as its
     * connection is open.
     */
    private void checkOpen() throws XQException {
        if (this.conn.isClosed()) {
            throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0617"));
        }
    }

    public int getProductMajorVersion() throws XQException {
        this.checkOpen();
        return 1;
    }

    public int getProductMinorVersion() throws XQException {
        this.checkOpen();
        return 0;
    }

    public String getProductName() throws XQException {
        this.checkOpen();
        return PRODUCT_NAME;
    }

    public String getProductVersion() throws XQException {
        this.checkOpen();
        return PRODUCT_VERSION;
    }

    public int getXQJMajorVersion() throws XQException {
        this.checkOpen();
        return 1;
    }

    public int getXQJMinorVersion() throws XQException {
        this.checkOpen();
        return 0;
    }

    /**
     * This string must agree with the 1 and 0 that getXQJMajorVersion and getXQJMinorVersion
     * return as literals.
     */
    public String getXQJVersion() throws XQException {
        this.checkOpen();
        return "1.0";
    }

    /**
     * Nothing is written back: there are no transactions.
     */
    public boolean isReadOnly() throws XQException {
        this.checkOpen();
        return true;
    }

    /**
     * XQueryX input is not supported.
     */
    public boolean isXQueryXSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    public boolean isTransactionSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    public boolean isStaticTypingFeatureSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    public boolean isSchemaImportFeatureSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    public boolean isSchemaValidationFeatureSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    public boolean isFullAxisFeatureSupported() throws XQException {
        this.checkOpen();
        return true;
    }

    public boolean isModuleFeatureSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    /**
     * Items serialize through OXQUtils.serializationHelper, which OXQItem.writeItem and
     * getItemAsString call.
     */
    public boolean isSerializationFeatureSupported() throws XQException {
        this.checkOpen();
        return true;
    }

    public boolean isStaticTypingExtensionsSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    /**
     * Connections take no user.
     */
    public String getUserName() throws XQException {
        this.checkOpen();
        return null;
    }

    /**
     * 0: no limit is known.
     */
    public int getMaxExpressionLength() throws XQException {
        this.checkOpen();
        return 0;
    }

    /**
     * As with getMaxExpressionLength, 0 means no limit is known.
     */
    public int getMaxUserNameLength() throws XQException {
        this.checkOpen();
        return 0;
    }

    public boolean wasCreatedFromJDBCConnection() throws XQException {
        this.checkOpen();
        return false;
    }

    /**
     * User-defined types are refused throughout (XQJ-0648).
     */
    public boolean isUserDefinedXMLSchemaTypeSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    /**
     * Query text from a byte stream is always read as UTF-8, whatever its encoding declaration
     * says.
     */
    public boolean isXQueryEncodingDeclSupported() throws XQException {
        this.checkOpen();
        return false;
    }

    public Set getSupportedXQueryEncodings() throws XQException {
        this.checkOpen();
        // Collections.singleton gives an immutable one-element set, so callers cannot alter what
        // is reported.
        return Collections.singleton("UTF-8");
    }

    public boolean isXQueryEncodingSupported(String encoding) throws XQException {
        this.checkOpen();
        // Case is ignored, so "utf-8" gives true while "UTF8" gives false; a null encoding gives
        // false rather than an exception, since equalsIgnoreCase returns false for null.
        return "UTF-8".equalsIgnoreCase(encoding);
    }
}

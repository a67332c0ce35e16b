/*
 * Creates OXQConnection objects that share one OXQProprietaryMetaData instance and exposes that
 * instance's resolvers and tables to the package. The no-argument constructor creates a new
 * metadata object, and the other constructor uses the caller's. JDBC connections, properties and
 * the login timeout are refused or ignored.
 */
package oracle.xquery.xqj;

import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDataSource;
import javax.xml.xquery.XQException;

import org.xml.sax.EntityResolver;

public class OXQDataSource implements XQDataSource {

    /**
     * Returned by getLoginTimeout but never changed, because setLoginTimeout ignores its argument;
     * it stays 0.
     */
    int timeout = 0;
    /**
     * Kept only for getLogWriter. Connections from getConnection do not receive it; each starts
     * with a null writer set by OXQConnection.init.
     */
    PrintWriter logWriter = null;
    OXQProprietaryMetaData propMetaData = null;

    public OXQDataSource() {
        this.propMetaData = new OXQProprietaryMetaData();
    }

    public OXQDataSource(OXQProprietaryMetaData propMetaData) {
        this.propMetaData = propMetaData;
    }

    public XQConnection getConnection() throws XQException {
        return new OXQConnection(this.propMetaData);
    }

    /**
     * Creating a connection over an existing JDBC connection is refused with XQJ-0690.
     */
    public XQConnection getConnection(Connection con) throws XQException {
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0690"));
    }

    /**
     * The user name and password are ignored; the result is the same as getConnection().
     */
    public XQConnection getConnection(String user, String pass) throws XQException {
        return this.getConnection();
    }

    public synchronized int getLoginTimeout() throws XQException {
        return this.timeout;
    }

    public synchronized PrintWriter getLogWriter() throws XQException {
        return this.logWriter;
    }

    /**
     * Empty, consistent with setProperty and getProperty, which reject any name with XQJ-0691.
     */
    public String[] getSupportedPropertyNames() {
        return new String[0];
    }

    public void setProperty(String attrName, String val) throws XQException {
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0691"));
    }

    public String getProperty(String attrName) throws XQException {
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0691"));
    }

    /**
     * Null throws XQJ-0654, an empty set is a no-op, and any entry at all throws XQJ-0692.
     */
    public void setProperties(Properties props) throws XQException {
        if (props == null) {
            throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0654"));
        } else if (props.isEmpty()) {
            return;
        } else {
            throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0692"));
        }
    }

    public synchronized void setLoginTimeout(int seconds) throws XQException {
        // The login timeout is ignored.
    }

    public synchronized void setLogWriter(PrintWriter out) throws XQException {
        this.logWriter = out;
    }

    /**
     * This getter and the package getters below read straight from propMetaData, the same instance
     * given to each connection this source created.
     */
    public Connection getDefaultJDBCConnection() {
        return this.propMetaData.getDefaultJDBCConnection();
    }

    Hashtable getConnectionTable() {
        return this.propMetaData.getConnectionTable();
    }

    Vector getNSResolvers() {
        return this.propMetaData.getNSResolvers();
    }

    Hashtable getFunctionLibraryTable() {
        return this.propMetaData.getFunctionLibraryTable();
    }

    EntityResolver getModuleResolver() {
        return this.propMetaData.getModuleResolver();
    }

    Hashtable getModulesTable() {
        return this.propMetaData.getModulesTable();
    }

    EntityResolver getDocResolver() {
        return this.propMetaData.getDocResolver();
    }
}

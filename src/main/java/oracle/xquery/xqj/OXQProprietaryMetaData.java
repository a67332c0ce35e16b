package oracle.xquery.xqj;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.EntityResolver;

import oracle.xquery.XQPageManagerPool;
import oracle.xquery.XQueryContextHandler;

/**
 * Settings beyond XQJ that a data source shares with all its connections: the database
 * connections (the default one and those by name), the tables and resolvers the compiler is
 * given, the lazy-DOM page manager pool and one query context handler. No module or document
 * resolver is ever set, so both are null.
 */
public class OXQProprietaryMetaData {

    Connection defaultJDBCConnection = null;
    Hashtable connectionTable = new Hashtable();
    Vector nsResolvers = new Vector();
    Hashtable functionLibraryTable = new Hashtable();
    Hashtable modulesTable = new Hashtable();
    XQPageManagerPool pageManagerPool = null;
    XQueryContextHandler handler = new XQueryContextHandler();

    public OXQProprietaryMetaData() {
    }

    public Connection getDefaultJDBCConnection() {
        return this.defaultJDBCConnection;
    }

    public void setDefaultJDBCConnection(Connection conn) {
        this.defaultJDBCConnection = conn;
    }

    public Hashtable getConnectionTable() {
        return this.connectionTable;
    }

    /**
     * Names a database connection; a name given again replaces the earlier one.
     */
    public void setConnectionDesc(String name, Connection conn) {
        this.connectionTable.put(name, conn);
    }

    public Vector getNSResolvers() {
        return this.nsResolvers;
    }

    public Hashtable getFunctionLibraryTable() {
        return this.functionLibraryTable;
    }

    public EntityResolver getModuleResolver() {
        return null;
    }

    public Hashtable getModulesTable() {
        return this.modulesTable;
    }

    public EntityResolver getDocResolver() {
        return null;
    }

    public XQPageManagerPool getPageManagerPool() {
        return this.pageManagerPool;
    }

    public void setPageManagerPool(XQPageManagerPool pageManagerPool) {
        this.pageManagerPool = pageManagerPool;
    }

    /**
     * The same handler for every query of every connection of this metadata.
     */
    public XQueryContextHandler getHandler() {
        return this.handler;
    }
}

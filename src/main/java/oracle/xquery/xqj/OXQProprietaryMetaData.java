package oracle.xquery.xqj;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.EntityResolver;

import oracle.xquery.XQPageManagerPool;
import oracle.xquery.XQueryContextHandler;

public class OXQProprietaryMetaData {
    public Connection getDefaultJDBCConnection() { throw new UnsupportedOperationException("not implemented"); }
    public void setDefaultJDBCConnection(Connection conn) { throw new UnsupportedOperationException("not implemented"); }
    public Hashtable getConnectionTable() { throw new UnsupportedOperationException("not implemented"); }
    public void setConnectionDesc(String name, Connection conn) { throw new UnsupportedOperationException("not implemented"); }
    public Vector getNSResolvers() { throw new UnsupportedOperationException("not implemented"); }
    public Hashtable getFunctionLibraryTable() { throw new UnsupportedOperationException("not implemented"); }
    public EntityResolver getModuleResolver() { throw new UnsupportedOperationException("not implemented"); }
    public Hashtable getModulesTable() { throw new UnsupportedOperationException("not implemented"); }
    public EntityResolver getDocResolver() { throw new UnsupportedOperationException("not implemented"); }
    public XQPageManagerPool getPageManagerPool() { throw new UnsupportedOperationException("not implemented"); }
    public void setPageManagerPool(XQPageManagerPool pool) { throw new UnsupportedOperationException("not implemented"); }
    public XQueryContextHandler getHandler() { throw new UnsupportedOperationException("not implemented"); }
}

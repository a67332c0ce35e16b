/*
 * Stand-in for the engine's query state: the static context settings a query is compiled with,
 * the context item it runs against, and the factory of its items and sequences. A new state
 * holds XQJ's default static context.
 */
package oracle.xquery.exec;

import java.util.HashMap;

import org.xml.sax.EntityResolver;

import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xquery.XQMesg;
import oracle.xquery.XQPageManagerPool;
import oracle.xquery.XQueryContextHandler;

/**
 * Holds the settings that PreparedQuery.compile reads: the prefix map, default element and
 * function namespaces, collation, construction mode, empty order, boundary space, namespace modes
 * and base URI. PreparedQuery.execute reads the context item and the clone flag, and uses
 * createItem and createSequence to build results. The ordering flag, lazy-DOM flag, page manager
 * pool, document resolver, message, external object and context handler setters only store their
 * values for the shown code.
 */
public class QueryState {

    public static final String FUNCTIONS_NS = "http://www.w3.org/2005/xpath-functions";
    public static final String CODEPOINT_COLLATION =
        "http://www.w3.org/2005/xpath-functions/collation/codepoint";

    private XQMesg mesg;
    private XQueryContextHandler contextHandler;
    private HashMap namespaces = new HashMap();
    private String defaultElemNS;
    private String defaultFuncNS = FUNCTIONS_NS;
    private String defaultCollation = CODEPOINT_COLLATION;
    private int constructionMode = 0;         // 0 preserve, 2 strip
    private boolean ignoreOrdering = false;   // false ordered
    private int defaultEmptySeqOrder = 0;     // 0 empty greatest, 1 empty least
    private boolean whiteSpacePreserve = false; // boundary-space strip
    private int preserveNamespacesMode = 1;   // 1 preserve, 0 no-preserve
    private int inheritNamespacesMode = 1;    // 1 inherit, 0 no-inherit
    private String baseURI;
    private boolean lazyDom;
    private boolean cloneDOM;
    private XQPageManagerPool pageManagerPool;
    private EntityResolver docResolver;
    private Object externalObject;
    private OXMLItem contextItem;

    /** The flag asks for a state of a nested query; it changes nothing here. */
    public QueryState(boolean nested) {
        namespaces.put("xml", "http://www.w3.org/XML/1998/namespace");
        namespaces.put("xs", "http://www.w3.org/2001/XMLSchema");
        namespaces.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        namespaces.put("fn", FUNCTIONS_NS);
        namespaces.put("local", "http://www.w3.org/2005/xquery-local-functions");
    }

    public void setMessage(XQMesg mesg) { this.mesg = mesg; }

    public void setXQueryContextHandler(XQueryContextHandler handler) { this.contextHandler = handler; }
    public XQueryContextHandler getContextHandler() { return contextHandler; }

    public HashMap getNamespaces() { return namespaces; }
    public void setNamespacesStack(HashMap namespaces) { this.namespaces = namespaces; }

    public String getDefaultElemNS() { return defaultElemNS; }
    public void pushDefaultElemNS(String uri) { this.defaultElemNS = uri; }

    public String getDefaultFuncNS() { return defaultFuncNS; }
    public void setDefaultFuncNS(String uri) { this.defaultFuncNS = uri; }

    public String getDefaultCollation() { return defaultCollation; }
    public void setDefaultCollation(String uri) { this.defaultCollation = uri; }

    public int getConstructionMode() { return constructionMode; }
    public void setConstructionMode(int mode) { this.constructionMode = mode; }

    public boolean getIgnoreOrdering() { return ignoreOrdering; }
    public void setIgnoreOrdering(boolean ignore) { this.ignoreOrdering = ignore; }

    public int getDefaultEmptySeqOrder() { return defaultEmptySeqOrder; }
    public void setDefaultEmptySeqOrder(int order) { this.defaultEmptySeqOrder = order; }

    public boolean getWhiteSpacePreserve() { return whiteSpacePreserve; }
    public void setWhiteSpacePreserve(boolean preserve) { this.whiteSpacePreserve = preserve; }

    public int getPreserveNamespacesMode() { return preserveNamespacesMode; }
    public void setPreserveNamespacesMode(int mode) { this.preserveNamespacesMode = mode; }

    public int getInheritNamespacesMode() { return inheritNamespacesMode; }
    public void setInheritNamespacesMode(int mode) { this.inheritNamespacesMode = mode; }

    public String getBaseURI() { return baseURI; }
    public void setBaseURI(String uri) { this.baseURI = uri; }

    public void setLazyDom(boolean lazyDom) { this.lazyDom = lazyDom; }

    public boolean getCloneDOM() { return cloneDOM; }
    public void setCloneDOM(boolean cloneDOM) { this.cloneDOM = cloneDOM; }

    public void setPageManagerPool(XQPageManagerPool pool) { this.pageManagerPool = pool; }

    public void setDocResolver(EntityResolver resolver) { this.docResolver = resolver; }

    public void attachExternalObject(Object object) { this.externalObject = object; }

    public OXMLItem getContextItem() { return contextItem; }
    public void setContextItem(OXMLItem item) { this.contextItem = item; }

    public OXMLItem createItem() { return new OXQueryItem(); }

    public OXMLSequence createSequence() { return new OXQuerySequence(true); }
}

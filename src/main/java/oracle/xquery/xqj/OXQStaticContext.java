/*
 * Holds the XQJ static context settings for one query and converts them to and from the engine's
 * QueryState. The constructor reads a QueryState and turns its settings into XQConstants codes.
 * The validated setters then change those codes, and createQueryState turns them back into a new
 * QueryState. getCompState builds compile-time state from the proprietary metadata, the XQueryX
 * writers and the option bits. Proprietary options share one bit field, xqoption, which is changed
 * only by OR and AND-NOT, so a set bit stays set until it is cleared.
 */
package oracle.xquery.xqj;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQStaticContext;

import oracle.xquery.XQMesg;
import oracle.xquery.XQueryContextHandler;
import oracle.xquery.comp.CompState;
import oracle.xquery.exec.QueryState;

public class OXQStaticContext implements XQStaticContext, Cloneable
{
  /**
   * Holdability, scrollability, language type and binding mode are not read from the QueryState.
   * They start at these defaults and change only through their setters, and createQueryState does
   * not pass them on.
   */
  int holdability = XQConstants.HOLDTYPE_HOLD_CURSORS_OVER_COMMIT;
  int scrollability = XQConstants.SCROLLTYPE_FORWARD_ONLY;
  int langTypeAndVersion = XQConstants.LANGTYPE_XQUERY;
  int bindingMode = XQConstants.BINDING_MODE_IMMEDIATE;
  /**
   * Null means no static type is set for the context item; setContextItemStaticType accepts null
   * to clear it.
   */
  XQItemType contextItemStaticType = null;

  /**
   * Supplies the text for every error raised here except in setContextItemStaticType, which takes
   * its message from OXQConnection.
   */
  XQMesg msg;

  /**
   * Maps each prefix to its URI. getNamespaceURI and declareNamespace intern the prefix before
   * lookup or storage. The map is a raw HashMap, so values are cast to String when read.
   */
  HashMap namespaces;
  /**
   * After construction these strings and baseURI are never null: the constructor turns null into
   * "" and the setters reject null. An empty string means unset, and createQueryState skips it.
   */
  String defElemTypeNS;
  String defFuncNS;
  String defaultColl;
  /**
   * Each of these holds one of exactly two XQConstants codes, chosen by the constructor and
   * checked again by the setter.
   */
  int constructionMode;
  int orderingMode;
  int defaultOrderForEmptySeq;
  int boundarySpace;
  int namespaceModePreserve;
  int namespaceModeInherit;
  String baseURI;

  XQueryContextHandler xqCtxHandler;

  // proprietary options
  int xqoption;
  /**
   * Each flag is a distinct power of two, so flags combine with OR. For example, ENABLE_LAZY_DOM |
   * CLONE_DOM is 0x60.
   */
  public static final int XQUERY_NORMAL = 0x0;
  public static final int XQUERY_PUSHDOWN = 0x1;
  public static final int XQUERY_UNKNOWN_VARS_AS_EXTERNAL = 0x2;
  public static final int XQUERY_EXTERNAL_FUNCTION_LAX_DECL = 0x4;
  public static final int NO_XPATH_PUSHDOWN = 0x8;
  public static final int NO_STATIC_TYPING = 0x10;
  public static final int ENABLE_LAZY_DOM = 0x20;
  public static final int CLONE_DOM = 0x40;
  public static final int XDB_DIRECT_CONN = 0x80;
  
  /**
   * Provides the page manager pool, handler, document resolver, connection table, resolvers and
   * function library table. createQueryState and getCompState dereference it, so it must be
   * non-null before either runs.
   */
  OXQProprietaryMetaData propMetaData = null;
  /**
   * Both writers stay null until setPrintXQueryx or setStringXQueryx sets them, and getCompState
   * passes them to the CompState as they are.
   */
  PrintWriter xqxOut = null;
  StringWriter xqxStr = null;
  /**
   * Opaque object handed to each QueryState that createQueryState builds.
   */
  Object extObj = null;

  /**
   * Translates the QueryState settings into this object's XQConstants codes, and null strings
   * into "", so every later equals("") check can run without a null test.
   */
  OXQStaticContext(XQMesg msg, QueryState qryState, OXQProprietaryMetaData propMetaData)
  {
    this.msg = msg;
    namespaces = qryState.getNamespaces();
    defElemTypeNS = qryState.getDefaultElemNS();
    if (defElemTypeNS == null)
      defElemTypeNS = "";
    defFuncNS = qryState.getDefaultFuncNS();
    if (defFuncNS == null)
      defFuncNS = "";
    defaultColl = qryState.getDefaultCollation();
    if (defaultColl == null)
      defaultColl = "";
    // A QueryState construction mode of 0 maps to preserve, and any other value maps to strip.
    // createQueryState maps preserve back to 0 and strip back to 2.
    if (qryState.getConstructionMode() == 0)
      constructionMode = XQConstants.CONSTRUCTION_MODE_PRESERVE;
    else
      constructionMode = XQConstants.CONSTRUCTION_MODE_STRIP;
    if (qryState.getIgnoreOrdering())
      orderingMode = XQConstants.ORDERING_MODE_UNORDERED;
    else
      orderingMode = XQConstants.ORDERING_MODE_ORDERED;
    // A value of 0 gives greatest and anything else gives least; createQueryState writes least
    // back as 1.
    if (qryState.getDefaultEmptySeqOrder() == 0)
      defaultOrderForEmptySeq = XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_GREATEST;
    else
      defaultOrderForEmptySeq = XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST;
    if (qryState.getWhiteSpacePreserve())
      boundarySpace = XQConstants.BOUNDARY_SPACE_PRESERVE;
    else
      boundarySpace = XQConstants.BOUNDARY_SPACE_STRIP;
    // A QueryState copy-namespaces value of 0 gives no-preserve or no-inherit, and anything else
    // gives preserve or inherit.
    if (qryState.getPreserveNamespacesMode() == 0)
      namespaceModePreserve = XQConstants.COPY_NAMESPACES_MODE_NO_PRESERVE;
    else
      namespaceModePreserve = XQConstants.COPY_NAMESPACES_MODE_PRESERVE;
    if (qryState.getInheritNamespacesMode() == 0)
      namespaceModeInherit = XQConstants.COPY_NAMESPACES_MODE_NO_INHERIT;
    else
      namespaceModeInherit = XQConstants.COPY_NAMESPACES_MODE_INHERIT;
    baseURI = qryState.getBaseURI();
    if (baseURI == null)
      baseURI = "";
    xqCtxHandler = qryState.getContextHandler();
    // Starts with no proprietary options, so lazy DOM and DOM cloning are off until the setters
    // turn them on.
    xqoption = 0;
    this.propMetaData = propMetaData;
  }

  /**
   * super.clone copies every field shallowly. The namespaces map is then replaced by its own
   * HashMap, so declareNamespace on the copy leaves the original's prefixes unchanged. The
   * handler, metadata, writers and external object stay shared between the two objects.
   */
  public Object clone() throws CloneNotSupportedException
  {
    OXQStaticContext clt = (OXQStaticContext) super.clone();
    clt.namespaces = (HashMap)this.namespaces.clone();
    clt.defElemTypeNS = new String(this.defElemTypeNS);
    clt.defFuncNS = new String(this.defFuncNS);
    clt.defaultColl = new String(this.defaultColl);
    clt.baseURI = new String(this.baseURI);
    clt.propMetaData = this.propMetaData;
    clt.xqoption = this.xqoption;
    return clt;
  }

  /**
   * Builds a new QueryState on each call. Each mode field is mapped with an if/else-if over its
   * two codes, so a field outside those codes would leave the QueryState default in place; the
   * setters prevent that. Empty strings are skipped: a baseURI of "" leaves the QueryState's own
   * base URI untouched.
   */
  public QueryState createQueryState()
  {
    QueryState qryState = new QueryState(false);
    qryState.setMessage(msg);
    if (xqCtxHandler == null)
      new XQueryContextHandler();
    qryState.setXQueryContextHandler(xqCtxHandler);
    qryState.setNamespacesStack(namespaces);
    if (!defElemTypeNS.equals(""))
      qryState.pushDefaultElemNS(defElemTypeNS);
    if (!defFuncNS.equals(""))
      qryState.setDefaultFuncNS(defFuncNS);
    if (!defaultColl.equals(""))
      qryState.setDefaultCollation(defaultColl);
    if (constructionMode == XQConstants.CONSTRUCTION_MODE_PRESERVE)
      qryState.setConstructionMode(0);
    else if (constructionMode == XQConstants.CONSTRUCTION_MODE_STRIP)
      qryState.setConstructionMode(2);
    if (orderingMode == XQConstants.ORDERING_MODE_ORDERED)
      qryState.setIgnoreOrdering(false);
    else if (orderingMode == XQConstants.ORDERING_MODE_UNORDERED)
      qryState.setIgnoreOrdering(true);
    if (defaultOrderForEmptySeq == XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_GREATEST)
      qryState.setDefaultEmptySeqOrder(0);
    else if (defaultOrderForEmptySeq == XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST)
      qryState.setDefaultEmptySeqOrder(1);
    if (boundarySpace == XQConstants.BOUNDARY_SPACE_PRESERVE)
      qryState.setWhiteSpacePreserve(true);
    else if (boundarySpace == XQConstants.BOUNDARY_SPACE_STRIP)
      qryState.setWhiteSpacePreserve(false);
    if (namespaceModePreserve == XQConstants.COPY_NAMESPACES_MODE_PRESERVE)
      qryState.setPreserveNamespacesMode(1);
    else if (namespaceModePreserve == XQConstants.COPY_NAMESPACES_MODE_NO_PRESERVE)
      qryState.setPreserveNamespacesMode(0);
    if (namespaceModeInherit == XQConstants.COPY_NAMESPACES_MODE_INHERIT)
      qryState.setInheritNamespacesMode(1);
    else if (namespaceModeInherit == XQConstants.COPY_NAMESPACES_MODE_NO_INHERIT)
      qryState.setInheritNamespacesMode(0);
    if (!baseURI.equals(""))
      qryState.setBaseURI(baseURI);
    // Only the lazy-DOM and clone-DOM bits of xqoption reach the QueryState. The full bit field
    // reaches the compiler only through getCompState.
    qryState.setLazyDom(getLazyDom());
    qryState.setCloneDOM(getCloneDom());

    // Throws NullPointerException if no metadata was given to the constructor.
    qryState.setPageManagerPool(propMetaData.getPageManagerPool());

    // the handler from the metadata replaces the one set above
    qryState.setXQueryContextHandler(propMetaData.getHandler());
    qryState.setDocResolver(propMetaData.getDocResolver());
    qryState.attachExternalObject(extObj);    
    return qryState;
  }

  /**
   * The prefixes come in HashMap iteration order, which is unspecified. An empty map gives an
   * empty array.
   */
  public String[] getNamespacePrefixes()
  {
    return (String[])namespaces.keySet().toArray(new String[0]);
  }

  /**
   * A null prefix raises OXQException. A prefix with no binding raises a plain XQException with a
   * different message.
   */
  public String getNamespaceURI(String prefix) throws XQException
  {
    if (prefix != null)
    { if (namespaces.containsKey(prefix.intern()))
	return (String)namespaces.get(prefix.intern());
      else
	throw new XQException(msg.getMessage0("XQJ-0679"));
    }
    else
      throw new OXQException(msg.getMessage0("XQJ-0641"));
  }

  /**
   * Both arguments must be non-null. A non-empty uri adds or replaces the binding, so declaring
   * "x" twice keeps only the second uri.
   */
  public void declareNamespace(String prefix, String uri) throws XQException
  {
    if (prefix != null && uri != null)
    { if (uri.equals(""))
	// an empty URI undeclares the prefix
	namespaces.remove(prefix.intern());
      else
	namespaces.put(prefix.intern(), uri);
    }
    else
      throw new OXQException(msg.getMessage0("XQJ-0641"));
  }

  public String getDefaultElementTypeNamespace()
  {
    return defElemTypeNS;
  }

  /**
   * Any non-null string is accepted, including "". An empty string makes createQueryState skip
   * pushing a default element namespace.
   */
  public void setDefaultElementTypeNamespace(String uri) throws XQException
  {
    if (uri != null)
      defElemTypeNS = uri;
    else
      throw new OXQException(msg.getMessage0("XQJ-0641"));
  }

  public String getDefaultFunctionNamespace()
  {
    return defFuncNS;
  }

  public void setDefaultFunctionNamespace(String uri) throws XQException
  {
    if (uri != null)
      defFuncNS = uri;
    else
      throw new OXQException(msg.getMessage0("XQJ-0641"));
  }

  /** Returns the static context item type.
   * @return The static context item type.
   */
  public XQItemType getContextItemStaticType()
  {
    return contextItemStaticType;
  }

  /** Sets the static context item type.
   * @param item The static context item type to be set.
   * @throws XQException If the type is user defined.
   */
  public void setContextItemStaticType(XQItemType item) throws XQException
  {
    // A null type skips the user-defined check and clears the value. A rejected type leaves the
    // previous value in place, and the code is also passed as the exception's vendor code.
    if (item != null && OXQUtils.userDefinedType(item))
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");
    contextItemStaticType = item;
   }

  public String getDefaultCollation()
  {
    return defaultColl;
  }

  public void setDefaultCollation(String uri) throws XQException
  {
    if (uri != null)
      defaultColl = uri;
    else
      throw new OXQException(msg.getMessage0("XQJ-0641"));
  }

  public int getConstructionMode()
  {
    return constructionMode;
  }

  /**
   * Only the two construction codes are accepted. Any other int throws and leaves the field
   * unchanged. Each int setter below follows the same pattern with its own message code.
   */
  public void setConstructionMode(int mode) throws XQException
  {
    if (mode == XQConstants.CONSTRUCTION_MODE_PRESERVE ||
	mode == XQConstants.CONSTRUCTION_MODE_STRIP)
      constructionMode = mode;
    else
      throw new OXQException(msg.getMessage0("XQJ-0711"));
  }

  public int getOrderingMode()
  {
    return orderingMode;
  }

  public void setOrderingMode(int mode) throws XQException
  {
    if (mode == XQConstants.ORDERING_MODE_ORDERED ||
	mode == XQConstants.ORDERING_MODE_UNORDERED)
      orderingMode = mode;
    else
      throw new OXQException(msg.getMessage0("XQJ-0712"));
  }

  public int getDefaultOrderForEmptySequences()
  {
    return defaultOrderForEmptySeq;
  }

  public void setDefaultOrderForEmptySequences(int order) throws XQException
  {
    if (order == XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_GREATEST ||
	order == XQConstants.DEFAULT_ORDER_FOR_EMPTY_SEQUENCES_LEAST)
      defaultOrderForEmptySeq = order;
    else
      throw new OXQException(msg.getMessage0("XQJ-0713"));
  }

  public int getBoundarySpacePolicy()
  {
    return boundarySpace;
  }

  public void setBoundarySpacePolicy(int policy) throws XQException
  {
    if (policy == XQConstants.BOUNDARY_SPACE_PRESERVE ||
	policy == XQConstants.BOUNDARY_SPACE_STRIP)
      boundarySpace = policy;
    else
      throw new OXQException(msg.getMessage0("XQJ-0714"));
  }

  public int getCopyNamespacesModePreserve()
  {
    return namespaceModePreserve;
  }

  public void setCopyNamespacesModePreserve(int mode) throws XQException
  {
    if (mode == XQConstants.COPY_NAMESPACES_MODE_PRESERVE ||
	mode == XQConstants.COPY_NAMESPACES_MODE_NO_PRESERVE)
      namespaceModePreserve = mode;
    else
      throw new OXQException(msg.getMessage0("XQJ-0715"));
  }

  public int getCopyNamespacesModeInherit()
  {
    return namespaceModeInherit;
  }

  public void setCopyNamespacesModeInherit(int mode) throws XQException
  {
    if (mode == XQConstants.COPY_NAMESPACES_MODE_INHERIT ||
	mode == XQConstants.COPY_NAMESPACES_MODE_NO_INHERIT)
      namespaceModeInherit = mode;
    else
      throw new OXQException(msg.getMessage0("XQJ-0716"));
  }

  public String getBaseURI()
  {
    return baseURI;
  }

  public void setBaseURI(String uri) throws XQException
  {
    if (uri != null)
      baseURI = uri;
    else
      throw new OXQException(msg.getMessage0("XQJ-0641"));
  }

  /**
   * The binding mode is only stored here and returned by getBindingMode.
   */
  public void setBindingMode(int mode) throws XQException
  {
    if (mode == XQConstants.BINDING_MODE_IMMEDIATE ||
	mode == XQConstants.BINDING_MODE_DEFERRED)
      bindingMode = mode;
    else
      throw new OXQException(msg.getMessage0("XQJ-0717"));    
  }

  public int getBindingMode()
  {
    return bindingMode;
  }

  public void setHoldability(int hold) throws XQException
  {
    if (hold == XQConstants.HOLDTYPE_HOLD_CURSORS_OVER_COMMIT ||
	hold == XQConstants.HOLDTYPE_CLOSE_CURSORS_AT_COMMIT)
      holdability = hold;
    else
      throw new OXQException(msg.getMessage0("XQJ-0718"));
  }

  public int getHoldability()
  {
    return holdability;
  }

  public void setQueryLanguageTypeAndVersion(int langTypeAndVersion) throws XQException
  {
    // values of zero or below are accepted as they are
    if (langTypeAndVersion == XQConstants.LANGTYPE_XQUERY ||
	langTypeAndVersion == XQConstants.LANGTYPE_XQUERYX ||
	langTypeAndVersion <= 0)
      this.langTypeAndVersion = langTypeAndVersion;
    else
      throw new OXQException(msg.getMessage0("XQJ-0719"));
  }

  public int getQueryLanguageTypeAndVersion()
  {
    return langTypeAndVersion;
  }

  public void setScrollability(int scroll) throws XQException
  {
    if (scroll == XQConstants.SCROLLTYPE_FORWARD_ONLY ||
	scroll == XQConstants.SCROLLTYPE_SCROLLABLE)
      scrollability = scroll;
    else
      throw new OXQException(msg.getMessage0("XQJ-0720"));
  }

  public int getScrollability()
  {
    return scrollability;
  }

  /**
   * Returns 0 whatever setQueryTimeout was given.
   */
  public int getQueryTimeout()
  {
    return 0;
  }

  /**
   * A negative value throws. Any other value is accepted, but getQueryTimeout still returns 0.
   */
  public void setQueryTimeout(int seconds) throws XQException
  {
    if (seconds < 0)
      throw new OXQException(msg.getMessage0("XQJ-0721"));
    else
      // no-op
      ;
  }

  /**
   * Builds a new CompState on each call. The CompState gets the metadata tables, the whole
   * xqoption bit field and both writers, which may be null. It needs propMetaData to be non-null.
   */
  CompState getCompState() throws XQException
  {
    CompState compState = new CompState();
    
    compState.setConnectionTable(propMetaData.getConnectionTable());
    compState.setResolvers(propMetaData.getNSResolvers());
    compState.setDataSourceTable(propMetaData.getFunctionLibraryTable());
    compState.setOptimizerFlag(xqoption);    
    
    compState.setStringWriter(xqxStr);
    compState.setPrintWriter(xqxOut);
    return compState;
  }

  // Proprietary methods
  public void setXQueryOption(int xqo)
  {
    // ORs the bits in, so earlier flags are kept. For example, 0x1 followed by
    // setXQueryOption(0x8) gives 0x9.
    this.xqoption |= xqo;
  }

  public void clearXQueryOption(int xqo)
  {
    // Clears only the given bits, so 0x9 cleared with 0x1 gives 0x8. This is the only way to turn
    // off ENABLE_LAZY_DOM or CLONE_DOM once they are set.
    this.xqoption &= ~xqo;
  }
  
  public void setPrintXQueryx(PrintWriter xqxOut)
  {
    this.xqxOut = xqxOut;
  }

  public void setStringXQueryx(StringWriter xqxStr)
  {
    this.xqxStr = xqxStr;
  }
  
  /**
   * Sets the value of <code>lazyDom</code>
   * Supported values are,
   *   true    The XML node tree construction is lazyDOM based
   *   false   An eagerDOM based on the node tree will be formed
   *             - default
   * @param lazyDom  
   */
  public void setLazyDom(boolean lazyDom) 
  {    
    // Passing false does nothing. Once set, the flag stays until
    // clearXQueryOption(ENABLE_LAZY_DOM) is called.
    if (lazyDom) 
      xqoption |= ENABLE_LAZY_DOM;
  }
  
  /**
   * @return boolean       -  Returns the value of <code>lazyDom</code>.
   *                          Default false
   */  
  public boolean getLazyDom() 
  {
    return isFlagSet(ENABLE_LAZY_DOM);
  }  
  
  /**
   * Sets the value of <code>cloneDOM</code>
   * @param cloneDom
   */  
  public void setCloneDom(boolean cloneDom)
  {
    // As with setLazyDom, false leaves the CLONE_DOM bit as it was.
    if (cloneDom) 
      xqoption |= CLONE_DOM;
  }

  /**
   * @return boolean      Returns the value of <code>cloneDOM</code>
   */  
  public boolean getCloneDom()
  {
    return isFlagSet(CLONE_DOM);
  }

  boolean isFlagSet(int flag)
  {    
    // Every bit of flag must be set. With a mask of 0x60 and xqoption of 0x20, the result is
    // false.
    return (xqoption & flag) == flag;
  }
  
  public void attachExternalObject(Object extObj)
  {
    // Replaces any earlier object. The new object reaches only QueryStates created after this
    // call.
    this.extObj = extObj;
  }  
}

/*
 * Stand-in for the engine's compile-and-run entry, handing the work on to Saxon-HE: a query
 * compiled with the settings of a QueryState and CompState, run against a QueryState.
 */
package oracle.xquery.exec;

import java.io.File;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.namespace.QName;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import net.sf.saxon.dom.DocumentWrapper;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.lib.Validation;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.DocumentNodeTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.s9api.DOMDestination;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.Serializer;
import net.sf.saxon.s9api.XQueryCompiler;
import net.sf.saxon.s9api.XQueryEvaluator;
import net.sf.saxon.s9api.XQueryExecutable;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.tree.util.FastStringBuffer;
import net.sf.saxon.tree.wrapper.VirtualNode;
import net.sf.saxon.type.AnySimpleType;
import net.sf.saxon.type.AnyType;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.DateTimeValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.SequenceType;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xquery.XQException;
import oracle.xquery.XQMesg;
import oracle.xquery.comp.CompState;

public class PreparedQuery {

    static final Processor PROCESSOR = new Processor(false);

    private static final String XS = "http://www.w3.org/2001/XMLSchema";

    /** Drops Saxon's own reports; the failure comes back as the exception. */
    private static final ErrorListener SILENT = new ErrorListener() {
        public void warning(TransformerException e) { }
        public void error(TransformerException e) { }
        public void fatalError(TransformerException e) { }
    };

    private final XQueryExecutable executable;

    private PreparedQuery(XQueryExecutable executable) {
        this.executable = executable;
    }

    /**
     * Compiles the query text (XQueryX text when xqueryx) with the static context of qs and the
     * options of cs. A failure is an XQException "XXXX0000: ..." whose parent is the engine's own.
     */
    public static PreparedQuery compile(Reader query, QueryState qs, CompState cs, boolean xqueryx)
        throws XQException {
        // XQueryX is a plain stand-in: neither read nor written here
        if (xqueryx || (cs != null && (cs.getPrintWriter() != null || cs.getStringWriter() != null)))
            throw new XQException("XQE-0430: " + XQMesg.newInstance(null).getMessage0("XQE-0430"),
                                  "XQE-0430", null);
        XQueryCompiler compiler = PROCESSOR.newXQueryCompiler();
        compiler.setErrorList(new ArrayList<>());
        StaticQueryContext sqc = compiler.getUnderlyingStaticContext();
        for (Object e : qs.getNamespaces().entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            sqc.declareNamespace((String) entry.getKey(), (String) entry.getValue());
        }
        if (qs.getDefaultElemNS() != null)
            sqc.setDefaultElementNamespace(qs.getDefaultElemNS());
        if (qs.getDefaultFuncNS() != null)
            sqc.setDefaultFunctionNamespace(qs.getDefaultFuncNS());
        try {
            if (qs.getDefaultCollation() != null)
                sqc.declareDefaultCollation(qs.getDefaultCollation());
        } catch (IllegalStateException unknown) {
            throw new XQException("XQST0038: " + unknown.getMessage(), "XQST0038", unknown);
        }
        sqc.setConstructionMode(qs.getConstructionMode() == 2 ? Validation.STRIP : Validation.PRESERVE);
        sqc.setEmptyLeast(qs.getDefaultEmptySeqOrder() == 1);
        sqc.setPreserveBoundarySpace(qs.getWhiteSpacePreserve());
        sqc.setPreserveNamespaces(qs.getPreserveNamespacesMode() == 1);
        sqc.setInheritNamespaces(qs.getInheritNamespacesMode() == 1);
        // without a base URI, a relative doc("file.xml") resolves from the working directory
        URI cwd = new File("").getAbsoluteFile().toURI();
        String base = qs.getBaseURI();
        try {
            sqc.setBaseURI(base == null ? cwd.toString() : cwd.resolve(base).toString());
        } catch (IllegalArgumentException notURI) {
            sqc.setBaseURI(base);
        }
        try {
            return new PreparedQuery(compiler.compile(query));
        } catch (SaxonApiException e) {
            throw error(e);
        } catch (java.io.IOException e) {
            throw new XQException("FODC0002: " + e.getMessage(), "FODC0002", e);
        }
    }

    /** Names of the external variables the query declares, in declaration order. */
    public QName[] getExternalVariables() {
        List<QName> names = new ArrayList<>();
        for (GlobalVariable v : executable.getUnderlyingCompiledQuery().getPackageData().getGlobalVariableList())
            if (v instanceof GlobalParam) {
                StructuredQName n = v.getVariableQName();
                names.add(new QName(n.getURI(), n.getLocalPart(), n.getPrefix()));
            }
        return names.toArray(new QName[0]);
    }

    /** Declared type of an external variable (item()* when none is declared); null when the query
     *  declares no such external variable. */
    public OXMLSequenceType getExternalVariableType(QName name) {
        StructuredQName wanted = new StructuredQName("", name.getNamespaceURI(), name.getLocalPart());
        for (GlobalVariable v : executable.getUnderlyingCompiledQuery().getPackageData().getGlobalVariableList())
            if (v instanceof GlobalParam && v.getVariableQName().equals(wanted)) {
                SequenceType t = v.getRequiredType();
                return toSequenceType(t.getPrimaryType(), t.getCardinality());
            }
        return null;
    }

    /** The static type of the query's result. */
    public OXMLSequenceType getStaticResultType() {
        Expression body = executable.getUnderlyingCompiledQuery().getExpression();
        return toSequenceType(body.getItemType(), body.getCardinality());
    }

    /** A text of the compiled query's plan. */
    public String getPlan() {
        StringWriter plan = new StringWriter();
        Serializer out = PROCESSOR.newSerializer(plan);
        out.setOutputProperty(Serializer.Property.INDENT, "yes");
        out.setOutputProperty(Serializer.Property.OMIT_XML_DECLARATION, "yes");
        try {
            executable.explain(out);
        } catch (SaxonApiException e) {
            return e.getMessage();
        }
        return plan.toString();
    }

    /**
     * Runs the query: the context item from qs (if set), the external variables from values, the
     * implicit timezone if not null. Node results are oracle.xml.parser.v2 nodes; a node that came
     * in stays the same node object.
     */
    public OXMLSequence execute(QueryState qs, Map<QName, OXMLSequence> values, TimeZone implicitTimeZone)
        throws XQException {
        XQueryEvaluator evaluator = executable.load();
        evaluator.setErrorListener(SILENT);
        // one wrapper per DOM document, so nodes of one document keep their identity and order
        Map<Node, DocumentWrapper> wrappers = new IdentityHashMap<>();
        boolean clone = qs.getCloneDOM();
        Map<String, Node> copies = new HashMap<>();
        try {
            if (qs.getContextItem() != null)
                evaluator.setContextItem((XdmItem) XdmValue.wrap(toSaxon(qs.getContextItem(), clone, wrappers)));
            if (values != null)
                for (Map.Entry<QName, OXMLSequence> e : values.entrySet()) {
                    List<Item> items = new ArrayList<>();
                    for (int i = 0; i < e.getValue().size(); i++)
                        items.add(toSaxon(e.getValue().getItem(i), clone, wrappers));
                    evaluator.setExternalVariable(new net.sf.saxon.s9api.QName(e.getKey()),
                                                  XdmValue.wrap(new SequenceExtent(items)));
                }
            if (implicitTimeZone != null)
                evaluator.getUnderlyingQueryContext().setCurrentDateTime(
                    new DateTimeValue(new GregorianCalendar(implicitTimeZone), true));
            OXMLSequence result = qs.createSequence();
            for (XdmItem x : evaluator.evaluate()) {
                OXMLItem item = qs.createItem();
                Item value = x.getUnderlyingValue();
                if (value instanceof AtomicValue)
                    item.setSaxonValue((AtomicValue) value);
                else if (value instanceof NodeInfo)
                    item.setNode(toDOM((NodeInfo) value, copies));
                else
                    throw new XQException("SENR0001: a function item cannot be a result here",
                                          "SENR0001", null);
                result.appendItem(item);
            }
            return result;
        } catch (SaxonApiException e) {
            throw error(e);
        } catch (XPathException e) {
            String code = e.getErrorCodeLocalPart() == null ? "FOER0000" : e.getErrorCodeLocalPart();
            throw new XQException(code + ": " + e.getMessage(), code, e);
        } catch (XQException e) {
            throw e;
        } catch (Exception e) {
            throw new XQException("FOER0000: " + e.getMessage(), "FOER0000", e);
        }
    }

    /** The item as Saxon sees it: an atomic value, or the DOM node wrapped (a deep copy when clone). */
    private static Item toSaxon(OXMLItem item, boolean clone, Map<Node, DocumentWrapper> wrappers) {
        Node node = item.getNode();
        if (node == null)
            return item.getSaxonValue();
        if (clone)
            node = copy(node);
        return wrap(node, wrappers);
    }

    /** The DOM node wrapped for Saxon, with one wrapper per document in wrappers. */
    static NodeInfo wrap(Node node, Map<Node, DocumentWrapper> wrappers) {
        Node doc = node.getNodeType() == Node.DOCUMENT_NODE ? node : node.getOwnerDocument();
        DocumentWrapper w = wrappers.get(doc);
        if (w == null) {
            w = new DocumentWrapper(doc, ((Document) doc).getDocumentURI(), PROCESSOR.getUnderlyingConfiguration());
            wrappers.put(doc, w);
        }
        return w.wrap(node);
    }

    /** A deep copy of the node in a new XMLDocument; an element becomes its document element. */
    private static Node copy(Node node) {
        XMLDocument doc = new XMLDocument();
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
                doc.appendChild(doc.importNode(child, true));
            return doc;
        }
        Node copy = doc.importNode(node, true);
        if (copy.getNodeType() == Node.ELEMENT_NODE)
            doc.appendChild(copy);
        return copy;
    }

    /**
     * A result node as a DOM node: a wrapped oracle.xml.parser.v2 node is given back itself; any
     * other node is the node at the same place in a copy of its tree, made once per result and
     * paired node by node in copies (a document node is that copy), so parent, siblings and
     * document order hold. copies is keyed by the nodes' ids: the text node of a TinyTree
     * element that holds only text is a new object at each visit, with no hashCode of its own.
     */
    private static XMLNode toDOM(NodeInfo node, Map<String, Node> copies) throws SaxonApiException {
        if (node instanceof VirtualNode && ((VirtualNode) node).getRealNode() instanceof XMLNode)
            return (XMLNode) ((VirtualNode) node).getRealNode();
        NodeInfo root = node.getRoot();
        if (!copies.containsKey(id(root)))
            pair(root, copyTree(root), copies);
        return (XMLNode) copies.get(id(node));
    }

    private static String id(NodeInfo node) {
        FastStringBuffer id = new FastStringBuffer(16);
        node.generateId(id);
        return id.toString();
    }

    /** Puts each node of the tree below source into nodes, with the node at its place in copy. */
    private static void pair(NodeInfo source, Node copy, Map<String, Node> nodes) {
        nodes.put(id(source), copy);
        NodeInfo n;
        for (AxisIterator atts = source.iterateAxis(AxisInfo.ATTRIBUTE); (n = atts.next()) != null; )
            nodes.put(id(n), ((Element) copy).getAttributeNodeNS(n.getURI().isEmpty() ? null : n.getURI(),
                                                                 n.getLocalPart()));
        Node child = copy.getFirstChild();
        for (AxisIterator kids = source.iterateAxis(AxisInfo.CHILD); (n = kids.next()) != null; ) {
            pair(n, child, nodes);
            child = child.getNextSibling();
        }
    }

    /**
     * A copy of a root node in a new XMLDocument: a document node is that document, another node
     * a parentless node of it.
     */
    private static Node copyTree(NodeInfo node) throws SaxonApiException {
        XMLDocument doc = new XMLDocument();
        switch (node.getNodeKind()) {
            case Type.DOCUMENT:
                PROCESSOR.writeXdmValue(new XdmNode(node), new DOMDestination(doc));
                return doc;
            case Type.ATTRIBUTE:
                Attr attr = doc.createAttributeNS(node.getURI().isEmpty() ? null : node.getURI(),
                                                  node.getDisplayName());
                attr.setValue(node.getStringValue());
                return attr;
            default:
                DocumentFragment holder = doc.createDocumentFragment();
                PROCESSOR.writeXdmValue(new XdmNode(node), new DOMDestination(holder));
                return holder.removeChild(holder.getFirstChild());
        }
    }

    private static XQException error(SaxonApiException e) {
        net.sf.saxon.s9api.QName name = e.getErrorCode();
        String code = name == null ? "FOER0000" : name.getLocalName();
        return new XQException(code + ": " + e.getMessage(), code, e);
    }

    /** Saxon's item type and cardinality as the engine's sequence type. */
    private static OXMLSequenceType toSequenceType(ItemType type, int cardinality) {
        int occurrence;
        if (cardinality == StaticProperty.EMPTY)
            return OXMLSequenceType.createItemType(OXMLSequenceType.OCC_EMPTY);
        else if ((cardinality & StaticProperty.ALLOWS_MANY) == 0)
            occurrence = (cardinality & StaticProperty.ALLOWS_ZERO) != 0
                ? OXMLSequenceType.OCC_ZERO_OR_ONE : OXMLSequenceType.OCC_ONE;
        else
            occurrence = (cardinality & StaticProperty.ALLOWS_ZERO) != 0
                ? OXMLSequenceType.OCC_ZERO_OR_MORE : OXMLSequenceType.OCC_ONE_OR_MORE;
        if (type instanceof AtomicType)
            return OXMLSequenceType.createValueType(
                new QName(XS, ((AtomicType) type).getStructuredQName().getLocalPart()), occurrence);
        if (type.isPlainType())   // a union such as xs:numeric
            return OXMLSequenceType.createValueType(new QName(XS, "anyAtomicType"), occurrence);
        if (!(type instanceof NodeTest))
            return OXMLSequenceType.createItemType(occurrence);
        NodeTest test = (NodeTest) type;
        int kind = test.getPrimitiveType();
        boolean documentElement = false;
        if (test instanceof DocumentNodeTest) {
            test = ((DocumentNodeTest) test).getElementTest();
            documentElement = true;
        }
        if (kind == Type.NODE || kind == Type.NAMESPACE)
            return OXMLSequenceType.createNodeType(occurrence);
        StructuredQName name = test.getMatchingNodeName();
        SchemaType content = test.getContentType();
        QName typeName = null;
        if (content != null && content != AnyType.getInstance() && content != AnySimpleType.getInstance())
            typeName = new QName(content.getTargetNamespace(), content.getName());
        return OXMLSequenceType.createNodeType(
            name == null ? null : new QName(name.getURI(), name.getLocalPart(), name.getPrefix()),
            typeName, kind, test.isNillable(), occurrence, documentElement);
    }
}

/*
 * Static helpers that connect the XQJ API types with the query engine's own items, sequences and
 * sequence types. Type mapping runs both ways: makeOXQItemType and makeOXQSequenceType turn engine
 * sequence types into XQJ types, while getTypeNameForBaseType, userDefinedType and the XQItemType
 * overload of makeOXQItemType map XQJ types back to xs QNames or rebuild them through
 * OXQDataFactory. The create*Item methods turn Java values, DOM nodes and parsed input into engine
 * items. Each one checks the requested type, takes a new item from the QueryState or, when none is
 * given, from OXMLItemLocalFactory, fills it and converts it. The normalize* methods,
 * cnvStreamToDOM, makeXMLStreamReader and serializationHelper move items and sequences between DOM
 * trees, StAX streams and serialized text.
 */
package oracle.xquery.xqj;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Properties;
import java.util.Stack;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.xquery.XQDataFactory;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLCDATA;
import oracle.xml.parser.v2.XMLComment;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLDocumentFragment;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLPI;
import oracle.xml.parser.v2.XMLSAXSerializer;
import oracle.xml.parser.v2.XMLText;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xml.xqxp.functions.builtIns.FNUtil;
import oracle.xml.xslt.XSLOutput;
import oracle.xml.xslt.XSLProcessor;
import oracle.xml.xslt.XSLSAXPrintDriver;
import oracle.xml.xslt.XSLStylesheet;
import oracle.xquery.ThreadSerialNum;
import oracle.xquery.XQMesg;
import oracle.xquery.exec.QueryState;
import oracle.xquery.exec.XQueryUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;


/**
 * Holds only static members. The only shared state is the QName constants and the types set, and
 * both are filled once when the class loads.
 */
public class OXQUtils 
{
   /**
    * Namespace of the wrapper element that normalizeSequence puts around the collected nodes. That
    * method binds it to the prefix xj with an explicit xmlns:xj declaration.
    */
   static String elemWrapperNS = "http://www.oracle.com/xqjri05";
  
   /**
    * Local name of that wrapper element. normalizeSequence joins it with the xj: prefix to build
    * the qualified name.
    */
   static String elemWrapperName = "elemWrapper";

   /**
    * QName constants for the built-in XML Schema types, all in the schema namespace with prefix
    * xs. getTypeNameForBaseType returns these shared instances and the types set holds them. QName
    * equality compares only namespace and local part, so a lookup also matches the same type
    * written with another prefix.
    */
   public static final QName untyped =
                new QName("http://www.w3.org/2001/XMLSchema", "untyped", "xs");

   public static final QName anyType =
                new QName("http://www.w3.org/2001/XMLSchema", "anyType", "xs");

   public static final QName anySimpleType =
                new QName("http://www.w3.org/2001/XMLSchema", "anySimpleType", "xs");

   public static final QName anyAtomicType =
                new QName("http://www.w3.org/2001/XMLSchema", "anyAtomicType", "xs");

   public static final QName untypedAtomic =
                new QName("http://www.w3.org/2001/XMLSchema", "untypedAtomic", "xs");

   public static final QName dayTimeDuration =
                new QName("http://www.w3.org/2001/XMLSchema", "dayTimeDuration", "xs");

   public static final QName yearMonthDuration =
                new QName("http://www.w3.org/2001/XMLSchema", 
                                    "yearMonthDuration", "xs");

   public static final QName anyURI =
                new QName("http://www.w3.org/2001/XMLSchema", "anyURI", "xs");
  
   public static final QName base64Binary =
                new QName("http://www.w3.org/2001/XMLSchema", 
                                   "base64Binary", "xs");

   public static final QName booleanType =
                new QName("http://www.w3.org/2001/XMLSchema", "boolean", "xs");

   public static final QName date =
                new QName("http://www.w3.org/2001/XMLSchema", "date", "xs");

   public static final QName intType =
                new QName("http://www.w3.org/2001/XMLSchema", "int", "xs");

   public static final QName integer =
                new QName("http://www.w3.org/2001/XMLSchema", "integer", "xs");

   public static final QName shortType =
                new QName("http://www.w3.org/2001/XMLSchema", "short", "xs");

   public static final QName longType =
                new QName("http://www.w3.org/2001/XMLSchema", "long", "xs");

   public static final QName dateTime =
                new QName("http://www.w3.org/2001/XMLSchema", "dateTime", "xs");

   public static final QName decimal =
                new QName("http://www.w3.org/2001/XMLSchema", "decimal", "xs");

   public static final QName doubleType =
                new QName("http://www.w3.org/2001/XMLSchema", "double", "xs");

   public static final QName duration =
                new QName("http://www.w3.org/2001/XMLSchema", "duration", "xs");

   public static final QName floatType =
                new QName("http://www.w3.org/2001/XMLSchema", "float", "xs");

   public static final QName gDay =
                new QName("http://www.w3.org/2001/XMLSchema", "gDay", "xs");

   public static final QName gMonth =
                new QName("http://www.w3.org/2001/XMLSchema", "gMonth", "xs");

   public static final QName gMonthDay =
                new QName("http://www.w3.org/2001/XMLSchema", "gMonthDay", "xs");

   public static final QName gYear =
                new QName("http://www.w3.org/2001/XMLSchema", "gYear", "xs");

   public static final QName gYearMonth =
                new QName("http://www.w3.org/2001/XMLSchema", 
                                   "gYearMonth", "xs");

   public static final QName hexBinary =
                new QName("http://www.w3.org/2001/XMLSchema", "hexBinary", "xs");

   public static final QName NOTATION =
                new QName("http://www.w3.org/2001/XMLSchema", "NOTATION", "xs");

   public static final QName QNameType =
                new QName("http://www.w3.org/2001/XMLSchema", "QName", "xs");

   public static final QName string =
                new QName("http://www.w3.org/2001/XMLSchema", "string", "xs");

   public static final QName time =
                new QName("http://www.w3.org/2001/XMLSchema", "time", "xs");

   public static final QName byteType =
                new QName("http://www.w3.org/2001/XMLSchema", "byte", "xs");

   public static final QName nonPositiveInteger =
                new QName("http://www.w3.org/2001/XMLSchema",
       "nonPositiveInteger", "xs");

   public static final QName nonNegativeInteger =
                new QName("http://www.w3.org/2001/XMLSchema",
       "nonNegativeInteger", "xs");

   public static final QName negativeInteger =
                new QName("http://www.w3.org/2001/XMLSchema",
       "negativeInteger", "xs");

   public static final QName positiveInteger =
                new QName("http://www.w3.org/2001/XMLSchema",
       "positiveInteger", "xs");

   public static final QName unsignedLong =
                new QName("http://www.w3.org/2001/XMLSchema", "unsignedLong", "xs");

   public static final QName unsignedInt =
                new QName("http://www.w3.org/2001/XMLSchema", "unsignedInt", "xs");

   public static final QName unsignedShort =
                new QName("http://www.w3.org/2001/XMLSchema", 
                                   "unsignedShort", "xs");

   public static final QName unsignedByte =
                new QName("http://www.w3.org/2001/XMLSchema", 
                                   "unsignedByte", "xs");

   public static final QName normalizedString =
                new QName("http://www.w3.org/2001/XMLSchema", 
                                   "normalizedString", "xs");

   public static final QName token =
                new QName("http://www.w3.org/2001/XMLSchema", "token", "xs");

   public static final QName language =
                new QName("http://www.w3.org/2001/XMLSchema", "language", "xs");

   public static final QName Name =
                new QName("http://www.w3.org/2001/XMLSchema", "Name", "xs");

   public static final QName NCName =
                new QName("http://www.w3.org/2001/XMLSchema", "NCName", "xs");

   public static final QName NMTOKEN =
                new QName("http://www.w3.org/2001/XMLSchema", "NMTOKEN", "xs");

   public static final QName ID =
                new QName("http://www.w3.org/2001/XMLSchema", "ID", "xs");

   public static final QName IDREF =
                new QName("http://www.w3.org/2001/XMLSchema", "IDREF", "xs");

   public static final QName ENTITY =
                new QName("http://www.w3.org/2001/XMLSchema", "ENTITY", "xs");

   public static final QName IDREFS =
                new QName("http://www.w3.org/2001/XMLSchema", "IDREFS", "xs");

   public static final QName ENTITIES =
                new QName("http://www.w3.org/2001/XMLSchema", 
                                 "ENTITIES", "xs");

   public static final QName NMTOKENS =
                new QName("http://www.w3.org/2001/XMLSchema", 
                                 "NMTOKENS", "xs");

   /**
    * Holds every QName constant above, 51 in all, filled by the static block below.
    * userDefinedType treats a type name as built-in exactly when it is in this set, so a new
    * constant must also be added here or it is reported as user-defined. The number passed to the
    * HashSet is an initial capacity, not a limit.
    */
   static final HashSet types = new HashSet(51);

   static {
         // Each add must name one of the constant fields; a constant left out here would make
         // userDefinedType return true for that type.
         types.add(untyped);
        types.add(anyType);
        types.add(anySimpleType);
        types.add(anyAtomicType);
        types.add(untypedAtomic);
        types.add(dayTimeDuration);
        types.add(yearMonthDuration);
        types.add(anyURI);
        types.add(base64Binary);
        types.add(booleanType);
        types.add(date);
        types.add(intType);
        types.add(integer);
        types.add(shortType);
        types.add(longType);
        types.add(dateTime);
        types.add(decimal);
        types.add(doubleType);
        types.add(duration);
        types.add(floatType);
        types.add(gDay);
        types.add(gMonth);
        types.add(gMonthDay);
        types.add(gYear);
        types.add(gYearMonth);
        types.add(hexBinary);
        types.add(NOTATION);
        types.add(QNameType);
        types.add(string);
        types.add(time);
        types.add(byteType);
        types.add(nonPositiveInteger);
        types.add(nonNegativeInteger);
        types.add(negativeInteger);
        types.add(positiveInteger);
        types.add(unsignedLong);
        types.add(unsignedInt);
        types.add(unsignedShort);
        types.add(unsignedByte);
        types.add(normalizedString);
        types.add(token);
        types.add(language);
        types.add(Name);
        types.add(NCName);
        types.add(NMTOKEN);
        types.add(ID);
        types.add(IDREF);
        types.add(ENTITY);
        types.add(IDREFS);
        types.add(ENTITIES);
        types.add(NMTOKENS);
      }

   // Prints the item to the writer; only OXQItem instances are supported
   public static void printResult(XQItem item, PrintWriter writer,
          XQMesg mesg, boolean netVersion, boolean wsMode) throws Exception {


       // Only an OXQItem wraps an engine item, which is what XQueryUtils.printResult takes. Any
       // other XQItem implementation fails with an unchecked RuntimeException carrying message
       // XQJ-0722, not an XQException.
       if (item instanceof OXQItem) { 
          XQueryUtils.printResult(((OXQItem)item).getOXMLItem(), writer, mesg,
                                     netVersion, wsMode);
       } else
         throw new RuntimeException(OXQConnection.getMesg().getMessage0("XQJ-0722"));
    }

   /**
    * Convenience form that passes netVersion=false and wsMode=true to the full overload.
    */
   public static void printResult(XQItem item, PrintWriter writer, XQMesg mesg) throws Exception {
       printResult(item, writer, mesg, false, true);
    }

   /**
    * Maps an engine sequence type to an XQJ item type and ignores its occurrence. Node types are
    * chosen by node kind code. Atomic types are matched first by exact equality with the
    * derived-type constants and then by primitive id. A type that is neither node nor atomic keeps
    * the defaults XQITEMKIND_ITEM and XQBASETYPE_ANYTYPE. The engine type itself is handed to the
    * OXQItemType constructor together with the chosen kind and base type.
    */
   public static OXQItemType makeOXQItemType(OXMLSequenceType oxmlType) {
       // setting default to item() 
       int itemKind = XQItemType.XQITEMKIND_ITEM;
       int baseType = XQItemType.XQBASETYPE_ANYTYPE;
       // Node types are recognised by passing isOfType against NODE_ZERO_OR_MORE. The node kind
       // code from getNodeType then selects the XQJ item kind.
       if (oxmlType.isOfType(OXMLSequenceType.NODE_ZERO_OR_MORE)) {
           switch (oxmlType.getNodeType() ) {
               case XMLNode.ELEMENT_NODE:
                 itemKind = XQItemType.XQITEMKIND_ELEMENT;
                 // Only an element type named xs:untyped gets XQBASETYPE_UNTYPED. A null or any
                 // other type name falls back to XQBASETYPE_ANYTYPE.
                 QName qn = oxmlType.getTypeName();
                 if (qn!=null && qn.equals(untyped)) baseType = XQItemType.
                    XQBASETYPE_UNTYPED;
                 else baseType = XQItemType.XQBASETYPE_ANYTYPE;
                 break;
               case XMLNode.ATTRIBUTE_NODE:
                 itemKind = XQItemType.XQITEMKIND_ATTRIBUTE;
                 // For attributes the untyped marker is xs:untypedAtomic instead of xs:untyped.
                 // The fallback is XQBASETYPE_ANYSIMPLETYPE, because attribute values always have
                 // simple types.
                 qn = oxmlType.getTypeName();
                 if (qn!=null && qn.equals(untypedAtomic)) baseType = XQItemType.
                    XQBASETYPE_UNTYPEDATOMIC;
                 else baseType = XQItemType.XQBASETYPE_ANYSIMPLETYPE;
                 break;
               case XMLNode.PROCESSING_INSTRUCTION_NODE:
                 // PI, comment, text and document kinds take no type name here, so baseType stays
                 // at the XQBASETYPE_ANYTYPE default.
                 itemKind = XQItemType.XQITEMKIND_PI;
                 break;
               case XMLNode.COMMENT_NODE:
                 itemKind = XQItemType.XQITEMKIND_COMMENT;
                 break;
               case XMLNode.TEXT_NODE:
                 itemKind = XQItemType.XQITEMKIND_TEXT;
                 break;
               case XMLNode.DOCUMENT_NODE:
                 itemKind = XQItemType.XQITEMKIND_DOCUMENT;
                 break;
               case 90:
                 // mapped to node()
                 itemKind = XQItemType.XQITEMKIND_NODE;
                 break;
               case 92:
                 // mapped to document-node(element())
                 itemKind = XQItemType.XQITEMKIND_DOCUMENT_ELEMENT;
                 // The same untyped test as for plain elements, applied to the type name of the
                 // document's element.
                 qn = oxmlType.getTypeName();
                 if (qn!=null && qn.equals(untyped)) baseType = XQItemType.
                    XQBASETYPE_UNTYPED;
                 else baseType = XQItemType.XQBASETYPE_ANYTYPE;
                 break;
               // Any other node kind code has no XQJ item kind and raises an unchecked exception
               // with message XQJ-0723.
               default:
                   throw new RuntimeException(OXQConnection.
                        getMesg().getMessage0("XQJ-0723"));
            }
       }       
        else if (oxmlType.isOfType(OXMLSequenceType.ANYATOMIC_ZERO_OR_MORE)) {
           // An id of -1 is rejected with XQJ-0724 before the item kind is set. Every other id
           // goes on to the tests below.
           int primitiveType = oxmlType.getPrimitiveId();				
           if (primitiveType == -1) 
              throw new RuntimeException(OXQConnection.getMesg().getMessage0(
    				   "XQJ-0724"));
	 
			itemKind = XQItemType.XQITEMKIND_ATOMIC;
			// Derived types are matched first, with equals on the whole sequence type. The
			// primitive switch below only knows primitive ids and would never yield derived base
			// types such as XQBASETYPE_LONG or XQBASETYPE_TOKEN. Only when none of these constants
			// matches does the primitive id decide.
			if (oxmlType.equals(OXMLSequenceType.TINTEGER))
				baseType = XQItemType.XQBASETYPE_INTEGER;
			else if (oxmlType.equals(OXMLSequenceType.TYMDURATION))
				baseType = XQItemType.XQBASETYPE_YEARMONTHDURATION;
			else if (oxmlType.equals(OXMLSequenceType.TDTDURATION))
				baseType = XQItemType.XQBASETYPE_DAYTIMEDURATION;
	        else if (oxmlType.equals(FNUtil.TNPINTEGER))
	        	baseType = XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER;
	        else if (oxmlType.equals(FNUtil.TLONG))
	        	baseType = XQItemType.XQBASETYPE_LONG;
	        else if (oxmlType.equals(FNUtil.TNNINTEGER))
	        	baseType = XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER;
	        else if (oxmlType.equals(FNUtil.TNINTEGER))
	        	baseType = XQItemType.XQBASETYPE_NEGATIVE_INTEGER ;
	        else if (oxmlType.equals(FNUtil.TINT))
	        	baseType = XQItemType.XQBASETYPE_INT;
	        else if (oxmlType.equals(FNUtil.TSHORT))
	        	baseType = XQItemType.XQBASETYPE_SHORT;
	        else if (oxmlType.equals(FNUtil.TBYTE))
	        	baseType = XQItemType.XQBASETYPE_BYTE;
	        else if (oxmlType.equals(FNUtil.TULONG))
	        	baseType = XQItemType.XQBASETYPE_UNSIGNED_LONG;
	        else if (oxmlType.equals(FNUtil.TPINTEGER))
	        	baseType = XQItemType.XQBASETYPE_POSITIVE_INTEGER;
	        else if (oxmlType.equals(FNUtil.TUINT))
	        	baseType = XQItemType.XQBASETYPE_UNSIGNED_INT;
	        else if (oxmlType.equals(FNUtil.TUSHORT))
	        	baseType = XQItemType.XQBASETYPE_UNSIGNED_SHORT;
	        else if (oxmlType.equals(FNUtil.TUBYTE))
	        	baseType = XQItemType.XQBASETYPE_UNSIGNED_BYTE;
	        else if (oxmlType.equals(FNUtil.TNSTRING))
	        	baseType = XQItemType.XQBASETYPE_NORMALIZED_STRING;
	        else if (oxmlType.equals(FNUtil.TTOKEN))
	        	baseType = XQItemType.XQBASETYPE_TOKEN;
	        else if (oxmlType.equals(FNUtil.TLANGUAGE))
	        	baseType = XQItemType.XQBASETYPE_LANGUAGE ;
	        else if (oxmlType.equals(FNUtil.TID))
	        	baseType = XQItemType.XQBASETYPE_ID;
	        else if (oxmlType.equals(FNUtil.TIDREF))
	        	baseType = XQItemType.XQBASETYPE_IDREF;		        
	        else if (oxmlType.equals(FNUtil.TNMTOKEN))
	        	baseType = XQItemType.XQBASETYPE_NMTOKEN;
	        else if (oxmlType.equals(FNUtil.TENTITY))
	        	baseType = XQItemType.XQBASETYPE_ENTITY;
	        else if (oxmlType.equals(FNUtil.TNAME))
	        	baseType = XQItemType.XQBASETYPE_NAME;
	        else if (oxmlType.equals(FNUtil.TNCNAME))
	        	baseType = XQItemType.XQBASETYPE_NCNAME;
	        else if (oxmlType.equals(FNUtil.TIDREFS))
	        	baseType = XQItemType.XQBASETYPE_IDREFS;
	        else if (oxmlType.equals(FNUtil.TENTITIES))
	        	baseType = XQItemType.XQBASETYPE_ENTITIES;
            else
	        	switch (primitiveType) {
					// Primitive ids map one to one onto XQJ base types. For example, id 17 gives
					// XQBASETYPE_ANYURI, id 9 gives XQBASETYPE_DATE and id 0 gives
					// XQBASETYPE_UNTYPEDATOMIC. The order of the cases does not matter because
					// each one ends in break.
					case 0:
						baseType = XQItemType.XQBASETYPE_UNTYPEDATOMIC; break;
					case 17:
						baseType = XQItemType.XQBASETYPE_ANYURI;break;
					case 1:
						baseType = XQItemType.XQBASETYPE_STRING;break;
					case 2:
						baseType = XQItemType.XQBASETYPE_BOOLEAN;break;
					case 5:
						baseType = XQItemType.XQBASETYPE_DECIMAL; break;
					case 3:
						baseType = XQItemType.XQBASETYPE_FLOAT; break;
					case 4:
						baseType = XQItemType.XQBASETYPE_DOUBLE;break;
					case 6:
						baseType = XQItemType.XQBASETYPE_DURATION;break;
					case 7:
						baseType =  XQItemType.XQBASETYPE_DATETIME;break;
					case 8:
						baseType = XQItemType.XQBASETYPE_TIME;break;
					case 9:
						baseType = XQItemType.XQBASETYPE_DATE ;break;
					case 10:
						baseType = XQItemType.XQBASETYPE_GYEARMONTH;break;
					case 11:
						baseType = XQItemType.XQBASETYPE_GYEAR;break;
					case 13:
						baseType = XQItemType.XQBASETYPE_GMONTHDAY; break;
					case 14:
						baseType = XQItemType.XQBASETYPE_GDAY;	 break;
					case 12:
						baseType = XQItemType.XQBASETYPE_GMONTH;break;
					case 15:
						baseType = XQItemType.XQBASETYPE_HEXBINARY;break;
					case 16:
						baseType = XQItemType.XQBASETYPE_BASE64BINARY;break;
					case 18:
						baseType = XQItemType.XQBASETYPE_QNAME;break;
					case 19:
						baseType = XQItemType.XQBASETYPE_NOTATION;break;
					// An id outside 0 to 19 has no case here and raises an unchecked exception
					// with message XQJ-0725.
					default:
               	   throw new RuntimeException(OXQConnection.getMesg().getMessage0(
    				   "XQJ-0725"));
	        }
        }
       // Every path that reaches this line has set a consistent pair: either the item() defaults,
       // a node mapping or an atomic mapping. All other paths have thrown.
       return(new OXQItemType(itemKind, baseType, null, oxmlType));
    }

   /**
    * Builds an XQJ sequence type from the item type mapping above plus the engine's occurrence
    * code. Any exception thrown by makeOXQItemType passes through unchanged.
    */
   public static OXQSequenceType makeOXQSequenceType(OXMLSequenceType oxmlType) 
    {

       OXQItemType oxqItemType = makeOXQItemType(oxmlType);
       // Occurrence codes 0 to 4 map, in order, to empty, exactly one, zero or one, one or more,
       // and zero or more. Any other code leaves oxqOccur at 0.
       int oxmlOccur = oxmlType.getOccurence();
       int oxqOccur = 0;
       switch (oxmlOccur) {
            case 0: 
                 oxqOccur = XQSequenceType.OCC_EMPTY; break;
            case 1:
                 oxqOccur = XQSequenceType.OCC_EXACTLY_ONE;
                 break;
	    case 2: 
			   oxqOccur = XQSequenceType.OCC_ZERO_OR_ONE;
                 break;
            case 3:
                 oxqOccur = XQSequenceType.OCC_ONE_OR_MORE;
                 break;
            case 4:
                 oxqOccur = XQSequenceType.OCC_ZERO_OR_MORE;
                 break;
      }
       
       return(new OXQSequenceType(oxqItemType, oxqOccur));
    }

   /**
    * Passes the engine item held by an OXQItem to QueryState.setContextItem. Any other XQItem
    * implementation raises an unchecked exception with message XQJ-0726.
    */
   public static void setContextItem(QueryState queryState, XQItem contextItem) 
          throws XQException 
    {
       // a null item is ignored
       if (contextItem == null) return;
 
       if (contextItem instanceof OXQItem)
          queryState.setContextItem(((OXQItem)contextItem).getOXMLItem());
       else 
          throw new RuntimeException(OXQConnection.getMesg().getMessage0(
                                          "XQJ-0726")); 
    }

   /**
    * Builds a new DOM document from the remaining events of a StAX reader. A stack holds the open
    * parents: the document sits at the bottom, each START_ELEMENT pushes its element and each
    * END_ELEMENT pops it. As a result, every text, comment, PI or CDATA node is appended to the
    * innermost open element, or to the document when no element is open.
    */
   public static XMLNode cnvStreamToDOM(XMLStreamReader streamReader) throws XQException 
    {
        Stack stack =new Stack();
        streamReader.getEventType();
        XMLDocument outNode = new  XMLDocument() ;
        stack.push(outNode);
         
        try {
            // next() is called before each event is handled, so the event the reader is already on
            // when passed in is not converted. A reader still on START_DOCUMENT loses nothing.
            while(streamReader.hasNext()) {
               int event = streamReader.next();
               switch(event) {   
                     case XMLStreamReader.START_ELEMENT:
                        Object parent = stack.peek();
                        String prefix = streamReader.getPrefix();
                          //TODO: for prefix == null, get defaultNS from outer context, 
                          //use it to check for child prefix or !=""
                        String qName;
                        // A prefixed element keeps its prefix in the qualified name: prefix p and
                        // local name item give p:item. An empty or null prefix leaves the bare
                        // local name.
                        if (prefix!=null && prefix.length()>0)
                           qName = prefix + ":" + streamReader.getLocalName();
                        else qName = streamReader.getLocalName();
                        XMLElement element = (XMLElement)outNode.
                                                createElementNS(streamReader.
                                                getNamespaceURI(), qName);
                        // The element's namespace declarations are kept, also those that no name
                        // uses (a prefix used in content, say).
                        for (int i = 0; i < streamReader.getNamespaceCount(); i++) {
                           String nsPrefix = streamReader.getNamespacePrefix(i);
                           // Declarations go into the xmlns namespace. A null or empty prefix is
                           // the default namespace and becomes a plain xmlns attribute, while
                           // prefix a bound to URI u becomes xmlns:a="u".
                           element.setAttributeNS("http://www.w3.org/2000/xmlns/",
                               (nsPrefix == null || nsPrefix.length() == 0) ? "xmlns" : "xmlns:" + nsPrefix,
                               streamReader.getNamespaceURI(i));
                        }
                        // Attributes are named the same way as the element, prefix plus local
                        // name. Each is created in its own namespace and given its value before it
                        // is set on the element.
                        int attrCount = streamReader.getAttributeCount();
                        if (attrCount>0) {
                           for(int i=0; i<attrCount; i++) {
                              // add attribute here
                              if (streamReader.getAttributePrefix(i)!=null &&
                                 streamReader.getAttributePrefix(i).length()>0)
                                 qName = streamReader.getAttributePrefix(i) + 
                                  ":" + streamReader.getAttributeLocalName(i);
                              else qName = streamReader.getAttributeLocalName(i);
                              XMLAttr a = (XMLAttr)outNode.createAttributeNS(
                                               streamReader.getAttributeNamespace(i), qName);
                              a.setNodeValue(streamReader.getAttributeValue(i));
                              element.setAttributeNode(a);
                            }
                         }
                        ((XMLNode)parent).appendChild((XMLNode)element);
                        // save state on stack
                        stack.push(element);
                        break;  
                     // pop removes the element pushed by the matching START_ELEMENT. A well-formed
                     // stream keeps the stack balanced, so only the document remains on it at
                     // END_DOCUMENT.
                     case XMLStreamReader.END_ELEMENT:
                        // pop out
                        stack.pop();
                        break;
                     case XMLStreamReader.PROCESSING_INSTRUCTION:
                        XMLPI xmlpi = 
                           (XMLPI) outNode.createProcessingInstruction(
                                streamReader.getPITarget(), streamReader.getPIData());
                        ((XMLNode)stack.peek()).appendChild((XMLNode)xmlpi);
                        break;
                     // Each CHARACTERS event becomes its own text node, and adjacent events are
                     // not merged here.
                     case XMLStreamReader.CHARACTERS:
                        XMLText txtNode = (XMLText)outNode.createTextNode(streamReader.getText());
                        ((XMLNode)stack.peek()).appendChild((XMLNode)txtNode);                       
                        break;   
                     case XMLStreamReader.COMMENT:
                        XMLComment xmlc = (XMLComment) outNode.
                               createComment(streamReader.getText()); 
                        ((XMLNode)stack.peek()).appendChild((XMLNode)xmlc);
                        break;
                     case XMLStreamReader.CDATA:
                        XMLCDATA xmlcdata =(XMLCDATA) outNode.
                               createCDATASection(streamReader.getText()); 
                        ((XMLNode)stack.peek()).appendChild((XMLNode)xmlcdata);
                        break;
                     // END_DOCUMENT returns the top of the stack, which is the document when every
                     // element was closed.
                     case XMLStreamReader.END_DOCUMENT:
                        return ((XMLNode)stack.pop());
                     // Any other event, such as SPACE, DTD or ENTITY_REFERENCE, has no case. Its
                     // OXQException is caught just below and reported again under XQJ-0728, with
                     // the event number included in the text.
                     default:
                        throw 
                          new OXQException(OXQConnection.getMesg().getMessage0(
                                 "XQJ-0727") +" "+ event);                   
                   }
                } 
           // Reached only when the reader runs out of events without an END_DOCUMENT. The caller
           // then gets null, not a partial document.
           return null;
        }
        catch(Exception e){
            // Every failure, whether from the reader, the DOM calls or the default case, ends up
            // as one OXQException. Its text is message XQJ-0728 followed by the cause's message
            // and class name.
            throw new OXQException(OXQConnection.getMesg().getMessage0(
                              "XQJ-0728")+ e.getMessage()+" "+ e.getClass().getName());
        }

    }
  
   /** Convert a XQSequence to a document containing nodeList of item. 
    */
   static XMLNode normalizeSequence(XQSequence xqSeq) throws XQException {
        // Works in two passes. The do-while loop collects node references and atomic text into
        // nodeList, and the for loop then copies them under the wrapper element. textNode holds
        // the atomic values seen since the last node.
        ArrayList nodeList = new ArrayList();
        Text textNode = null;
        XMLDocument doc = new XMLDocument();
        // The cast requires an OXQSequence. When firstRegardlessScrollable returns false, XQJ-0676
        // is raised, so a sequence with no items never yields a document with an empty wrapper.
        OXQSequence oxqSeq = (OXQSequence) xqSeq;
        if (!oxqSeq.firstRegardlessScrollable()) 
            throw new OXQException(OXQConnection.getMesg().getMessage0(
                            "XQJ-0676"));
                
        do {
           XQItemType itemType = xqSeq.getItemType();
           int kindType = itemType.getItemKind();
           // Consecutive atomic values run together into one text node separated by single spaces.
           // For example, the atomic items 1, 2 and 3 give the text "1 2 3".
           if (kindType == XQItemType.XQITEMKIND_ATOMIC) {
              if (textNode == null) {
                 textNode = doc.createTextNode(xqSeq.getAtomicValue());
              } else {
                 // adjacent atomic values are separated by a space
                 textNode.appendData(" "+xqSeq.getAtomicValue());
              }
           }
            else if (kindType == XQItemType.XQITEMKIND_NODE ||
                     kindType == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT || 
                     kindType == XQItemType.XQITEMKIND_COMMENT || 
                     kindType == XQItemType.XQITEMKIND_PI || 
                     kindType == XQItemType.XQITEMKIND_TEXT ||
                     kindType == XQItemType.XQITEMKIND_ELEMENT || 
                     kindType == XQItemType.XQITEMKIND_DOCUMENT) 
             {
                 // A node ends the current run of atomic values. The text built so far is queued
                 // before the node, so document order is kept.
                 if (textNode != null) {
                     nodeList.add(textNode);
                     textNode = null;
                 }
                 Node ptr= xqSeq.getNode();
                 // DOCUMENT: add all its kids				
                 if (ptr instanceof XMLDocument) {
                     Node tempNode = ptr.getFirstChild(); 
                     while (tempNode != null) {
                         nodeList.add(tempNode);
                         tempNode = tempNode.getNextSibling();
                     }
                 }
                 else 
                   nodeList.add(ptr);
             }
             else if (kindType == XQItemType.XQITEMKIND_ATTRIBUTE) {
                // An attribute item cannot become a child of the wrapper, so it raises XQJ-0677.
                // Any kind not listed above, such as a schema element kind, raises XQJ-0729.
                throw new OXQException(OXQConnection.getMesg().getMessage0(
                           "XQJ-0677"));
             }
             else 
            throw new OXQException(OXQConnection.getMesg().getMessage0(
                                     "XQJ-0729"));
        } while (xqSeq.next());

        // Wrap the collected nodes in a wrapper element that becomes the document element
        XMLElement elemWrapper = (XMLElement) doc.createElementNS(elemWrapperNS,
                                                                   "xj:" + elemWrapperName);
        // createElementNS does not write namespace declaration attributes, so the xmlns:xj binding
        // is added explicitly. This lets the serialized wrapper carry its prefix.
        elemWrapper.setAttributeNS("http://www.w3.org/2000/xmlns/",
                                   "xmlns:xj", elemWrapperNS);
        // elemWrapper was created by doc, so adoptNode leaves it in doc. The reference it returns
        // is the one appended as the document element.
        XMLElement xmlel = (XMLElement) doc.adoptNode(elemWrapper);
        doc.appendChild(xmlel);
        
        // combine adjacent Text nodes while inserting them in to xmlel
        Text combinedText = null;
       
         // Adjacent Text entries are merged by appending into a copy of the first Text node of
         // each run, so the items' own nodes are left unchanged.
         for (int i = 0; i< nodeList.size(); i++ ) {
            // Trace for atomic 1, a text node x, element a, then atomic 2. nodeList is ["1", x, a]
            // and textNode ends as "2". This loop merges "1" and x into "1x" with no space,
            // appends that text, then a, and the lines below add "2".
            XMLNode nd = (XMLNode) nodeList.get(i);
            if (nd.getNodeType() == Node.TEXT_NODE) {
               if (combinedText == null) {
                  combinedText = (Text) doc.importNode(nd, true);
                }
               else
                  combinedText.appendData(nd.getNodeValue());                  
            }
            else { 
                if (combinedText != null) {
                  xmlel.appendChild(doc.importNode(combinedText, true));
                  combinedText = null;
                }
                // importNode copies the node into doc, so the item keeps its own tree.
                xmlel.appendChild(doc.importNode(nd, true));
          }
        }
           // A text run still open after the last list entry is appended directly, since the
           // importNode call has already made combinedText a node of doc.
           if (combinedText != null)
                xmlel.appendChild(combinedText);
 
      // Atomic values after the last node never reached nodeList. Their text node was created by
      // doc and goes last.
      if (textNode != null) {                
        xmlel.appendChild(textNode);
      }
        // The result is the document itself, whose only child is the wrapper element.
        return (XMLNode) doc;
    }          
 
   
   /** Convert a OXMLItem to a document fragment containing nodeList of one item. 
    */
   static XMLNode normalizeItem(OXMLItem xmlItem) throws XQException {
        // A fresh document owns the returned fragment and the copies placed in it.
        XMLDocument doc = new XMLDocument();
        return normalizeItem(doc, xmlItem);
    } 

   /** Convert a OXMLItem to a document fragment containing nodeList of one item. 
    *  The nodes are imported into the given document.
    */
    static XMLNode normalizeItem(XMLDocument doc, OXMLItem xmlItem) 
                                      throws XQException {
        // Follows the same collecting and merging scheme as normalizeSeq, but for a single engine
        // item. An atomic item becomes one text node holding its lexical value. A document item
        // contributes its children, and any other node item contributes itself.
        ArrayList nodeList = new ArrayList();
        
        XMLDocumentFragment docf =  (XMLDocumentFragment) doc.
                                         createDocumentFragment();
        
       // The item kind comes from mapping the item's engine type with makeOXQItemType. An engine
       // type that mapping rejects raises its unchecked exception here.
       XQItemType itemType  = makeOXQItemType(xmlItem.getItemType());
       int kindType = itemType.getItemKind();
                
        Text textNode = null;
        // An atomic item skips nodeList entirely, and its text node becomes the fragment's only
        // child.
        if (kindType == XQItemType.XQITEMKIND_ATOMIC) 
           textNode = doc.createTextNode(xmlItem.getLexicalValue());
           
       else  if (kindType == XQItemType.XQITEMKIND_NODE ||
                 kindType == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT || 
                 kindType == XQItemType.XQITEMKIND_COMMENT || 
                 kindType == XQItemType.XQITEMKIND_PI || 
                 kindType == XQItemType.XQITEMKIND_TEXT ||
                 kindType == XQItemType.XQITEMKIND_ELEMENT || 
                 kindType == XQItemType.XQITEMKIND_DOCUMENT) 
             {
                 // getNode gives the item's node. It is only read here, and the merging loop below
                 // appends deep copies made with importNode.
                 Node ptr = xmlItem.getNode();
                 // DOCUMENT: add all its kids				
                 if (ptr instanceof XMLDocument) {
                     Node tempNode = ptr.getFirstChild(); 
                     while (tempNode != null) {
                         nodeList.add(tempNode);
                         tempNode = tempNode.getNextSibling();
                      }
                 }
                 else {
                   nodeList.add(ptr);
                 }
             }
             else if (kindType == XQItemType.XQITEMKIND_ATTRIBUTE) {
                throw new OXQException(OXQConnection.getMesg().getMessage0(
                           "XQJ-0677"));
             }
             else 
            throw new OXQException(OXQConnection.getMesg().getMessage0(
                                     "XQJ-0729"));
        
        // textNode and nodeList exclude each other: an atomic item fills only textNode and a node
        // item only nodeList.
        if (textNode != null) {
            docf.appendChild(textNode);
        }
       else {         
      
        // combine adjacent Text nodes while inserting them in to docf
        Text combinedText = null;
       
         // With one item, a text run can only come from a document whose children include adjacent
         // text nodes. For example, children text "a", text "b" and element c give the fragment
         // "ab" followed by a copy of c.
         for (int i = 0; i< nodeList.size(); i++ ) {
            XMLNode nd = (XMLNode) nodeList.get(i);
            if (nd.getNodeType() == Node.TEXT_NODE) {
               if (combinedText == null) {
                  combinedText = (Text) doc.importNode(nd, true);
                }
               else
                  combinedText.appendData(nd.getNodeValue());                  
            }
            else { 
                if (combinedText != null) {
                  docf.appendChild(doc.importNode(combinedText, true));
                  combinedText = null;
                }
                // Non-text nodes are deep-copied into doc. Runs of Text are merged into a copy of
                // the first Text node of the run.
                docf.appendChild(doc.importNode(nd, true));
            }
         }
 
     
        // A trailing text run is appended as it is, since it was already imported into doc.
        if (combinedText != null)
               docf.appendChild(combinedText);
       }

        // The fragment is not attached to doc. By DOM rules, inserting it elsewhere moves its
        // children and leaves the fragment empty.
        return (XMLNode) docf;
    }

   /** 
    * Convert a XQSequence to a document fragment.
    */
   static XMLNode normalizeSeq(XQSequence xqSeq) 
                                      throws XQException {
        // Like normalizeSequence, but returns a fragment without a wrapper element, owned by a
        // fresh document.
        return normalizeSeq(new XMLDocument(), xqSeq);
    } 
  
   /** Convert a XQSequence to a document fragment of the given document.
    */
   static XMLNode normalizeSeq(Document doc, XQSequence xqSeq) 
                                      throws XQException {
        // doc may be any DOM Document, but the cast below needs createDocumentFragment to return
        // an XMLDocumentFragment, which holds for an XMLDocument.
        ArrayList nodeList = new ArrayList();
        Text textNode = null;
        XMLDocumentFragment docf =  (XMLDocumentFragment) doc.
                                         createDocumentFragment();
              
        OXQSequence oxqSeq = (OXQSequence) xqSeq;
        
        // An empty sequence raises XQJ-0676 here instead of producing an empty fragment.
        if (!oxqSeq.firstRegardlessScrollable()) 
            throw new OXQException(OXQConnection.getMesg().getMessage0(
                            "XQJ-0676"));
       
        do {
           XQItemType itemType = xqSeq.getItemType();
           int kindType = itemType.getItemKind();
           // The text node is created by the given doc, so the atomic text can be appended at the
           // end without an import.
           if (kindType == XQItemType.XQITEMKIND_ATOMIC) {
              if (textNode == null) {
                 textNode = doc.createTextNode(xqSeq.getAtomicValue());
              } else {
                 // adjacent atomic values are separated by a space
                 textNode.appendData(" "+xqSeq.getAtomicValue());
              }
           }
            else if (kindType == XQItemType.XQITEMKIND_NODE ||
                     kindType == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT || 
                     kindType == XQItemType.XQITEMKIND_COMMENT || 
                     kindType == XQItemType.XQITEMKIND_PI || 
                     kindType == XQItemType.XQITEMKIND_TEXT ||
                     kindType == XQItemType.XQITEMKIND_ELEMENT || 
                     kindType == XQItemType.XQITEMKIND_DOCUMENT) 
              {
                 // Flushing the atomic text before each node keeps that text in front of the node
                 // in the output.
                 if (textNode != null) {
                     nodeList.add(textNode);
                     textNode = null;
                 }
                 Node ptr= xqSeq.getNode();
                 // DOCUMENT: add all its kids				
                 if (ptr instanceof XMLDocument) {
                     Node tempNode = ptr.getFirstChild(); 
                     while (tempNode != null) {
                         nodeList.add(tempNode);
                         tempNode = tempNode.getNextSibling();
                     }
                  }
                  else 
                   nodeList.add(ptr);
              }
              else if (kindType == XQItemType.XQITEMKIND_ATTRIBUTE) {
                 // An attribute cannot be a fragment child and raises XQJ-0677. Any kind not
                 // listed above raises XQJ-0729.
                 throw new OXQException(OXQConnection.getMesg().getMessage0(
                            "XQJ-0677"));
              }
              else 
            throw new OXQException(OXQConnection.getMesg().getMessage0(
                                     "XQJ-0729"));
          } while (xqSeq.next());
               
        // combine adjacent Text nodes while inserting them in to docf
        Text combinedText = null; // To record adjacent Text nodes of NL
          
        // Example: atomic 1, atomic 2, a comment, then atomic 3 give nodeList ["1 2", comment] and
        // textNode "3". The fragment then holds text "1 2", the comment copy and text "3".
        for (int i = 0; i< nodeList.size(); i++ ) {
           XMLNode nd = (XMLNode) nodeList.get(i);
           if (nd.getNodeType() == Node.TEXT_NODE) {
              if (combinedText == null) {
                 combinedText = (Text) doc.importNode(nd, true);
               }
              else
                 combinedText.appendData(nd.getNodeValue());                  
           }
           else { 
               if (combinedText != null) {
                 docf.appendChild(doc.importNode(combinedText, true));
                 combinedText = null;
               }
               // importNode with deep set to true copies the whole subtree into doc, so the
               // sequence's node stays in its own tree.
               docf.appendChild(doc.importNode(nd, true));
           }
        }
        // If there is no Text node in the mid (ie. no Node accumulated in nodeList), we still
        // need to add the Text node
        if (combinedText != null)
             docf.appendChild(combinedText);
         // Atomic text after the last node goes after any merged text appended above.
         if (textNode != null) {
           docf.appendChild(textNode);
        }
                
          return (XMLNode) docf;
    }

   /**
    * Turns a DOM node into a StAX reader by serializing the node to a file in the working
    * directory and then parsing that file back.
    */
   public static XMLStreamReader makeXMLStreamReader(XMLNode xmlNode) 
          throws XQException {
        XMLStreamReader xmlStreamReader = null;
        XMLStreamReader owReader = null;
        FileInputStream istr = null;
        try {
            XMLInputFactory xif = XMLInputFactory.newInstance();
            // serialize the node to a temporary file and read it back as a stream
            int newSerialNum = ThreadSerialNum.getNextNum();
            // The serial number from ThreadSerialNum is part of the file name; number 7, for
            // example, gives domToStream7.
            String fileName = "domToStream" + newSerialNum;
            FileOutputStream fs =  new FileOutputStream(fileName);
            XMLSAXSerializer serializer = new XMLSAXSerializer(fs);
            // Indentation is turned off so the reader sees no whitespace text that was not in the
            // tree.
            serializer.setProperty("oracle.xml.parser.v2.XMLSAXSerializer.indent",Boolean.FALSE);
            // reportSAXEvents drives the serializer with the node's SAX events, and the serializer
            // writes the resulting markup to fs.
            xmlNode.reportSAXEvents(serializer);
            // Flushed and closed before the input stream is opened, so the reader sees the complete
            // serialized document.
            serializer.flush();
            fs.close();
           
            istr = new FileInputStream(fileName); 
            xmlStreamReader = xif.createXMLStreamReader(istr);
            // The returned reader wraps the StAX reader and is also given the file name and the
            // stream, which its close() deletes and closes.
            owReader = new OWXMLStreamReader(fileName, xmlStreamReader, istr);

         }
         catch(XMLStreamException e){
            // A failure to create the StAX reader is reported under XQJ-0730. Any other failure,
            // including file I/O, keeps only the cause's message.
            throw 
              new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0730")+
                                  " " + e.getMessage());
         }
         catch(Exception e){
            throw new OXQException(e.getMessage());
         }

        // Closing the returned reader is the caller's job. Until then the file stays on disk and
        // istr stays open.
        return owReader;
    }
  
   /**
    * Gives the engine sequence type behind an XQJ item type, or null for a null type. An
    * OXQItemType is used as it is. Another implementation is first rebuilt through OXQDataFactory,
    * and a user-defined type raises XQJ-0731 because only built-in names can be rebuilt.
    */
   static OXMLSequenceType getOXMLType(XQItemType xqItemType) 
          throws XQException {
        if (xqItemType == null) return null;
 
        if (!(xqItemType instanceof OXQItemType)) {
            if(OXQUtils.userDefinedType(xqItemType))
               throw new OXQException(OXQConnection.getMesg().getMessage0(
                                                             "XQJ-0731")); 
            xqItemType = OXQUtils.makeOXQItemType(xqItemType);
        }
        return ((OXQItemType)xqItemType).getOXMLSequenceType();
    } 

   static OXMLItem createBooleanItem(OXMLSequenceType xmlItemType, 
                                     boolean atomicValue)
            throws XQException {

        // Creates the item without a QueryState, so it comes from OXMLItemLocalFactory.
        return(createBooleanItem(xmlItemType, atomicValue, null));
    }

        /** 
         * qstate can be null if the method is called not from a function 
         * body. For example using external variable, context item etc. 
         * When it is given, the item is created through the QueryState.
         */
   static OXMLItem createBooleanItem(OXMLSequenceType xmlItemType, 
                                     boolean atomicValue,
                                     QueryState qstate) 
            throws XQException {
        // The target must pass isOfType against TBOOLEAN. Otherwise XQJ-0629 is raised before any
        // item is made.
        OXMLItem newitem = null;
        if (!xmlItemType.isOfType(OXMLSequenceType.TBOOLEAN))
            throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0629"), "XQJ-0629");
                    
       // With a QueryState the item is created by it; without one the item comes from
       // OXMLItemLocalFactory. Every create method below makes the same choice.
       newitem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                   : qstate.createItem();
        try {
         // The value is first stored as xs:boolean and then converted to the requested type. A
         // failure in either step becomes XQJ-0645, and the cause is dropped.
         newitem.setBoolean(OXMLSequenceType.TBOOLEAN, atomicValue);
         newitem.convert(xmlItemType);
        }
        catch (Exception e) {
           throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0645"), "XQJ-0645"); 
        } 
       return(newitem);
    }


   static OXMLItem createStringItem(OXMLSequenceType xmlItemType, 
                                     String atomicValue)
            throws XQException {

        return(createStringItem(xmlItemType, atomicValue, null));
    }

   static OXMLItem createStringItem(OXMLSequenceType xmlItemType, 
                                     String atomicValue,
                                     QueryState qstate) throws XQException {
        OXMLItem xmlItem = null;
        // Types that fail isOfType against xs:string raise XQJ-0629. The value is then set as
        // xs:string and converted to the requested type, and any failure is reported as XQJ-0645.
        if (!xmlItemType.isOfType(OXMLSequenceType.TSTRING)) {
            throw new XQException(OXQConnection.getMesg().getMessage0(
                   "XQJ-0629"), "XQJ-0629");
        }

       xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                   : qstate.createItem();
        try {
        xmlItem.setString(OXMLSequenceType.TSTRING, atomicValue);
        xmlItem.convert(xmlItemType);
        }
        catch (Exception e) {
           throw new XQException(OXQConnection.getMesg().getMessage0(
                   "XQJ-0645"), "XQJ-0645"); 
        }
       return (xmlItem);
   }

   static OXMLItem createHexItem(OXMLSequenceType xmlItemType, 
                                     byte[] atomicValue)
         throws XQException {
          return(createHexItem(xmlItemType, atomicValue, null));
   }

   static OXMLItem createHexItem(OXMLSequenceType xmlItemType, 
                                     byte[] atomicValue,
                                     QueryState qstate) 
          throws XQException {                                                                                
     // No type check happens here. The bytes are hex encoded and set under the requested type
     // directly, then converted, and any failure becomes XQJ-0645.
     OXMLItem xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem() 
                                 : qstate.createItem(); 
      try {
         xmlItem.setString(xmlItemType,OXQUtils.encode(atomicValue)); 
         xmlItem.convert(xmlItemType);
      }
      catch (Exception e) {
       throw new XQException(OXQConnection.getMesg().getMessage0(
              "XQJ-0645"), "XQJ-0645");
      }
     return(xmlItem);
   }

   /**
    * Writes each byte as two lowercase hex digits, high nibble first; byte 0xAF (-81), for
    * example, gives "af". The buffer holds exactly two characters per byte. An empty array gives
    * an empty string, and a null array throws NullPointerException.
    */
   public static String encode(byte[] byteValue){
         StringBuffer res = new StringBuffer(byteValue.length * 2);
         for(int i = 0; i < byteValue.length; i++) {
               // The shift keeps the sign of a negative byte, so -81 >> 4 is -6. convertDigit then
               // keeps only the low four bits, which gives 10 and therefore 'a'.
               res.append(convertDigit(byteValue[i] >> 4));
               res.append(convertDigit(byteValue[i] & 0x0f));
       }
       return res.toString();  
     }

   
   /**
    * Maps the low four bits of value to one lowercase hex digit: 0 to 9 become '0' to '9', and 10
    * to 15 become 'a' to 'f'.
    */
   private static char convertDigit(int value){
        // Masking first makes any int a valid digit, including the sign-extended values that
        // encode passes in.
        value &= 0x0f;
        if (value >= 10) return (char)(value - 10 + 'a');
        else return (char)(value + '0');
      }

   static OXMLItem createBase64Item(OXMLSequenceType xmlItemType, 
                                     byte[] atomicValue)
         throws XQException {
          return(createBase64Item(xmlItemType, atomicValue, null));
   }

   static OXMLItem createBase64Item(OXMLSequenceType xmlItemType, 
                                     byte[] atomicValue,
                                     QueryState qstate) 
          throws XQException {                                                                                
     // Like createHexItem, this makes no type check. The bytes are Base64 encoded and set under
     // the requested type, then converted, and any failure becomes XQJ-0645.
     OXMLItem xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem() 
                                 : qstate.createItem(); 
      try {
         xmlItem.setString(xmlItemType,encodeBase64(atomicValue)); 
         xmlItem.convert(xmlItemType);
      }
      catch (Exception e) {
       throw new XQException(OXQConnection.getMesg().getMessage0(
              "XQJ-0645"), "XQJ-0645");
      }
     return(xmlItem);
   }
 
   /**
    * Uses the basic Base64 alphabet with padding and no line breaks; bytes 1, 2 and 3, for
    * example, give "AQID".
    */
   public static String encodeBase64(byte[] byteValue){
      return Base64.getEncoder().encodeToString(byteValue);
   }
      

   static OXMLItem createNumberItem(OXMLSequenceType xmlItemType, 
                                     int atomicValue)
            throws XQException {

        return(createNumberItem(xmlItemType, atomicValue, null));
    }

   static OXMLItem createNumberItem(OXMLSequenceType xmlItemType, 
                                     int atomicValue,
                                     QueryState qstate) 
            throws XQException {

        // xs:decimal is the gate because every XML Schema integer type derives from it, so int,
        // short, byte and their unsigned forms all pass.
        OXMLItem xmlItem = null;
        // integer types are checked against decimal
        if (!xmlItemType.isOfType(OXMLSequenceType.TDECIMAL))
            throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0629"), "XQJ-0629");

       xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                   : qstate.createItem();
        try {
           // The int is stored as xs:decimal and then converted to the requested type. Any
           // exception from setInt or convert becomes XQJ-0645, and the cause is dropped.
           xmlItem.setInt(OXMLSequenceType.TDECIMAL, atomicValue);
           xmlItem.convert(xmlItemType);
        }
        catch (Exception e) {
           throw new XQException(OXQConnection.getMesg().getMessage0(
                   "XQJ-0645"), "XQJ-0645"); 
        } 
        return(xmlItem);
    }
    
   static OXMLItem createDecimalItem(OXMLSequenceType xmlItemType, 
                                     BigDecimal atomicValue)
            throws XQException {

        return(createDecimalItem(xmlItemType, atomicValue, null));
    }

   static OXMLItem createDecimalItem(OXMLSequenceType xmlItemType, 
                                     BigDecimal atomicValue,
                                     QueryState qstate) 
            throws XQException {

        // Uses the same decimal gate as createNumberItem. The BigDecimal is stored as xs:decimal
        // and then converted to the requested type.
        OXMLItem xmlItem = null;
        // integer types are checked against decimal
        if (!xmlItemType.isOfType(OXMLSequenceType.TDECIMAL))
            throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0629"), "XQJ-0629");

       xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                   : qstate.createItem();
        try {
           xmlItem.setDecimal(OXMLSequenceType.TDECIMAL, atomicValue);
           xmlItem.convert(xmlItemType);
        }
        catch (Exception e) {
           throw new XQException(OXQConnection.getMesg().getMessage0(
                   "XQJ-0645"), "XQJ-0645"); 
        } 
        return(xmlItem);
    }
    
   static OXMLItem createDurationItem(OXMLSequenceType xmlItemType, 
                                     Duration duration)
            throws XQException {

        return(createDurationItem(xmlItemType, duration, null));
    }

   static OXMLItem createDurationItem(OXMLSequenceType xmlItemType, 
                                     Duration duration,
                                     QueryState qstate) 
            throws XQException {


        OXMLItem xmlItem = null;

         // Any of xs:duration, xs:yearMonthDuration or xs:dayTimeDuration is accepted. Other types
         // raise XQJ-0629.
         if ( !(xmlItemType.isOfType(OXMLSequenceType.TDURATION)) 
             &&  !(xmlItemType.isOfType(OXMLSequenceType.TYMDURATION))
             &&  !(xmlItemType.isOfType(OXMLSequenceType.TDTDURATION)) ) 
            throw new XQException(OXQConnection.getMesg().getMessage0(
                          "XQJ-0629"), "XQJ-0629");

       xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                   : qstate.createItem(); 
        try { 
           // The engine takes a duration as a month count and a second count, each carrying the
           // sign. The Duration field getters return magnitudes, so the sign is applied after
           // summing.
           int sign = duration.getSign();
           // Example: P1Y2M3DT4H5M6.5S gives 14 months and 3*86400 + 4*3600 + 5*60 + 6.5 =
           // 273906.5 seconds. The negated duration gives -14 and -273906.5.
           int months = sign * (duration.getYears() * 12 + duration.getMonths());  
           // Seconds are read as a BigDecimal to keep the fraction. A duration without a seconds
           // field gives null, which adds nothing.
           BigDecimal seconds = (BigDecimal) duration.getField(
                                    DatatypeConstants.SECONDS);            
           // The products use double arithmetic, so a large day count cannot overflow int.
           double dsecs =  duration.getDays() * 24.0 * 60 * 60 
                         + duration.getHours() * 60.0 * 60 
                         + duration.getMinutes() *  60.0;
           if (seconds != null)
              dsecs += seconds.doubleValue();
           dsecs = sign * dsecs;
           // setDuration takes the requested type itself, so no separate convert call follows.
           xmlItem.setDuration(xmlItemType, months, dsecs);
       }
        catch (Exception e) { 
           throw new XQException(OXQConnection.getMesg().getMessage0(
                   "XQJ-0645"), "XQJ-0645");
        }
        return(xmlItem);
    }
    
   static OXMLItem createQNameItem(OXMLSequenceType xmlItemType, 
                                     QName qnameValue)
            throws XQException {

        return(createQNameItem(xmlItemType, qnameValue, null));
    }

   static OXMLItem createQNameItem(OXMLSequenceType xmlItemType, 
                                     QName qnameValue,
                                     QueryState qstate) 
            throws XQException {

        OXMLItem xmlItem = null;

        // Only types passing isOfType against xs:QName are accepted. setQName stores the value
        // under the requested type without a convert step, and any failure becomes XQJ-0645.
        if ( !(xmlItemType.isOfType(OXMLSequenceType.TQNAME)) ) 
            throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0629"), "XQJ-0629");
        
       xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                   : qstate.createItem(); 
        try { 
           xmlItem.setQName(xmlItemType, qnameValue);
        }
        catch (Exception e) { 
           throw new XQException(OXQConnection.getMesg().getMessage0(
                   "XQJ-0645"), "XQJ-0645");
        }
        return(xmlItem);
    }

   static OXMLItem createXMLGregorianCalendarItem(OXMLSequenceType xmlItemType, 
                                     XMLGregorianCalendar xgc)
            throws XQException {

        return(createXMLGregorianCalendarItem(xmlItemType, xgc, null));
    }

   static OXMLItem createXMLGregorianCalendarItem(OXMLSequenceType xmlItemType, 
                                     XMLGregorianCalendar xgc,
                                     QueryState qstate) 
            throws XQException {

        OXMLItem xmlItem = null;

        // The eight date and time types, from xs:dateTime down to xs:gDay, are accepted. Anything
        // else raises XQJ-0629.
        if ( !(xmlItemType.isOfType(OXMLSequenceType.TDATETIME)) 
            &&  !(xmlItemType.isOfType(OXMLSequenceType.TDATE)) 
            &&  !(xmlItemType.isOfType(OXMLSequenceType.TTIME)) 
            &&  !(xmlItemType.isOfType(OXMLSequenceType.TGYEARMONTH))
            &&  !(xmlItemType.isOfType(OXMLSequenceType.TGMONTHDAY))
            &&  !(xmlItemType.isOfType(OXMLSequenceType.TGYEAR))
            &&  !(xmlItemType.isOfType(OXMLSequenceType.TGMONTH))
            &&  !(xmlItemType.isOfType(OXMLSequenceType.TGDAY)) ) 

            throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0629"), "XQJ-0629");
        
       xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                   : qstate.createItem(); 
        try {
            // an undefined timezone is passed on as a flag,
            // with the zone and daylight-saving offsets of the calendar set to zero
            boolean tz_specified = true;
            // When the XML value has no timezone, toGregorianCalendar uses the default zone.
            // Zeroing ZONE_OFFSET and DST_OFFSET removes that default, so the fields are taken
            // exactly as given.
            GregorianCalendar date = xgc.toGregorianCalendar(); 
            if (xgc.getTimezone() == DatatypeConstants.FIELD_UNDEFINED) {
                tz_specified = false;
                date.set(Calendar.ZONE_OFFSET, 0);
                date.set(Calendar.DST_OFFSET, 0);
            }
            // tz_specified tells the engine whether the original value had a timezone of its own.
            xmlItem.setCalendar(xmlItemType, tz_specified, date);


        }
        catch (Exception e) { 
            e.printStackTrace();
           throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0645"), "XQJ-0645");
        }
        return(xmlItem);
    }

    static OXMLItem createLongItem(OXMLSequenceType xmlItemType, 
                                     long atomicValue)
            throws XQException {

        return(createLongItem(xmlItemType, atomicValue, null));
    }

   static OXMLItem createLongItem(OXMLSequenceType xmlItemType, 
                                     long atomicValue,
                                     QueryState qstate) 
            throws XQException {
        // Uses the same decimal gate as the int form. The long is stored as xs:decimal through
        // setDecimal and then converted to the requested type.
        OXMLItem xmlItem = null;
        // integer types are checked against decimal
        if (!xmlItemType.isOfType(OXMLSequenceType.TDECIMAL))
            throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0629"), "XQJ-0629");
        
       xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                   : qstate.createItem();
        try {
           xmlItem.setDecimal(OXMLSequenceType.TDECIMAL, atomicValue);
           xmlItem.convert(xmlItemType);
        }
       catch (Exception e) {
          throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0645"), "XQJ-0645");
       }
       return(xmlItem);
    }
    
   static OXMLItem createFloatItem(OXMLSequenceType xmlItemType, 
                                     float atomicValue)
            throws XQException {

        return(createFloatItem(xmlItemType, atomicValue, null));
    }


    
   static OXMLItem createFloatItem(OXMLSequenceType xmlItemType, 
                                     float atomicValue,
                                     QueryState qstate) 
            throws XQException {
       OXMLItem xmlItem = null;
        // Requires a type passing isOfType against xs:float. The float is widened to double for
        // setDouble but tagged as xs:float, then converted to the requested type.
        if (!xmlItemType.isOfType(OXMLSequenceType.TFLOAT)) 
          throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0629"), "XQJ-0629");
       
      xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                  : qstate.createItem();
       try {
           xmlItem.setDouble(OXMLSequenceType.TFLOAT, atomicValue);
           xmlItem.convert(xmlItemType);
        }
        catch (Exception e) {
          throw new XQException(OXQConnection.getMesg().getMessage0(
                   "XQJ-0645"), "XQJ-0645");
        }
       return(xmlItem);
    }

   static OXMLItem createDoubleItem(OXMLSequenceType xmlItemType, 
                                     double atomicValue)
            throws XQException {

        return(createDoubleItem(xmlItemType, atomicValue, null));
    }


   static OXMLItem createDoubleItem(OXMLSequenceType xmlItemType, 
                                     double atomicValue,
                                     QueryState qstate) 
            throws XQException {
       OXMLItem xmlItem = null;
        // Requires a type passing isOfType against xs:double. The value is set as xs:double and
        // converted, and any failure becomes XQJ-0645.
        if (!xmlItemType.isOfType(OXMLSequenceType.TDOUBLE)) 
          throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0629"), "XQJ-0629");

      xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                  : qstate.createItem();

      try {
          xmlItem.setDouble(OXMLSequenceType.TDOUBLE, atomicValue);
          xmlItem.convert(xmlItemType);
        }
        catch (Exception e) {
          throw new XQException(OXQConnection.getMesg().getMessage0(
                  "XQJ-0645"), "XQJ-0645");
        }
        return xmlItem;
    }

   static OXMLItem createDocumentItem(OXMLSequenceType xmlItemType, 
                                   InputSource i)
            throws XQException {

        return(createDocumentItem(xmlItemType, i, null));
    }

   static OXMLItem createDocumentItem(OXMLSequenceType xmlItemType, 
                                   InputSource i,
                                   QueryState qstate) 
            throws XQException {
        // Parses the input with a new DOMParser into a document and wraps that document as a node
        // item. When a type is given, the item is then checked against it.
        DOMParser parser = new DOMParser();
        // external entities and external DTD subsets are read as empty content
        parser.setEntityResolver(new EntityResolver() {
            // The resolver ignores both identifiers and returns a new empty reader for every
            // lookup.
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        try {
          // A parse error is reported as an XQException that carries only the parser's message,
          // without a message code.
          parser.parse(i);
       } catch(Exception e) {
           throw new XQException(e.getMessage());
       }

        // The parsed document is the node that is handed to setNode below.
        XMLDocument doc = (XMLDocument) parser.getDocument();

      OXMLItem xmlItem = null;
      xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                  : qstate.createItem();
        try { 
           xmlItem.setNode(doc);
        }
        catch (Exception e) { 
           throw new XQException(OXQConnection.getMesg().getMessage0(
                   "XQJ-0645"), "XQJ-0645");
        }
        // The type test runs after the item is built. A document that parses fine but whose item
        // type fails isOfType against the requested type raises XQJ-0732.
        if ((xmlItemType != null) && 
            !(xmlItem.getItemType().isOfType(xmlItemType)))
           throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0732"));

        return (xmlItem);
    }


   static OXMLItem createNodeItem(OXMLSequenceType xmlItemType,
                                  Node xqd)
            throws XQException {

        return(createNodeItem(xmlItemType, xqd, null));
    }

   static OXMLItem createNodeItem(OXMLSequenceType xmlItemType,
                                  Node xqd,
                                  QueryState qstate) 
            throws XQException {

        // Nodes from other DOM implementations are deep-copied into a new XMLDocument. An XMLNode
        // is used as given, without copying. A document cannot be imported, so its children are.
        if (!(xqd instanceof XMLNode)) {
          // The copy goes into a new XMLDocument so that the item's node is an XMLNode, which the
          // setNode cast below needs.
          XMLDocument doc = new XMLDocument();
          try {
             // For a document from another DOM, every child except the doctype is imported in
             // order, because DOM does not allow importing DocumentType nodes.
             if (xqd.getNodeType() == Node.DOCUMENT_NODE) {
                for (Node n = xqd.getFirstChild(); n != null; n = n.getNextSibling())
                   if (n.getNodeType() != Node.DOCUMENT_TYPE_NODE)
                      doc.appendChild(doc.importNode(n, true));
                xqd = doc;
             } else
                xqd = doc.importNode(xqd, true);
          } catch (Exception e) {
             // Any DOM error during the copy becomes XQJ-0645.
             throw new XQException (OXQConnection.getMesg().
               getMessage0("XQJ-0645"), "XQJ-0645");
          } 
       }

       OXMLItem xmlItem = null;
     xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                 : qstate.createItem();
      try { 
         // The cast holds on both paths: xqd was already an XMLNode, or it was replaced by a node
         // of the new XMLDocument.
         xmlItem.setNode((XMLNode)xqd);
      }
      catch (Exception e) { 
         throw new XQException(OXQConnection.getMesg().getMessage0(
                "XQJ-0645"), "XQJ-0645");
      }

        // A null xmlItemType skips the check. Otherwise a node whose item type fails isOfType
        // against the requested type raises XQJ-0733.
        if ((xmlItemType != null) && 
            !(xmlItem.getItemType().isOfType(xmlItemType)))
           throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0733"));

     return (xmlItem);
    }

   static OXMLSequence createOXMLSequence(XQSequence xqSeq)
            throws XQException {
        // Without a QueryState, the sequence and its items come from the local factories.
        return(createOXMLSequence(null, xqSeq));
    }
 
   static OXMLSequence createOXMLSequence(QueryState qstate, XQSequence xqSeq) 
                                                          throws XQException {
        // Copies the items of an OXQSequence, from its current position to the end, into a new
        // engine sequence. Reading advances xqSeq past its last item, so the caller's sequence is
        // consumed. Any other XQSequence implementation raises XQJ-0642.
        if (xqSeq instanceof OXQSequence) {
       OXMLSequence oxmlSequence = (qstate == null) 
          ? OXMLSequenceLocalFactory.getInstance().getOXMLSequence()
          : qstate.createSequence();
           OXQItem oxqItem;
           OXMLItem itemCopy;

           // include the current item, if the sequence is positioned on one
           if (((OXQSequence) xqSeq).isOnItem()) {
             // When the sequence is positioned on an item, that item is copied first; items before
             // the position are never included. A sequence on its 2nd of 4 items, for example,
             // yields items 2, 3 and 4.
             oxqItem = (OXQItem)xqSeq.getItem();
             itemCopy = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                             : qstate.createItem();
             itemCopy.copyItem(oxqItem.getOXMLItem());
             oxmlSequence.appendItem(itemCopy);
           }

          // Each new item comes from the same source as the sequence, the QueryState when one is
          // given, and is filled by copyItem. A sequence already past its end adds nothing here.
          while (xqSeq.next()) {
             oxqItem = (OXQItem)xqSeq.getItem();
             itemCopy = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                           : qstate.createItem();
             itemCopy.copyItem(oxqItem.getOXMLItem());
             oxmlSequence.appendItem(itemCopy);
           }

            return(oxmlSequence);
        }
        else
            throw new OXQException(OXQConnection.getMesg().getMessage0(
                                     "XQJ-0642"));
    }


   // Here we create the atomicItem from a string according to the sequence type
   // it is assumed that the string is in the right format.
   //
   // This method shouldn't be called for nodes
   //
   // qstate can be null if the method is called not from a function body
   // For example using external variable, context item etc. When it is
   // given, the item is created through the QueryState.
   //
   static OXMLItem createAtomicItem(OXMLSequenceType xmlType, String str)
           throws XQException {    
         return(createAtomicItem(xmlType, str, null));
    }

   static OXMLItem createAtomicItem(OXMLSequenceType xmlType, String str,
                                    QueryState qstate)
           throws XQException {    

          // if cnode and document node
          if (xmlType.isOfType(OXMLSequenceType.NODE_ZERO_OR_MORE)) 
               throw new XQException(OXQConnection.getMesg().getMessage0(
                                     "XQJ-0624"));

          // Any node type is rejected up front with XQJ-0624. The string is then stored as
          // xs:string and converted to xmlType, so "42" with xs:integer gives an integer item. An
          // exception from either step becomes XQJ-0645.
          OXMLItem xmlItem = null;
        xmlItem = (qstate == null) ? OXMLItemLocalFactory.getInstance().getOXMLItem()
                                       : qstate.createItem();
         try {
              xmlItem.setString(OXMLSequenceType.TSTRING, str);
              xmlItem.convert(xmlType);
         } catch (Exception e) {
              throw new XQException(OXQConnection.getMesg().getMessage0(
                                   "XQJ-0645"), "XQJ-0645");
         }
       return xmlItem;
    }

    /**
     * Maps each listed XQJ base type constant to its shared xs QName constant, so every caller
     * gets the same instances. A value without a case raises an unchecked exception with message
     * XQJ-0734.
     */
    static QName getTypeNameForBaseType(int baseType)
    {
       QName qname;
       switch(baseType)
       {
          case XQItemType.XQBASETYPE_ANYURI:
        qname = anyURI; break;
          case XQItemType.XQBASETYPE_ANYSIMPLETYPE:
        qname = anySimpleType; break;
          case XQItemType.XQBASETYPE_ANYTYPE:
        qname = anyType; break;
          case XQItemType.XQBASETYPE_ANYATOMICTYPE:
        qname = anyAtomicType; break;
          case XQItemType.XQBASETYPE_BOOLEAN:
        qname = booleanType; break;
          case XQItemType.XQBASETYPE_BASE64BINARY:
        qname = base64Binary; break;
          case XQItemType.XQBASETYPE_BYTE:
        qname = byteType; break;
          case XQItemType.XQBASETYPE_HEXBINARY:
        qname = hexBinary; break;
          case XQItemType.XQBASETYPE_INT:
        qname = intType; break;
          case XQItemType.XQBASETYPE_INTEGER:
        qname = integer; break;
          case XQItemType.XQBASETYPE_DECIMAL:
        qname = decimal; break;
          case XQItemType.XQBASETYPE_DOUBLE:
        qname = doubleType; break;
          case XQItemType.XQBASETYPE_NEGATIVE_INTEGER:
        qname = negativeInteger; break;
          case XQItemType.XQBASETYPE_LONG:
        qname = longType; break;
          case XQItemType.XQBASETYPE_FLOAT:
        qname = floatType; break;
          case XQItemType.XQBASETYPE_SHORT:
        qname = shortType; break;
          case XQItemType.XQBASETYPE_STRING:
        qname = string; break;
          case XQItemType.XQBASETYPE_UNTYPED:
        qname = untyped; break;
          case XQItemType.XQBASETYPE_UNSIGNED_BYTE:
        qname = unsignedByte; break;
          case XQItemType.XQBASETYPE_UNSIGNED_INT:
        qname = unsignedInt; break;
          case XQItemType.XQBASETYPE_UNSIGNED_LONG:
        qname = unsignedLong; break;
          case XQItemType.XQBASETYPE_UNSIGNED_SHORT:
        qname = unsignedShort; break;
          case XQItemType.XQBASETYPE_UNTYPEDATOMIC:
        qname = untypedAtomic; break;
          case XQItemType.XQBASETYPE_DATE:
        qname = date; break;
          case XQItemType.XQBASETYPE_DATETIME:
        qname = dateTime; break;
          case XQItemType.XQBASETYPE_DAYTIMEDURATION:
        qname = dayTimeDuration; break;
          case XQItemType.XQBASETYPE_YEARMONTHDURATION:
        qname = yearMonthDuration; break;
          case XQItemType.XQBASETYPE_DURATION:
        qname = duration; break;
          case XQItemType.XQBASETYPE_GDAY:
        qname = gDay; break;
          case XQItemType.XQBASETYPE_GMONTH:
        qname = gMonth; break;
          case XQItemType.XQBASETYPE_GMONTHDAY:
        qname = gMonthDay; break;
          case XQItemType.XQBASETYPE_GYEAR:
        qname = gYear; break;
          case XQItemType.XQBASETYPE_GYEARMONTH:
        qname = gYearMonth; break;
          case XQItemType.XQBASETYPE_NOTATION:
        qname = NOTATION; break;
          case XQItemType.XQBASETYPE_QNAME:
        qname = QNameType; break;
          case XQItemType.XQBASETYPE_TIME:
        qname = time; break;
          case XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER:
        qname = nonPositiveInteger; break;
          case XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER:
        qname = nonNegativeInteger; break;
          case XQItemType.XQBASETYPE_POSITIVE_INTEGER:
        qname = positiveInteger; break;
          case XQItemType.XQBASETYPE_NORMALIZED_STRING:
        qname = normalizedString; break;
          case XQItemType.XQBASETYPE_TOKEN:
        qname = token; break;
          case XQItemType.XQBASETYPE_LANGUAGE:
        qname = language; break;
          case XQItemType.XQBASETYPE_NMTOKEN:
        qname = NMTOKEN; break;
          case XQItemType.XQBASETYPE_NAME:
        qname = Name; break;
          case XQItemType.XQBASETYPE_NCNAME:
        qname = NCName; break;
          case XQItemType.XQBASETYPE_ID:
        qname = ID; break;
          case XQItemType.XQBASETYPE_IDREF:
        qname = IDREF; break;
          case XQItemType.XQBASETYPE_IDREFS:
        qname = IDREFS; break;
          case XQItemType.XQBASETYPE_ENTITY:
        qname = ENTITY; break;
          case XQItemType.XQBASETYPE_ENTITIES:
        qname = ENTITIES; break;
          case XQItemType.XQBASETYPE_NMTOKENS:
        qname = NMTOKENS; break;
          default:
        throw new RuntimeException(OXQConnection.getMesg().getMessage0(
                                      "XQJ-0734"));
       }
       return qname;
    }

   // schema-based kinds are always user-defined; atomic, attribute, element
   // and document-element kinds are when their type name is not built-in
   static boolean userDefinedType(XQItemType xqItemType) throws XQException
    {
       // Kinds not listed below, such as node, text, comment, PI, document and item, return false.
       // For the four kinds that look at a type name, a null name counts as built-in. Otherwise
       // the lookup in types decides by namespace and local name only, so a name in any other
       // namespace returns true.
       switch(xqItemType.getItemKind())
        {
            case XQItemType.XQITEMKIND_SCHEMA_ELEMENT:
            case XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE:
            case XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
                    return true;
                    
            case XQItemType.XQITEMKIND_ATOMIC:
            case XQItemType.XQITEMKIND_ATTRIBUTE:
            case XQItemType.XQITEMKIND_ELEMENT:
            case XQItemType.XQITEMKIND_DOCUMENT_ELEMENT:
                    QName qname = xqItemType.getTypeName();
                    if (qname == null) return false;
                    if (OXQUtils.types.contains(qname))
                        return false;
                    else
                        return true;
        }       
        return false;
    }
   public static XQItemType makeOXQItemType(XQItemType xqItemType) 
                                                  throws XQException {
        // Rebuilds an XQJ item type through OXQDataFactory, so callers can cast the result to
        // OXQItemType. Only the fields each kind uses are copied: the PI name, or the node name,
        // base type, type name and nillable flag of an element.
        int itemKind = xqItemType.getItemKind();
        XQItemType it;
                                                  
        XQDataFactory qdf = new OXQDataFactory(); 
                
       // Schema-element, schema-attribute, document-schema-element and item kinds have no branch
       // below. They raise XQJ-0735 with the kind number appended.
       if (itemKind == XQItemType.XQITEMKIND_ATOMIC)
          it = qdf.createAtomicType(xqItemType.getBaseType());

       else if (itemKind == XQItemType.XQITEMKIND_PI)
          it = qdf.createProcessingInstructionType(xqItemType.getPIName());

       else if (itemKind == XQItemType.XQITEMKIND_NODE)
          it = qdf.createNodeType();

       else if (itemKind == XQItemType.XQITEMKIND_TEXT)
          it = qdf.createTextType();

       else if (itemKind == XQItemType.XQITEMKIND_ATTRIBUTE)
          it = qdf.createAttributeType(xqItemType.getNodeName(), 
                                          xqItemType.getBaseType());

       else if (itemKind == XQItemType.XQITEMKIND_ELEMENT)
          it = qdf.createElementType(
                             xqItemType.getNodeName(), 
                             xqItemType.getBaseType(),
                             xqItemType.getTypeName(),
                             null,
                             xqItemType.isElementNillable());

       else if (itemKind == XQItemType.XQITEMKIND_DOCUMENT)
          it = qdf.createDocumentType();

       else if (itemKind == XQItemType.XQITEMKIND_COMMENT)
          it = qdf.createCommentType();

       else if (itemKind == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
           it = qdf.createDocumentElementType(
                     qdf.createElementType(
                             xqItemType.getNodeName(), 
                             xqItemType.getBaseType(),
                             xqItemType.getTypeName(),
                             null,
                             xqItemType.isElementNillable()));
        else
           throw new OXQException(OXQConnection.getMesg().getMessage0(
                                     "XQJ-0735")+" "+ itemKind);
        return it;
    }


   public static OXQItem makeOXQItem(XQItem item) throws XQException { 
       // Converts any XQItem to an OXQItem through its Java object form. User-defined types raise
       // XQJ-0646, and all other items are rebuilt by OXQDataFactory from getObject and the
       // original item type.
       XQItemType itemType = item.getItemType();
                XQDataFactory qdf = new OXQDataFactory();
       if (userDefinedType(itemType)) throw new 
                          OXQException(OXQConnection.getMesg().getMessage0(
                                                      "XQJ-0646")); 
       return (OXQItem) qdf.createItemFromObject(item.getObject(), itemType);       
    }
 
   
   public static void contextItemTypeCheck(OXMLItem oxmlItem, 
                                      XQItemType xqItemType,
                                      OXQConnection qc
                                      ) throws XQException {
          // With no type or no item there is nothing to compare, so a null type accepts any item.
          if (xqItemType == null || oxmlItem == null) {
          return;
          }

          // A type from another implementation is rebuilt as in getOXMLType, except that a
          // user-defined one raises XQJ-0647 here.
          if(!(xqItemType instanceof OXQItemType)) {
              if (OXQUtils.userDefinedType(xqItemType))
                 throw new OXQException(OXQConnection.getMesg().getMessage0(
                                                             "XQJ-0647"));
             xqItemType = OXQUtils.makeOXQItemType(xqItemType);
          }

         OXMLSequenceType oxmlType = ((OXQItemType)xqItemType).
                                                   getOXMLSequenceType();
            
          // The item's own engine type must pass isOfType against the requested one. Otherwise
          // XQJ-0640 is raised.
          if (!(oxmlItem.getItemType().isOfType(oxmlType))){
             throw new OXQException(OXQConnection.getMesg().getMessage0(
                                     "XQJ-0640"));
         }
        return;
    }
 
   // Serializes the item, or else the sequence, to result through an identity stylesheet
   static void serializationHelper(PrintWriter result, Properties props, XQSequence xqSeq, OXMLItem item) throws XQException {
      // A non-null item takes precedence; xqSeq is read only when item is null.
      XMLNode normalizedNode = (item!=null)? normalizeItem(item):normalizeSeq(xqSeq);

      try {
          // OXQSequence.xsltIdentity is parsed into a stylesheet on every call. The stylesheet is
          // never applied to the tree; it only supplies the output settings that XSLOutput starts
          // from.
          XSLStylesheet xss = new XSLProcessor().
                  newXSLStylesheet(new StringReader(OXQSequence.xsltIdentity));
          XSLOutput xsOut = new XSLOutput(xss);
          Properties userProps = props;
          // When props is given, the key is put into that same object. The caller's Properties
          // therefore holds omit-xml-declaration=yes afterwards, and any value the caller had set
          // for that key is overridden.
          if (props == null) userProps = new Properties();
          userProps.put ("omit-xml-declaration", "yes");
          xsOut.setProps(userProps);
          XSLSAXPrintDriver sxp = new XSLSAXPrintDriver(result, xsOut);
          // The normalized fragment sends its SAX events straight to the print driver, which
          // writes them to result. flush makes sure all output reaches the writer before the
          // method returns.
          normalizedNode.reportSAXEvents(sxp);
          sxp.flush();  
      } catch (Exception e) {
          // Any failure, whether from the stylesheet or from printing, becomes an XQException that
          // carries only the cause's message.
          throw new XQException(e.getMessage());
      }
  }

   static void checkStringType(XQItemType typeTest) throws XQException {
      // A null type means no test was requested, and it passes.
      if (typeTest == null) return;
      if (typeTest.getItemKind() != XQItemType.XQITEMKIND_ATOMIC)
         throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0736"));
      // Accepted base types are xs:string, the single-valued types derived from it listed here,
      // plus untypedAtomic, anyURI and NOTATION. For example, XQBASETYPE_TOKEN passes, while
      // XQBASETYPE_INTEGER and list types such as IDREFS raise XQJ-0736, as does any non-atomic
      // kind.
      int bTyp = typeTest.getBaseType();
      if (bTyp != XQItemType.XQBASETYPE_STRING 
          && bTyp != XQItemType.XQBASETYPE_NORMALIZED_STRING
          && bTyp != XQItemType.XQBASETYPE_TOKEN
          && bTyp != XQItemType.XQBASETYPE_LANGUAGE
          && bTyp != XQItemType.XQBASETYPE_NMTOKEN
          && bTyp != XQItemType.XQBASETYPE_NAME
          && bTyp != XQItemType.XQBASETYPE_NCNAME
          && bTyp != XQItemType.XQBASETYPE_ID
          && bTyp != XQItemType.XQBASETYPE_IDREF
          && bTyp != XQItemType.XQBASETYPE_ENTITY
          && bTyp != XQItemType.XQBASETYPE_UNTYPEDATOMIC
          && bTyp != XQItemType.XQBASETYPE_ANYURI 
          && bTyp != XQItemType.XQBASETYPE_NOTATION)
         throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0736"));
   }
	
	
}

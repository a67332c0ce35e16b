package oracle.xquery.xqj;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Iterator;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQDataFactory;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.parser.v2.DocumentBuilder;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xml.xqxp.functions.builtIns.FNUtil;
import oracle.xquery.XQMesg;
import oracle.xquery.XQueryContextHandler;
import oracle.xquery.exec.QueryState;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * <p>Title: OXQDataFactory</p>
 * <p>Description: An <code>XQDataFactory</code> is a factory for creating
 * <code>XQItem</code>s and <code>XQItemType</code>s for a particular
 * <code>XQConnection</code>.</p>
 */

public class OXQDataFactory implements XQDataFactory {

  PrintWriter logWriter = null;
  /**
   * Every item built by this factory is created against this one query state.
   */
  QueryState qryState = new QueryState(false);
  
  /**
   * Static, so one message instance is shared by all factories.
   */
  public static XQMesg msg = XQMesg.newInstance( null );

  /**
   * The message and context handler are installed on qryState here, before any item can be created
   * against it.
   */
  OXQDataFactory() {
    qryState.setMessage(msg);
    qryState.setXQueryContextHandler( new XQueryContextHandler() );
  }

  /**
   * Create a new <code>XQItem</code> from a Java object.  The Java object
   * is converted to an <code>XQItem</code> according to its Java type.
   *
   *
   * @param    object             an <code>Object</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> instance given an <code>Object</code> value.
   * @throws <code>XQException</code> - If the given Java object cannot be converted
   * to an <code>XQItem</code> argument does not match <code>type</code> or
   * is not a valid value of <code>type</code>.
   */
  public XQItem createItemFromObject(Object object, XQItemType type)
    throws XQException {
    doCxnChecks();
    
    XQItem xqi = null;
    
    OXMLSequenceType oxmlType = null;
    // Dispatch is on the runtime class of the object. A null object matches no branch and ends in
    // XQJ-0665, as does any class not listed. Boxed primitives delegate to the matching
    // createItemFromX, so that method's type check and default type apply.
    if( object instanceof Boolean){
      xqi = createItemFromBoolean( ((Boolean)object).booleanValue(), type);
    }else if(object instanceof Byte){
      xqi = createItemFromByte(((Byte)object).byteValue(), type);
    }else if(object instanceof Float){
    	xqi = createItemFromFloat(((Float)object).floatValue(), type);
    }else if(object instanceof Double){
      xqi = createItemFromDouble(((Double)object).doubleValue(), type);
    }else if(object instanceof Integer){
    	xqi = createItemFromInt(((Integer)object).intValue(), type);
    }else if(object instanceof Long){
    	xqi = createItemFromLong(((Long)object).longValue(), type);
    }else if(object instanceof Short){
    	xqi = createItemFromShort(((Short)object).shortValue(), type);
    }else if(object instanceof byte[]){
      // A byte array defaults to hexBinary. A caller's type must be hexBinary or base64Binary as
      // judged by isOfType, otherwise XQJ-0629. For example, new byte[]{0x0A} with no type becomes
      // a hexBinary item.
      oxmlType = OXQUtils.getOXMLType(type);
      if( oxmlType == null ) oxmlType = OXMLSequenceType.THEXBINARY;
      if( oxmlType.isOfType(OXMLSequenceType.THEXBINARY)){
        OXMLItem item = OXQUtils.createHexItem(oxmlType, (byte[])object, qryState);
        xqi = new OXQItem(item);
      }else if( oxmlType.isOfType(OXMLSequenceType.TBASE64BINARY)){
        OXMLItem item = OXQUtils.createBase64Item(oxmlType, (byte[])object, qryState);
        xqi = new OXQItem(item);
      }else{
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0629"),"XQJ-0629");
      }
    }else if(object instanceof String){
      
      // checkStringType validates the caller's type before anything else. A string-derived type
      // stores the string as a string item. Any other accepted type goes through
      // createItemFromAtomicValue, which takes the string as the lexical form of that type.
      OXQUtils.checkStringType(type);
      
      oxmlType = OXQUtils.getOXMLType(type);
      if( oxmlType == null ) oxmlType = OXMLSequenceType.TSTRING;
      if( oxmlType.isOfType(OXMLSequenceType.TSTRING)){
        xqi =  createItemFromString( (String)object, type );
      }
      else {
        if( type == null )
          type = createAtomicType( XQItemType.XQBASETYPE_STRING );
        xqi = createItemFromAtomicValue( (String)object, type );
      }
    }else if(object instanceof BigDecimal){
      oxmlType = OXQUtils.getOXMLType(type);
      if(oxmlType==null) oxmlType = OXMLSequenceType.TDECIMAL;
      xqi = new OXQItem(OXQUtils.createDecimalItem(oxmlType, (BigDecimal)object, qryState));
    }else if(object instanceof BigInteger){
      oxmlType = OXQUtils.getOXMLType(type);
      if(oxmlType==null) oxmlType = OXMLSequenceType.TINTEGER;
      // A BigInteger is wrapped in a BigDecimal of scale zero and built by the decimal creator.
      // Without a type it takes TINTEGER, so BigInteger 42 becomes an integer item holding 42.
      xqi = new OXQItem(OXQUtils.createDecimalItem(oxmlType, new BigDecimal((BigInteger)object), qryState));      
    }else if(object instanceof Duration){
      oxmlType = OXQUtils.getOXMLType(type);
      // An explicit type skips the detection entirely, and the Duration is handed to
      // createDurationItem with the caller's type.
      if(oxmlType==null){
        try{
          Duration dobj = ((Duration)object);
          
          // distinguish the duration subtypes by their schema type
          
          if( dobj.getXMLSchemaType().equals(DatatypeConstants.DURATION) ){
            oxmlType = OXMLSequenceType.TDURATION;
          }else
          if( dobj.getXMLSchemaType().equals(DatatypeConstants.DURATION_YEARMONTH) ){
            oxmlType = OXMLSequenceType.TYMDURATION;
          }else{
            oxmlType = OXMLSequenceType.TDTDURATION;
          }
          
        }catch(Exception ex ){
          throw new OXQException(OXQConnection.getMesg().getMessage0("XQJ-0663")); 
        }
      }
      xqi = new OXQItem(OXQUtils.createDurationItem(oxmlType, (Duration)object, qryState));
    }else if(object instanceof XMLGregorianCalendar ){
      oxmlType = OXQUtils.getOXMLType(type);
      try{
        if( oxmlType ==null ){
          XMLGregorianCalendar cobj = (XMLGregorianCalendar)object;
          // The schema type follows from which calendar fields are set. For example, a calendar
          // with only month and day set is a gMonthDay. getXMLSchemaType throws
          // IllegalStateException when the set fields match none of the eight types, and that
          // surfaces as XQJ-0664. An explicit type skips this detection.
          if( cobj.getXMLSchemaType().equals(DatatypeConstants.DATETIME)){
            oxmlType = OXMLSequenceType.TDATETIME;
          }else if(cobj.getXMLSchemaType().equals(DatatypeConstants.DATE)){
            oxmlType = OXMLSequenceType.TDATE;
          }else if(cobj.getXMLSchemaType().equals(DatatypeConstants.TIME)){
            oxmlType = OXMLSequenceType.TTIME;
          }else if( cobj.getXMLSchemaType().equals(DatatypeConstants.GYEARMONTH)){
            oxmlType = OXMLSequenceType.TGYEARMONTH;
          }else if( cobj.getXMLSchemaType().equals(DatatypeConstants.GMONTHDAY)){
            oxmlType = OXMLSequenceType.TGMONTHDAY;
          }else if( cobj.getXMLSchemaType().equals(DatatypeConstants.GYEAR)){
            oxmlType = OXMLSequenceType.TGYEAR;
          }else if( cobj.getXMLSchemaType().equals(DatatypeConstants.GMONTH)){
            oxmlType = OXMLSequenceType.TGMONTH;
          }else{
            // getXMLSchemaType returns one of eight constants or throws, so the only value left
            // here is the gDay one.
            oxmlType = OXMLSequenceType.TGDAY;
          }
        }
      }catch(Exception ex ){
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0664"));        
      }
      xqi = new OXQItem(OXQUtils.createXMLGregorianCalendarItem(oxmlType, (XMLGregorianCalendar)object, qryState));
    }else if(object instanceof QName){
      oxmlType = OXQUtils.getOXMLType(type);
      if(oxmlType==null) oxmlType = OXMLSequenceType.TQNAME;
      xqi = new OXQItem(OXQUtils.createQNameItem(oxmlType, (QName)object, qryState));
    }else if(object instanceof Node ){
      xqi = createItemFromNode( (Node)object,type);
    }
    else{ // no corresponding type
      // Reached by null and by any class not tested above.
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0665"));
    }
    return xqi;
  }

  /**
   * Creates an atomic <code>XQItem</code> instance given a sub type of
   * <code>boolean</code>.
   *
   *
   * @param    value              a <code>boolean</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws    <code>XQException</code> - If <code>type</code> is not a
   * subtype of <code>boolean</code> (eg. <code>XSDATE</code>) or if the
   * argument does not match the declared type.
   */
  public XQItem createItemFromBoolean(boolean value, XQItemType type)
    throws XQException {

    doCxnChecks();
    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    if( oxmlType == null)  oxmlType = OXMLSequenceType.TBOOLEAN;
    return new OXQItem( OXQUtils.createBooleanItem(oxmlType, value, qryState));

  }

  /**
   * Creates an atomic <code>XQItem</code> instance given a sub type of
   * <code>byte</code>.
   *
   *
   * @param    value              a <code>byte</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the type parameter is not a subtype of
   * byte (eg. xs:unsignedByte) or if the type parameter does not match the value
   * parameter or is not a valid value of type parameter.
   */
  public XQItem createItemFromByte(byte value, XQItemType type)
    throws XQException {

    doCxnChecks();
    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    // The default is the same type createAtomicType uses for XQBASETYPE_BYTE. Byte, short and int
    // all go through createNumberItem, while long has its own creator.
    if(oxmlType==null)  oxmlType = FNUtil.TBYTE;
    return new OXQItem(OXQUtils.createNumberItem(oxmlType, value, qryState));

  }

  /**
   * Creates an atomic <code>XQItem</code> instance given a sub type of
   * <code>double</code>.
   *
   *
   * @param    value              a <code>double</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the type parameter is not a subtype of
   * double (eg. xs:float) or if the type parameter does not match the value
   * parameter or is not a valid value of type parameter.
   */
  public XQItem createItemFromDouble(double value, XQItemType type)
    throws XQException {

    doCxnChecks();

    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    if(oxmlType==null)  oxmlType = OXMLSequenceType.TDOUBLE;
    return new OXQItem(OXQUtils.createDoubleItem(oxmlType, value, qryState));

  }

  /**
   * Creates an atomic <code>XQItem</code> instance given a sub type of
   * <code>float</code>.
   *
   *
   * @param    value              a <code>float</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the type parameter is not a subtype of
   * float (eg. xs:double) or if the type parameter does not match the value
   * parameter or is not a valid value of type parameter.
   */
  public XQItem createItemFromFloat(float value, XQItemType type)
    throws XQException {

    doCxnChecks();
    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    if(oxmlType==null)  oxmlType = OXMLSequenceType.TFLOAT;
    return new OXQItem(OXQUtils.createFloatItem(oxmlType, value, qryState));
  }

  /**
   * Creates an atomic <code>XQItem</code> instance given a sub type of
   * <code>int</code>.
   *
   *
   * @param    value              a <code>int</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the type parameter is not a subtype of
   * int (eg. xs:nonNegativeInteger) or if the type parameter does not match the
   * value parameter or is not a valid value of type parameter.
   */
  public XQItem createItemFromInt(int value, XQItemType type)
    throws XQException {

    doCxnChecks();
    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    // The default is the same type createAtomicType uses for XQBASETYPE_INT.
    if(oxmlType==null)  oxmlType = FNUtil.TINT;
    return new OXQItem(OXQUtils.createNumberItem(oxmlType, value, qryState));

  }

  /**
   * Creates an atomic <code>XQItem</code> instance given a sub type of
   * <code>long</code>.
   *
   *
   * @param    value              a <code>long</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the type parameter is not a subtype of
   * long (eg. xs:integer) or if the type parameter does not match the value
   * parameter or is not a valid value of type parameter.
   */
  public XQItem createItemFromLong(long value, XQItemType type)
    throws XQException {

    doCxnChecks();
    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    // The default is the same type createAtomicType uses for XQBASETYPE_LONG.
    if(oxmlType==null)  oxmlType = FNUtil.TLONG;
    return new OXQItem(OXQUtils.createLongItem(oxmlType, value, qryState));

  }

  /**
   * Creates an <code>XQItem</code> instance given a <code>Node</code>.
   *
   *
   * @param    node               a <code>Node</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the node is <code>null</code> or the
   * type argument is a user defined type.
   */
  public XQItem createItemFromNode(Node node, XQItemType type)
    throws XQException {

      // A null node gives XQJ-0650 before the connection state is checked. A user-defined type
      // gives XQJ-0648, and a null type is allowed.
      if( node == null )
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
      doCxnChecks();
      
    if( type != null && OXQUtils.userDefinedType(type))
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0648"),"XQJ-0648");

    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    return new OXQItem(OXQUtils.createNodeItem( oxmlType, node, qryState));
  }

  /**
   * Creates an atomic <code>XQItem</code> instance given a sub type of
   * <code>short</code>.
   *
   *
   * @param    value              a <code>short</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the type parameter is not a subtype of
   * short (eg. xs:integer) or if the type parameter does not match the value
   * parameter or is not a valid value of type parameter.
   */
  public XQItem createItemFromShort(short value, XQItemType type)
    throws XQException {

    doCxnChecks();
    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    // The default is the same type createAtomicType uses for XQBASETYPE_SHORT.
    if(oxmlType==null)  oxmlType = FNUtil.TSHORT;
    return new OXQItem(OXQUtils.createNumberItem(oxmlType, value, qryState));

  }

  /**
   * Converts a string value to a typed value.
   *
   * Creates an typed <code>XQItem</code> instance from an <code>XQItemType</code> object and
   * a <code>String</code> value.
   *
   * @param    value              a <code>String</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   * @return an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the type or value argument is
   * null, or value is not a valid value for type.
   */
  public XQItem createItemFromAtomicValue(String value, XQItemType type)
    throws XQException {

    // Both value and type are required. A null value gives XQJ-0650 and a null type gives
    // XQJ-0666, both ahead of the connection check. There is no default type, unlike
    // createItemFromString.
    if( value == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
    if( type == null )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0666"));
      
    doCxnChecks();

    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    return new OXQItem(OXQUtils.createAtomicItem( oxmlType, value, qryState));

  }

  /**
   * Creates an atomic <code>XQItem</code> instance given a sub type of
   * <code>String</code>.
   *
   *
   * @param    value              a <code>String</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the value is null, the type parameter
   * is not a subtype of string or if the type parameter does not match the value
   * parameter or is not a valid value of type parameter.
   */
  public XQItem createItemFromString(String value, XQItemType type)
    throws XQException {

    // A null value gives XQJ-0650. Without a type the item is a plain string.
    if( value == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
    doCxnChecks();
      
    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    if(oxmlType==null)  oxmlType = OXMLSequenceType.TSTRING;
    return new OXQItem(OXQUtils.createStringItem(oxmlType, value, qryState));

  }

  /**
   * Creates an <code>XQItem</code> instance of <code>kind</code> document given
   * a <code>String</code>.
   *
   *
   * @param    value              a <code>String</code>
   * @param    baseURI            a <code>String</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the value parameter is null,
   * <code>type</code> is a user defined type or not a document-element type,
   * <code>value</code> is not a valid lexical form for
   * <code>document(untyped)</code>, the final result tree is not a valid value of
   * <code>type</code>.
   */
  public XQItem createItemFromDocument(String value, String baseURI,
                                       XQItemType type) throws XQException {

    if( value == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
    
    doCxnChecks();

    // The type is optional. When it is given, a user-defined type fails first with XQJ-0648, then
    // any kind other than document-element fails with XQJ-0649. That means a plain document() type
    // is refused here. The same order holds in every createItemFromDocument overload, and all of
    // them check before any input is read.
    if( type != null ){
      if(OXQUtils.userDefinedType(type))
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0648"),"XQJ-0648");
        
      if( type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT )
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0649"),"XQJ-0649");
    }
  
    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    // The string is read as characters through a StringReader. The base URI becomes the
    // InputSource system id only when it is non-null.
    InputSource is = new InputSource(new StringReader(value));
    if( baseURI != null )
      is.setSystemId(baseURI);


      return new OXQItem(OXQUtils.createDocumentItem(oxmlType, is, qryState));
  }

  /**
   * Creates an <code>XQItem</code> instance of <code>kind</code> document given
   * a <code>Reader</code>.
   *
   *
   * @param    reader             a <code>Reader</code>
   * @param    baseURI            a <code>String</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the reader parameter is null,
   * <code>type</code> is a user defined type or not a document-element type,
   * <code>value</code> is not a valid lexical form for
   * <code>document(untyped)</code>, the final result tree is not a valid value of
   * <code>type</code>.
   */
  public XQItem createItemFromDocument(Reader reader, String baseURI,
                                       XQItemType type)
    throws XQException {

    if( reader == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
    doCxnChecks();

    if( type != null ){
      if(OXQUtils.userDefinedType(type))
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0648"),"XQJ-0648");
        
      if( type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT )
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0649"),"XQJ-0649");
    }

    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    // The base URI becomes the system id only when non-null; otherwise the InputSource has none.
    InputSource is = new InputSource(reader);
    if( baseURI != null )
      is.setSystemId(baseURI);
      return new OXQItem(OXQUtils.createDocumentItem(oxmlType, is, qryState));

  }

  /**
   * Creates an <code>XQItem</code> instance of <code>kind</code> document given
   * an <code>InputStream</code>.
   *
   *
   * @param    stream             a <code>InputStream</code>
   * @param    baseURI            a <code>String</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the stream parameter is null,
   * <code>type</code> is a user defined type or not a document-element type,
   * <code>value</code> is not a valid lexical form for
   * <code>document(untyped)</code>, the final result tree is not a valid value of
   * <code>type</code>.
   */
  public XQItem createItemFromDocument(InputStream stream, String baseURI,
                                       XQItemType type)
    throws XQException {

    if( stream == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
    doCxnChecks();

    if( type != null ){
      if(OXQUtils.userDefinedType(type))
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0648"),"XQJ-0648");
        
      if( type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT )
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0649"),"XQJ-0649");
    }

    OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
    InputSource is = new InputSource(stream);
    if( baseURI != null )
      is.setSystemId(baseURI);
      return new OXQItem(OXQUtils.createDocumentItem(oxmlType, is, qryState));
  }

  /**
   * Creates an <code>XQItem</code> instance of <code>kind</code> document given
   * an <code>XMLStreamReader</code>.  The stream is converted to a DOM and
   * the item is created from its root.
   *
   *
   * @param    reader         a <code>XMLStreamReader</code>
   * @param    type           an <code>XQItemType</code> to which the
   *                          resulting item should be constrained to
   *                          (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - <li>If the reader parameter is
   * <code>null</code>,</li>
   * <li>if type is a user defined type or not a document-element type,</li>
   * <li>value is not a valid lexical form for a document(untyped) or</li>
   * <li>the final result tree is not a valid value of type.</li>
   */
  public XQItem createItemFromDocument(XMLStreamReader reader, XQItemType type)
    throws XQException {

    if( reader == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));

    doCxnChecks();

    if( type != null ){
      if(OXQUtils.userDefinedType(type))
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0648"),"XQJ-0648");
        
      if( type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT )
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0649"),"XQJ-0649");
    }
    
    // The type checks above run before conversion, so a bad type fails without reading from the
    // stream reader. createItemFromNode tests for a user-defined type again on the resulting DOM.
    Node doc = OXQUtils.cnvStreamToDOM(reader);
    return createItemFromNode(doc, type );

  }

  /**
   * Creates an <code>XQItem</code> instance of <code>kind</code> document given
   * an <code>XMLReader</code>.  The reader is parsed into a DOM and the item
   * is created from its root.
   *
   *
   * @param    reader             a <code>XMLReader</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the reader is null, type is a user
   * defined type or not a document-element type, parsing fails or if the final
   * result tree is not a valid value of type.
   */
  public XQItem createItemFromDocument(XMLReader reader, XQItemType type)
    throws XQException {

    if( reader == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
    doCxnChecks();

    if( type != null ){
      if(OXQUtils.userDefinedType(type))
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0648"),"XQJ-0648");
        
      if( type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT )
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0649"),"XQJ-0649");
    }

    DocumentBuilder dbldr = new DocumentBuilder();
    // The caller's reader keeps DocumentBuilder as its content handler after this call. The
    // handler must be set before parse so that the events build the tree returned by getRoot. Any
    // exception from parse is reported as XQJ-0667.
    reader.setContentHandler(dbldr);
    try{
      reader.parse("");
    }catch(Exception ex){
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0667"));
    }
    return (createItemFromNode(dbldr.getRoot(), type ));

  }

  /**
   * Creates an <code>XQItem</code> instance of <code>kind</code> document given
   * a <code>Source</code>.  For a <code>StreamSource</code> the system
   * identifier of the <code>Source</code> initializes the base URI of the item.
   *
   *
   * @param    source             a <code>Source</code>
   * @param    type               an <code>XQItemType</code> to which the
   *                              resulting item should be constrained to
   *                              (may be <code>null</code>)
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If source is <code>null</code>; if the
   * kind of source is not supported or the value and type do not
   * match.
   */
  public XQItem createItemFromDocument(Source source, XQItemType type)
    throws XQException {

    if( source == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
    doCxnChecks();

    if( type != null ){
      if(OXQUtils.userDefinedType(type))
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0648"),"XQJ-0648");
        
      if( type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT )
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0649"),"XQJ-0649");
    }


    // Only the StreamSource branch uses this system id, as the base URI of the parsed document.
    // The system ids of DOMSource and SAXSource are not used.
    String systemId = source.getSystemId();
    // The Source kinds handled are DOMSource, SAXSource and StreamSource. Any other kind of Source
    // is refused with XQJ-0652.
    if( source instanceof DOMSource){
      Node doc = ((DOMSource)source).getNode();
      // A DOMSource without a node gives XQJ-0668.
      if ( doc != null )
        return createItemFromNode(doc, type);
      else
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0668"));
    }
    else if( source instanceof SAXSource){
      // The InputSource of a SAXSource takes precedence. Its XMLReader is used only when there is
      // no InputSource, and having neither gives XQJ-0669.
      InputSource is = ((SAXSource)source).getInputSource();
      if( is == null){
        XMLReader rdr = ((SAXSource)source).getXMLReader();
        if( rdr != null )
          return createItemFromDocument(rdr, type);
        else
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0669"));
      }
      OXMLSequenceType oxmlType = OXQUtils.getOXMLType(type);
      return new OXQItem(OXQUtils.createDocumentItem(oxmlType, is, qryState));
    }
    else if( source instanceof StreamSource){
      // The InputStream takes precedence over the Reader. Having neither gives XQJ-0670.
      InputStream inps = ((StreamSource)source).getInputStream();
      if( inps == null ){
        Reader rdr = ((StreamSource)source).getReader();
        if( rdr!= null )
          return createItemFromDocument(rdr, systemId, type);
        else
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0670"));
      }else{
        return createItemFromDocument(inps, systemId, type);
      }
    }
    else
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0652"),"XQJ-0652");
  }


  /**
   * Creates a new <code>XQItem</code> given an existing <code>XQItem</code>. The
   * <code>XQItem</code> resulting from this method will contain a copy of the
   * underlying item.
   *
   *
   *
   * @param    item               an <code>XQItem</code>
   * @return  an <code>XQItem</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> -  If the item is null, was not created by
   * this implementation or is closed.
   */
  
  public XQItem createItem(XQItem item) throws XQException{
    if( item == null )
     throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0650"));
    doCxnChecks();
    
    // Only items of this implementation qualify, because the copy needs their OXMLItem. A foreign
    // XQItem gives XQJ-0630 and a closed item gives XQJ-0627.
    if( !(item instanceof OXQItem)) 
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0630"),"XQJ-0630");

    if( item.isClosed() )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0627"),"XQJ-0627");

    // The new item wraps its own OXMLItem filled by copyItem rather than sharing the source's
    // OXMLItem.
    OXMLItem oxmlItem = OXMLItemLocalFactory.getInstance().getOXMLItem();
    oxmlItem.copyItem(((OXQItem)item).getOXMLItem());
    return new OXQItem(oxmlItem);
  }

  /**
   * Creates a new <code>XQSequence</code> given an existing
   * <code>XQSequence</code>.
   *
   *
   * @param    source             an <code>XQSequence</code>
   * @return  an <code>XQSequence</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the sequence is null or closed, or an
   * error occurs in the source sequence.
   */
  public XQSequence createSequence(XQSequence source) throws XQException{
    // Here the connection state is checked before the null argument, unlike createItem.
    doCxnChecks();
    
    if( source == null )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0654"));

    // A closed source sequence is refused with XQJ-0601 before createOXMLSequence reads from it.
    if( source.isClosed() )
    throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0601"),"XQJ-0601");

    return new  OXQSequence(OXQUtils.createOXMLSequence(source));

  }

  /**
   * Creates a new <code>XQSequence</code> given an iterator.  Objects that
   * are not <code>XQItem</code>s of this implementation are converted with
   * <code>createItemFromObject</code>.
   *
   *
   * @param    iterator           an <code>Iterator</code>
   * @return  an <code>XQSequence</code> that can be used as a <i>context item</i>
   * @throws <code>XQException</code> - If the iterator reference is null or an
   * object in the iterator cannot be converted to an item.
   */
  public XQSequence createSequence(Iterator iterator) throws XQException{
    XQItem xqi = null;
    doCxnChecks();
    
    if( iterator == null )
    throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0654"));
    
    OXMLSequence oxmlSeq = OXMLSequenceLocalFactory.getInstance().getOXMLSequence();
    OXMLItem oxmli = null;
    // The iterator is consumed. An empty iterator yields an empty sequence. If a conversion fails
    // partway, the exception propagates and the partly built sequence is dropped.
    while(iterator.hasNext()){
      Object obj = iterator.next();
      xqi = null;
      // Objects that are already OXQItems are used as they are. Anything else, null included, is
      // converted with no type, so the default types apply and null fails with XQJ-0665.
      if( ! ( obj instanceof OXQItem )){
        xqi = createItemFromObject(obj, null);
      }else{
        xqi = (OXQItem)obj;
      }
      // Every item is copied into a fresh OXMLItem before it is appended, so the sequence never
      // holds the caller's OXMLItem instances.
      oxmli = OXMLItemLocalFactory.getInstance().getOXMLItem();
      oxmli.copyItem(((OXQItem)xqi).getOXMLItem());
      oxmlSeq.appendItem(oxmli);
    }
    return new OXQSequence(oxmlSeq);

  }

  /**
   * Creates an atomic type <code>XQItemType</code> instance from an XQuery
   * builtin base type (XQBASETYPE_*).
   *
   *
   * @param    xqBaseType         an int
   * @return   an atomic type <code>XQItemType</code> instance
   * @throws <code>XQException</code> - If the base type is not a supported
   * atomic type.
   */
  public XQItemType createAtomicType(int xqBaseType) throws XQException{
    doCxnChecks();

    OXMLSequenceType oxmlType = null;
    
    // anyType, anySimpleType, untyped, NMTOKEN, and any value not listed below (the list types
    // among them) are refused with XQJ-0657.
    switch(xqBaseType){
      case XQItemType.XQBASETYPE_ANYTYPE:  // not supported
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0657"));
      case XQItemType.XQBASETYPE_ANYSIMPLETYPE: // not supported
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0657"));
      case XQItemType.XQBASETYPE_UNTYPED: // not supported
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0657"));
      case XQItemType.XQBASETYPE_ANYATOMICTYPE:
        // anyAtomicType maps to ANYATOMIC_ONE rather than to a concrete primitive type.
        oxmlType = OXMLSequenceType.ANYATOMIC_ONE; 
        break;
      case XQItemType.XQBASETYPE_UNTYPEDATOMIC:
        oxmlType = OXMLSequenceType.TUNTYPED;
        break;
      case XQItemType.XQBASETYPE_YEARMONTHDURATION:
        oxmlType = OXMLSequenceType.TYMDURATION;
        break;
      case XQItemType.XQBASETYPE_DAYTIMEDURATION:
        oxmlType = OXMLSequenceType.TDTDURATION;
        break;
      case XQItemType.XQBASETYPE_STRING:
        oxmlType = OXMLSequenceType.TSTRING;
        break;
      case XQItemType.XQBASETYPE_BOOLEAN:
        oxmlType = OXMLSequenceType.TBOOLEAN;
        break;
      case XQItemType.XQBASETYPE_DECIMAL:
        oxmlType = OXMLSequenceType.TDECIMAL;
        break;
      case XQItemType.XQBASETYPE_DOUBLE:
        oxmlType = OXMLSequenceType.TDOUBLE;
        break;
      case XQItemType.XQBASETYPE_FLOAT:
        oxmlType = OXMLSequenceType.TFLOAT;
        break;
      case XQItemType.XQBASETYPE_DURATION:
        oxmlType = OXMLSequenceType.TDURATION;
        break;
      case XQItemType.XQBASETYPE_DATETIME:
        oxmlType = OXMLSequenceType.TDATETIME;
        break;
      case XQItemType.XQBASETYPE_TIME:
        oxmlType = OXMLSequenceType.TTIME;
        break;
      case XQItemType.XQBASETYPE_DATE:
        oxmlType = OXMLSequenceType.TDATE;
        break;
      case XQItemType.XQBASETYPE_GYEARMONTH:
        oxmlType = OXMLSequenceType.TGYEARMONTH;
        break;
      case XQItemType.XQBASETYPE_GYEAR:
        oxmlType = OXMLSequenceType.TGYEAR;
        break;
      case XQItemType.XQBASETYPE_GMONTHDAY:
        oxmlType = OXMLSequenceType.TGMONTHDAY;
        break;
      case XQItemType.XQBASETYPE_GDAY:
        oxmlType = OXMLSequenceType.TGDAY;
        break;
      case XQItemType.XQBASETYPE_GMONTH:
        oxmlType = OXMLSequenceType.TGMONTH;
        break;
      case XQItemType.XQBASETYPE_HEXBINARY:
        oxmlType = OXMLSequenceType.THEXBINARY;
        break;
      case XQItemType.XQBASETYPE_BASE64BINARY:
        oxmlType = OXMLSequenceType.TBASE64BINARY;
        break;
      case XQItemType.XQBASETYPE_ANYURI:
        oxmlType = OXMLSequenceType.TANYURI;
        break;
      case XQItemType.XQBASETYPE_QNAME:
        oxmlType = OXMLSequenceType.TQNAME;
        break;
      case XQItemType.XQBASETYPE_NOTATION:
        oxmlType = OXMLSequenceType.TNOTATION;
        break;
      case XQItemType.XQBASETYPE_INTEGER:
        oxmlType = OXMLSequenceType.TINTEGER;
        break;
      case XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER:
        oxmlType = FNUtil.TNNINTEGER;
        break;
      case XQItemType.XQBASETYPE_POSITIVE_INTEGER:
        oxmlType = FNUtil.TPINTEGER;
        break;
      case XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER:
        oxmlType = FNUtil.TNPINTEGER;
        break;
      case XQItemType.XQBASETYPE_NEGATIVE_INTEGER:
        oxmlType = FNUtil.TNINTEGER;
        break;
      case XQItemType.XQBASETYPE_LONG:
        oxmlType = FNUtil.TLONG;
        break;
      case XQItemType.XQBASETYPE_INT:
        oxmlType = FNUtil.TINT;
        break;
      case XQItemType.XQBASETYPE_SHORT:
        oxmlType = FNUtil.TSHORT;
        break;
      case XQItemType.XQBASETYPE_BYTE:
        oxmlType = FNUtil.TBYTE;
        break;
      case XQItemType.XQBASETYPE_UNSIGNED_LONG:
        oxmlType = FNUtil.TULONG;
        break;
      case XQItemType.XQBASETYPE_UNSIGNED_INT:
        oxmlType = FNUtil.TUINT;
        break;
      case XQItemType.XQBASETYPE_UNSIGNED_SHORT:
        oxmlType = FNUtil.TUSHORT;
        break;
      case XQItemType.XQBASETYPE_UNSIGNED_BYTE:
        oxmlType = FNUtil.TUBYTE;
        break;
      case XQItemType.XQBASETYPE_NORMALIZED_STRING:
        oxmlType = FNUtil.TNSTRING;
        break;
      case XQItemType.XQBASETYPE_TOKEN:
        oxmlType = FNUtil.TTOKEN;
        break;
      case XQItemType.XQBASETYPE_LANGUAGE:
        oxmlType = FNUtil.TLANGUAGE;
        break;
      case XQItemType.XQBASETYPE_NMTOKEN: // not supported
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0657"));
      case XQItemType.XQBASETYPE_NAME:
        oxmlType = FNUtil.TNAME;
        break;
      case XQItemType.XQBASETYPE_NCNAME:
        oxmlType = FNUtil.TNCNAME;
        break;
      case XQItemType.XQBASETYPE_ID:
        oxmlType = FNUtil.TID;
        break;
      case XQItemType.XQBASETYPE_IDREF:
        oxmlType = FNUtil.TIDREF;
        break;
      case XQItemType.XQBASETYPE_ENTITY:
        oxmlType = FNUtil.TENTITY;
        break;
      default:
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0657"));
    }
    // Built-in atomic types carry no schema URI.
    return new OXQItemType(XQItemType.XQITEMKIND_ATOMIC,xqBaseType,
                                                             null, oxmlType);
  }

  /**
   * Creates an atomic type <code>XQItemType</code> instance given a builtin
   * base type, a type name and a schema URI.
   *
   *
   * @param    baseType           an int
   * @param    typeName           a <code>QName</code>
   * @param    schemaURI          a <code>URI</code>
   * @return  an atomic type <code>XQItemType</code> instance
   * @throws <code>XQException</code> - If base type is not a supported
   * atomic type or typeName does not match the base type.
   */
  public XQItemType createAtomicType(int baseType, QName typeName,
                                     URI schemaURI) throws XQException{

    OXMLSequenceType oxmlType = null;
    doCxnChecks();

    // reject base types that are not supported as atomic types
    if( (baseType == XQItemType.XQBASETYPE_ANYTYPE) ||
        (baseType == XQItemType.XQBASETYPE_ANYSIMPLETYPE) ||
        (baseType == XQItemType.XQBASETYPE_IDREFS) ||
        (baseType == XQItemType.XQBASETYPE_NMTOKEN) ||
        (baseType == XQItemType.XQBASETYPE_ENTITIES) ||
        (baseType == XQItemType.XQBASETYPE_UNTYPED) )
    {
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0657"));
    }
    
    // With no typeName this behaves as the one-argument form, and schemaURI is not kept on the
    // type.
    if( typeName == null )
      return createAtomicType(baseType);
    else
    if( ! OXQUtils.getTypeNameForBaseType(baseType).equals(typeName)) {
       throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0658"));
    }
    oxmlType = OXMLSequenceType.createValueType(typeName, 1);
    return new  OXQItemType(XQItemType.XQITEMKIND_ATOMIC,baseType,
                                                  schemaURI, oxmlType);
  }

  /**
   * Creates an item <code>XQItemType</code> instance.
   * <code>ITEM()</code> is the type of any item.
   *
   *
   * @return an item type <code>XQItemType</code> instance
   */
  public XQItemType createItemType() throws XQException{
    doCxnChecks();
    // item() reports XQBASETYPE_ANYSIMPLETYPE as its base type.
    return new  OXQItemType(XQItemType.XQITEMKIND_ITEM,
                          XQItemType.XQBASETYPE_ANYSIMPLETYPE,
                          null, OXMLSequenceType.createItemType(1));
  }

  /**
   * Creates an attribute type <code>XQItemType</code> instance.
   * <code>ATTRIBUTE(*)</code> is the type of any attribute.
   *
   *
   * @return an attribute type <code>XQItemType</code> instance
   */
  public  XQItemType createAttributeType(QName anyAttr, int baseType)
          throws XQException{
    doCxnChecks();

    if( (baseType == XQItemType.XQBASETYPE_ANYTYPE)  ||
        (baseType == XQItemType.XQBASETYPE_ANYSIMPLETYPE) ){
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0671"));
    }
    // This passes the derived type name and a null schema URI, so the typeName and schemaURI
    // checks of the four-argument form always pass.
    return createAttributeType(anyAttr, baseType,
                               OXQUtils.getTypeNameForBaseType(baseType),
                               null);
  }

  /**
   * Create an attribute type <code>XQItemType</code> instance given an <code>attributeName</code>, <code>baseType</code>,
   * <code>typeName</code>, and <code>schemaURI</code>.
   *
   *
   * @param    attributeName      a <code>QName</code>
   * @param    baseType           an <code>int</code>
   * @param    typeName           a <code>QName</code>
   * @param    schemaURI          a <code>URI</code>
   * @return an attribute type <code>XQItemType</code> instance
   * @throws <code>XQException</code> - If base type is xs:anyType or
   * xs:anySimpleType, or typeName does not match the base type.
   */
  public  XQItemType createAttributeType(QName attributeName, int baseType,
                                         QName typeName, URI schemaURI)
          throws XQException{
    doCxnChecks();

    // base type must not be xs:anyType or xs:anySimpleType
    if( (baseType == XQItemType.XQBASETYPE_ANYTYPE)  ||
        (baseType == XQItemType.XQBASETYPE_ANYSIMPLETYPE) ){
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0671"));
    }

    // A schema URI without a typeName gives XQJ-0672. A null typeName is then derived from
    // baseType, and an explicit one must equal that derived name.
    if( (typeName == null) && (schemaURI != null) )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0672"));

    if( typeName == null ){
      typeName = OXQUtils.getTypeNameForBaseType(baseType);
    }
    else
    if( ! OXQUtils.getTypeNameForBaseType(baseType).equals(typeName)) {
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0658"));
    }
    return createNdTyp(XQItemType.XQITEMKIND_ATTRIBUTE, baseType,
                       attributeName, typeName, schemaURI, false);
  }

  /**
   * Create a schema attribute type <code>XQItemType</code> instance given an attributeName and baseType.
   *
   *
   * @param    attributeName      a <code>QName</code>
   * @param    baseType           an <code>int</code>
   * @param    schemaURI          a <code>URI</code>
   * @return a schema attribute type <code>XQItemType</code> instance
   * @throws <code>XQException</code> - If base type is xs:anyType or
   * xs:anySimpleType, or attributeName is null.
   */
  public XQItemType createSchemaAttributeType(QName attributeName,
                                              int baseType, URI schemaURI)
    throws XQException{
    doCxnChecks();

    // base type must not be xs:anyType or xs:anySimpleType
    if( (baseType == XQItemType.XQBASETYPE_ANYTYPE)  ||
        (baseType == XQItemType.XQBASETYPE_ANYSIMPLETYPE) ){
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0673"));
    }
    // A schema attribute needs a name, giving XQJ-0674 otherwise. The base type test runs first
    // and reports XQJ-0673.
    if( attributeName == null )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0674"));

    // Schema attribute and schema element types carry only a name, so typeName is null here.
    return createNdTyp( XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE, baseType,
                        attributeName, null, schemaURI, false);
  }

  /**
  * Creates a comment type <code>XQItemType</code> instance.
  * <code>COMMENT()</code> is the type of any comment node.
  *
  *
  * @return a comment type <code>XQItemType</code> instance
  */
  public XQItemType createCommentType() throws XQException{
    doCxnChecks();
    // Comment, document, text and node types pass base type 0 and no names.
    return createNdTyp( XQItemType.XQITEMKIND_COMMENT, 0, null, null, null, false);
  }

  /**
   * Creates a document type  <code>XQItemType</code> instance that further
   * constrains
   * the document-element type. Creates a document element type
   * <code>XQItemType</code> instance.
   *
   *
   * @return a document element type <code>XQItemType</code> instance
   * @throws <code>XQException</code> - If the element type is null or is not
   * an element type.
   */
  public XQItemType createDocumentElementType(XQItemType elementType)
    throws XQException{
    doCxnChecks();

    if( elementType == null )
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0680"));
    // Only the plain element kind is accepted; a schema element type gives XQJ-0681. The element's
    // base type, name, type name, schema URI and nillability are copied onto the document type.
    if( ! (elementType.getItemKind() == XQItemType.XQITEMKIND_ELEMENT) )
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0681"));
    return createNdTyp(XQItemType.XQITEMKIND_DOCUMENT_ELEMENT,
                       elementType.getBaseType(), elementType.getNodeName(),
                       elementType.getTypeName(),
                       elementType.getSchemaURI(),
                       elementType.isElementNillable());

  }

  /**
   * Create a document-schema-element type <code>XQItemType</code> instance
   * given a schema element type.
   *
   *
   * @param    elementName        an XQItemType
   * @return a document-schema-element type <code>XQItemType</code> instance
   * @throws <code>XQException</code> - If the element type is null or is not
   * a schema element type.
   */
  public XQItemType createDocumentSchemaElementType(XQItemType elementName)
    throws XQException{
      doCxnChecks();
    if( elementName == null )
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0682"));
    if( !( elementName.getItemKind() == XQItemType.XQITEMKIND_SCHEMA_ELEMENT) )
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0683"));
    // Nillability is always false and typeName always null for this kind.
    return createNdTyp( XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT,
                        elementName.getBaseType(), elementName.getNodeName(),
                        null, elementName.getSchemaURI(), false);

  }

  /**
   * Create a document type <code>XQItemType</code> instance.
   * <code>DOCUMENT()</code> is the type of any document node.
   *
   *
   * @return a document type <code>XQItemType</code> instance
   */
  public XQItemType createDocumentType() throws XQException{
    doCxnChecks();
    return createNdTyp( XQItemType.XQITEMKIND_DOCUMENT, 0, null, null, null, false);
  }

  /**
   * Create an element type <code>XQItemType</code> instance.
   * <code>ELEMENT(*)</code> is the type of any element.
   *
   *
   * @param    elementName        a QName
   * @param    baseType           an int
   * @return an element type <code>XQItemType</code> instance
   */
  public XQItemType createElementType(QName elementName, int baseType)
          throws XQException{
    doCxnChecks();
    // Unlike attribute types, this form has no base type test, so the type name is simply derived
    // from whatever baseType is given.
    return createNdTyp( XQItemType.XQITEMKIND_ELEMENT, baseType, elementName,
                        OXQUtils.getTypeNameForBaseType(baseType),
                        null, false);

  }

  /**
   * Create an element type <code>XQItemType</code> instance given an elementName,
   * baseType, typeName, schemaURI, and isNillable parameters.
   *
   *
   * @param    elementName        a QName
   * @param    baseType           an int
   * @param    typeName           a QName
   * @param    schemaURI          a URI
   * @param    isNillable         a boolean
   * @return an element type <code>XQItemType</code> instance
   * @throws <code>XQException</code> - If schemaURI is given without typeName,
   * or typeName does not match the base type.
   */
  public XQItemType createElementType(QName elementName, int baseType,
                                      QName typeName, URI schemaURI,
                                      boolean isNillable)
    throws XQException{
    doCxnChecks();

    // A schema URI without a typeName gives XQJ-0684. A null typeName is then derived from
    // baseType, and an explicit one must equal that derived name.
    if( (typeName == null) && (schemaURI != null) )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0684"));

    if( typeName == null ){
      typeName = OXQUtils.getTypeNameForBaseType(baseType);
    }
    else
    if( ! OXQUtils.getTypeNameForBaseType(baseType).equals(typeName)) {
        throw new  XQException(OXQConnection.getMesg().getMessage0("XQJ-0658"));
    }
    return createNdTyp( XQItemType.XQITEMKIND_ELEMENT, baseType, elementName,
                        typeName, schemaURI, isNillable);

  }

  /**
   * Create a schema element type <code>XQItemType</code> instance given an
   * elementName, baseType, and schemaURI.
   *
   *
   * @param    elementName        a QName
   * @param    baseType           an int
   * @param    schemaURI          a URI
   * @return a schema element type <code>XQItemType</code> instance
   * @throws <code>XQException</code> - If elementName is null.
   */
  public XQItemType createSchemaElementType(QName elementName, int baseType,
                                            URI schemaURI)
    throws XQException{
    doCxnChecks();

    // A schema element type needs a name, giving XQJ-0685 otherwise.
    if( elementName == null )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0685"));

    return createNdTyp( XQItemType.XQITEMKIND_SCHEMA_ELEMENT, baseType,
                        elementName, null, schemaURI, false);

  }

  /**
   * Create a node type item <code>XQItemType</code> instance.
   * <code>NODE()</code> is the type of any node.
   *
   *
   * @return  node type item <code>XQItemType</code> instance
   */
  public XQItemType createNodeType() throws XQException{
    doCxnChecks();
    return createNdTyp( XQItemType.XQITEMKIND_NODE, 0, null, null, null, false);
  }

  /**
   * Create a PI type item <code> XQItemType</code> instance.
   *
   *
   * @param    target             a <code>String</code>
   * @return  a PI type item <code>XQItemType</code> instance
   */
  public XQItemType createProcessingInstructionType(String target)
    throws XQException{
    doCxnChecks();

    // A null target gives a type matching any processing instruction. A non-null target becomes a
    // QName with no namespace. The type is built directly here rather than through createNdTyp,
    // and it reports XQBASETYPE_ANYSIMPLETYPE as its base type.
    final QName nameQ = ( target != null ) ? new QName(target) : null;
    final OXMLSequenceType oxmlType = OXMLSequenceType.createNodeType(nameQ,
                                                   null,
                                                   Node.PROCESSING_INSTRUCTION_NODE,
                                                   false,
                                                   1,
                                                   false);
    return new  OXQItemType(XQItemType.XQITEMKIND_PI,
				                  XQItemType.XQBASETYPE_ANYSIMPLETYPE,
				                  null, oxmlType);
  }

  /**
   * Create a <code>XQSequenceType</code> instance by associating an
   * <code>XQItemType</code> instance with an occurence indicator
   *
   *
   *
   * @param    itemType           an <code>XQItemType</code>
   * @param    occurence          an int
   * @return a <code>XQSequenceType</code> instance
   * @throws <code>XQException</code> - if the itemType is null and the
   * occurrence is not OCC_EMPTY, if the itemType and occurrence are mismatched
   * or when the occurrence is not one of the defined occurrence values.
   */
  public XQSequenceType createSequenceType(XQItemType itemType, int occurence)
    throws XQException{

    doCxnChecks();
    // A null item type is allowed only with OCC_EMPTY, which gives empty-sequence(). A non-null
    // item type with OCC_EMPTY gives XQJ-0687. These tests run before the range check, so a null
    // item type with an undefined occurrence reports XQJ-0686 rather than XQJ-0688.
    if(  (itemType == null) && (occurence !=
                                XQSequenceType.OCC_EMPTY) )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0686"));
    if( (itemType != null) && (occurence ==
                               XQSequenceType.OCC_EMPTY) )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0687"));
    // Only the five defined occurrence values are accepted; anything else gives XQJ-0688.
    if( (occurence != XQSequenceType.OCC_EXACTLY_ONE) &&
        (occurence != XQSequenceType.OCC_ONE_OR_MORE) &&
        (occurence != XQSequenceType.OCC_ZERO_OR_MORE) &&
        (occurence != XQSequenceType.OCC_ZERO_OR_ONE) &&
        (occurence != XQSequenceType.OCC_EMPTY) )
      throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0688"));
    return new  OXQSequenceType(itemType, occurence);

  } // createSequenceType(XQItemType, int)

  /**
   * Create a text type node item <code>XQItemType</code> instance.
   * <code>TEXT()</code> is the type of any text node.
   *
   *
   * @return  a text type node item <code>XQItemType</code> instance
   */
  public XQItemType createTextType() throws XQException{
    doCxnChecks();
    return createNdTyp( XQItemType.XQITEMKIND_TEXT, 0, null, null, null, false);
  }

    /**
     * Only a factory that is itself an OXQConnection can be closed. Once that connection is
     * closed, every factory method fails with XQJ-0617. A factory that is not a connection never
     * fails here. Methods that test a null argument before calling this report XQJ-0650 even on a
     * closed connection. The methods that call this first report XQJ-0617 instead.
     */
    private void doCxnChecks() throws XQException{
      if(this instanceof OXQConnection){
        if(((OXQConnection)this).isClosed()){
          throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0617"));
        }
      }
    }
    
    /**
     * This is the shared builder for node item types. baseType and schemaURI are stored on the
     * resulting OXQItemType as given; only the OXML type depends on the kind mapping below.
     */
    private OXQItemType createNdTyp(int itemKind, int baseType, QName nodeName,
                                    QName typeName, URI schemaURI,
                                    boolean isNillable) throws XQException{
                                      
      OXMLSequenceType oxmlType = null;
      int oxmlNtKind = 0;
      boolean documentElement = false;
      // document node
      if (itemKind == XQItemType.XQITEMKIND_DOCUMENT) {
        // The node kind codes are those of the org.w3c.dom.Node type constants.
        oxmlNtKind = Node.DOCUMENT_NODE;
      }
      // common handling of element
      else if ( (itemKind == XQItemType.XQITEMKIND_ELEMENT) || (itemKind == XQItemType.XQITEMKIND_SCHEMA_ELEMENT) ) {
        oxmlNtKind = Node.ELEMENT_NODE;
        
      }
      // common handling of attribute
      else if ( (itemKind == XQItemType.XQITEMKIND_ATTRIBUTE) || (itemKind == XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE) ) {
        oxmlNtKind = Node.ATTRIBUTE_NODE;
      }
      // common handling of PI
      else if (itemKind == XQItemType.XQITEMKIND_PI) {
        oxmlNtKind = Node.PROCESSING_INSTRUCTION_NODE;
      }
      // text node
      else if (itemKind == XQItemType.XQITEMKIND_TEXT) {
        oxmlNtKind = Node.TEXT_NODE;
      }
      // comment node
      else if (itemKind == XQItemType.XQITEMKIND_COMMENT) {
        oxmlNtKind = Node.COMMENT_NODE;
      }
      
      // handle the case when it's node*
      else if (itemKind == XQItemType.XQITEMKIND_NODE) {
        // Zero marks the generic node() test. It is built below without any name or type
        // constraint, so nodeName and typeName are ignored for it.
        oxmlNtKind = 0;
      }

      // document node constrained by its document element
      else if ( (itemKind == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT) || (itemKind == XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT) ) {
        oxmlNtKind = Node.DOCUMENT_NODE;
        // Document-element kinds keep the document code but set documentElement, so nodeName,
        // typeName and nillability constrain the root element rather than the document node.
        documentElement = true;
      }
      else
        throw new XQException(OXQConnection.getMesg().getMessage0("XQJ-0689"));
      
      if (oxmlNtKind == 0) {
        oxmlType = OXMLSequenceType.createNodeType( 1);
      }
      else {
        oxmlType = OXMLSequenceType.createNodeType(nodeName, typeName, oxmlNtKind, isNillable, 1, documentElement);
      }
      
      return new OXQItemType(itemKind, baseType, schemaURI, oxmlType);
    } // createNdTyp()
}

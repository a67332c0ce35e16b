/*
 * Stand-in for the engine's built-in function utilities: the derived atomic types, each exactly
 * one occurrence (IDREFS and ENTITIES are Saxon-HE's built-in list types).
 */
package oracle.xml.xqxp.functions.builtIns;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import oracle.xml.xqxp.datamodel.OXMLSequenceType;

public class FNUtil {
    public static final OXMLSequenceType TNPINTEGER = type("nonPositiveInteger");
    public static final OXMLSequenceType TNINTEGER = type("negativeInteger");
    public static final OXMLSequenceType TLONG = type("long");
    public static final OXMLSequenceType TINT = type("int");
    public static final OXMLSequenceType TSHORT = type("short");
    public static final OXMLSequenceType TBYTE = type("byte");
    public static final OXMLSequenceType TNNINTEGER = type("nonNegativeInteger");
    public static final OXMLSequenceType TULONG = type("unsignedLong");
    public static final OXMLSequenceType TUINT = type("unsignedInt");
    public static final OXMLSequenceType TUSHORT = type("unsignedShort");
    public static final OXMLSequenceType TUBYTE = type("unsignedByte");
    public static final OXMLSequenceType TPINTEGER = type("positiveInteger");
    public static final OXMLSequenceType TNSTRING = type("normalizedString");
    public static final OXMLSequenceType TTOKEN = type("token");
    public static final OXMLSequenceType TLANGUAGE = type("language");
    public static final OXMLSequenceType TNMTOKEN = type("NMTOKEN");
    public static final OXMLSequenceType TNAME = type("Name");
    public static final OXMLSequenceType TNCNAME = type("NCName");
    public static final OXMLSequenceType TID = type("ID");
    public static final OXMLSequenceType TIDREF = type("IDREF");
    public static final OXMLSequenceType TENTITY = type("ENTITY");
    public static final OXMLSequenceType TIDREFS = type("IDREFS");
    public static final OXMLSequenceType TENTITIES = type("ENTITIES");

    private static OXMLSequenceType type(String localName) {
        return OXMLSequenceType.createValueType(
            new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, localName), OXMLSequenceType.OCC_ONE);
    }
}

/*
 * Stand-in for the engine's built-in function utilities: the derived atomic types, each exactly
 * one occurrence.
 */
package oracle.xml.xqxp.functions.builtIns;

import oracle.xml.xqxp.datamodel.OXMLSequenceType;

public class FNUtil {
    public static final OXMLSequenceType TNPINTEGER = null; // xs:nonPositiveInteger
    public static final OXMLSequenceType TNINTEGER = null;  // xs:negativeInteger
    public static final OXMLSequenceType TLONG = null;
    public static final OXMLSequenceType TINT = null;
    public static final OXMLSequenceType TSHORT = null;
    public static final OXMLSequenceType TBYTE = null;
    public static final OXMLSequenceType TNNINTEGER = null; // xs:nonNegativeInteger
    public static final OXMLSequenceType TULONG = null;
    public static final OXMLSequenceType TUINT = null;
    public static final OXMLSequenceType TUSHORT = null;
    public static final OXMLSequenceType TUBYTE = null;
    public static final OXMLSequenceType TPINTEGER = null;  // xs:positiveInteger
    public static final OXMLSequenceType TNSTRING = null;   // xs:normalizedString
    public static final OXMLSequenceType TTOKEN = null;
    public static final OXMLSequenceType TLANGUAGE = null;
    public static final OXMLSequenceType TNMTOKEN = null;
    public static final OXMLSequenceType TNAME = null;
    public static final OXMLSequenceType TNCNAME = null;
    public static final OXMLSequenceType TID = null;
    public static final OXMLSequenceType TIDREF = null;
    public static final OXMLSequenceType TENTITY = null;
    public static final OXMLSequenceType TIDREFS = null;
    public static final OXMLSequenceType TENTITIES = null;
}

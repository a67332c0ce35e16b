package oracle.xquery.xqj;

import java.net.URI;
import java.util.Objects;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

import oracle.xml.xqxp.datamodel.OXMLSequenceType;

/**
 * <p>Title: OXQItemType</p>
 * <p>Description: An XQuery item type. The item kind and base type are XQJ's codes; the
 * engine's type (<code>OXMLSequenceType</code>) gives the node name, type name, PI target and
 * nillability, and is what items are tested against.</p>
 */
public class OXQItemType implements XQItemType {

  int itemKind;
  int baseType;
  URI schemaURI;
  OXMLSequenceType oxmlType;

  OXQItemType(int itemKind, int baseType, URI schemaURI, OXMLSequenceType oxmlType) {
    this.itemKind = itemKind;
    this.baseType = baseType;
    this.schemaURI = schemaURI;
    this.oxmlType = oxmlType;
  }

  OXMLSequenceType getOXMLSequenceType() {
    return oxmlType;
  }

  /**
   * The kinds that have a base type and a type name: atomic, attribute, element and
   * document-element kinds (schema ones included). All but atomic have a node name too.
   */
  private boolean hasBaseType() {
    switch (itemKind) {
      case XQITEMKIND_ATOMIC:
      case XQITEMKIND_ATTRIBUTE:
      case XQITEMKIND_SCHEMA_ATTRIBUTE:
      case XQITEMKIND_ELEMENT:
      case XQITEMKIND_SCHEMA_ELEMENT:
      case XQITEMKIND_DOCUMENT_ELEMENT:
      case XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
        return true;
      default:
        return false;
    }
  }

  private boolean hasNodeName() {
    return hasBaseType() && itemKind != XQITEMKIND_ATOMIC;
  }

  public int getItemKind() {
    return itemKind;
  }

  public int getItemOccurrence() {
    return OCC_EXACTLY_ONE;
  }

  public XQItemType getItemType() {
    return this;
  }

  public int getBaseType() throws XQException {
    if (!hasBaseType())
      throw OXQItem.error("XQJ-0602");
    return baseType;
  }

  /**
   * The element or attribute name; null for a wildcard.
   */
  public QName getNodeName() throws XQException {
    if (!hasNodeName())
      throw OXQItem.error("XQJ-0603");
    return oxmlType.getNodeName();
  }

  public QName getTypeName() throws XQException {
    if (!hasBaseType())
      throw OXQItem.error("XQJ-0602");
    return oxmlType.getTypeName();
  }

  /**
   * The target of a processing-instruction type; null for any target.
   */
  public String getPIName() throws XQException {
    if (itemKind != XQITEMKIND_PI)
      throw OXQItem.error("XQJ-0604");
    QName target = oxmlType.getNodeName();
    return (target == null) ? null : target.getLocalPart();
  }

  public URI getSchemaURI() {
    return schemaURI;
  }

  // Types come from the built-in types only, so none is anonymous.
  public boolean isAnonymousType() {
    return false;
  }

  public boolean isElementNillable() {
    return oxmlType.isNillable();
  }

  /**
   * The XQuery syntax of the type, e.g. <code>xs:integer</code> or
   * <code>element(a, xs:untyped)</code>.
   */
  public String toString() {
    String s = oxmlType.toString();
    // a type read from a sequence type (makeOXQSequenceType) still carries its occurrence
    // indicator, which an item type does not show
    int occ = oxmlType.getOccurence();
    if (occ == OXMLSequenceType.OCC_ZERO_OR_ONE || occ == OXMLSequenceType.OCC_ONE_OR_MORE
        || occ == OXMLSequenceType.OCC_ZERO_OR_MORE)
      s = s.substring(0, s.length() - 1);
    return s;
  }

  /**
   * Equal when the kind, the schema URI, nillability and, where the kind has them, the base
   * type, type name, node name and PI target are equal.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof XQItemType))
      return false;
    XQItemType other = (XQItemType) obj;
    try {
      return itemKind == other.getItemKind()
          && Objects.equals(schemaURI, other.getSchemaURI())
          && isElementNillable() == other.isElementNillable()
          && isAnonymousType() == other.isAnonymousType()
          && (!hasBaseType() || (baseType == other.getBaseType()
                                 && Objects.equals(getTypeName(), other.getTypeName())))
          && (!hasNodeName() || Objects.equals(getNodeName(), other.getNodeName()))
          && (itemKind != XQITEMKIND_PI || Objects.equals(getPIName(), other.getPIName()));
    } catch (XQException e) {
      return false;
    }
  }

  public int hashCode() {
    int h = 31 * itemKind + Objects.hashCode(schemaURI);
    if (hasBaseType())
      h = 31 * (31 * h + baseType) + Objects.hashCode(oxmlType.getTypeName());
    if (hasNodeName() || itemKind == XQITEMKIND_PI)
      h = 31 * h + Objects.hashCode(oxmlType.getNodeName());
    return h;
  }
}

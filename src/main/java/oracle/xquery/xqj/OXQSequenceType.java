package oracle.xquery.xqj;

import java.util.Objects;

import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequenceType;

/**
 * <p>Title: OXQSequenceType</p>
 * <p>Description: An XQuery sequence type: an item type with an occurrence indicator.
 * empty-sequence() has the occurrence <code>OCC_EMPTY</code>, whatever its item type.</p>
 */
public class OXQSequenceType implements XQSequenceType {

  XQItemType itemType;
  int occurrence;

  OXQSequenceType(XQItemType itemType, int occurrence) {
    this.itemType = itemType;
    this.occurrence = occurrence;
  }

  public XQItemType getItemType() {
    return itemType;
  }

  public int getItemOccurrence() {
    return occurrence;
  }

  /**
   * The XQuery syntax, e.g. <code>xs:integer*</code> or <code>element(a, xs:untyped)?</code>.
   */
  public String toString() {
    switch (occurrence) {
      case OCC_EMPTY:        return "empty-sequence()";
      case OCC_ZERO_OR_ONE:  return itemType + "?";
      case OCC_ONE_OR_MORE:  return itemType + "+";
      case OCC_ZERO_OR_MORE: return itemType + "*";
      default:               return String.valueOf(itemType);
    }
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof XQSequenceType))
      return false;
    XQSequenceType other = (XQSequenceType) obj;
    return occurrence == other.getItemOccurrence()
        && (occurrence == OCC_EMPTY || Objects.equals(itemType, other.getItemType()));
  }

  public int hashCode() {
    if (occurrence == OCC_EMPTY || itemType == null)
      return occurrence;
    return 31 * occurrence + itemType.hashCode();
  }
}

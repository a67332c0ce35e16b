/*
 * Hands out one shared factory instance whose getOXMLItem returns a new OXQueryItem on each call.
 */
package oracle.xquery.xqj;

import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xquery.exec.OXQueryItem;

class OXMLItemLocalFactory {

  private static OXMLItemLocalFactory singleton = new OXMLItemLocalFactory();


  private OXMLItemLocalFactory() {
  }


  static OXMLItemLocalFactory getInstance() {
    return singleton;
  }


  OXMLItem getOXMLItem() {
    return new OXQueryItem();
  }
}

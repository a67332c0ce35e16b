/*
 * Hands out one shared factory instance whose getOXMLSequence returns a new OXQuerySequence,
 * constructed with true, on each call.
 */
package oracle.xquery.xqj;

import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xquery.exec.OXQuerySequence;

class OXMLSequenceLocalFactory {

  private static OXMLSequenceLocalFactory singleton = new OXMLSequenceLocalFactory();


  private OXMLSequenceLocalFactory() {
  }


  static OXMLSequenceLocalFactory getInstance() {
    return singleton;
  }


  OXMLSequence getOXMLSequence() {
    return new OXQuerySequence(true);
  }
}

/*
 * Stand-in for the engine's run-time item, the item class the XQJ layer creates.
 */
package oracle.xquery.exec;

import oracle.xml.xqxp.datamodel.OXMLItem;

public class OXQueryItem extends OXMLItem {
}

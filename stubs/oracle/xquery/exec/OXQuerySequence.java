/*
 * Stand-in for the engine's run-time sequence, the sequence class the XQJ layer creates. Every
 * sequence here is held in memory, so the flag given changes nothing.
 */
package oracle.xquery.exec;

import oracle.xml.xqxp.datamodel.OXMLSequence;

public class OXQuerySequence extends OXMLSequence {

    public OXQuerySequence(boolean materialized) {
    }
}

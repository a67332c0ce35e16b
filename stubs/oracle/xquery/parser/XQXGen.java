/*
 * Plain stand-in for the engine's XQueryX generator: it holds the handler that XQueryX would be
 * written to. Producing XQueryX is not available here (see XPath.generateXQX).
 */
package oracle.xquery.parser;

import org.xml.sax.ContentHandler;

import oracle.xquery.XQMesg;

public class XQXGen {

    final ContentHandler handler;
    final XQMesg mesg;

    public XQXGen(ContentHandler handler, XQMesg mesg) {
        this.handler = handler;
        this.mesg = mesg;
    }
}

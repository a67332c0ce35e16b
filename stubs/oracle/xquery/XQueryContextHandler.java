/*
 * Stand-in for the engine's query context handler. The XQJ layer only creates and hands it on;
 * the engine stand-in needs nothing from it.
 */
package oracle.xquery;

public class XQueryContextHandler {
}

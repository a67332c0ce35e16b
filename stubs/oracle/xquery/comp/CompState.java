/*
 * Stand-in for the engine's compile settings, as the XQJ static context sets them: the tables of
 * the proprietary metadata, the optimizer option bits and the XQueryX writers.
 */
package oracle.xquery.comp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Vector;

public class CompState {

    private Hashtable connectionTable;
    private Vector resolvers;
    private Hashtable dataSourceTable;
    private int optimizerFlag;
    private StringWriter stringWriter;
    private PrintWriter printWriter;

    public void setConnectionTable(Hashtable connectionTable) {
        this.connectionTable = connectionTable;
    }

    public void setResolvers(Vector resolvers) {
        this.resolvers = resolvers;
    }

    public void setDataSourceTable(Hashtable dataSourceTable) {
        this.dataSourceTable = dataSourceTable;
    }

    public void setOptimizerFlag(int optimizerFlag) {
        this.optimizerFlag = optimizerFlag;
    }

    public void setStringWriter(StringWriter stringWriter) {
        this.stringWriter = stringWriter;
    }

    public StringWriter getStringWriter() {
        return stringWriter;
    }

    public void setPrintWriter(PrintWriter printWriter) {
        this.printWriter = printWriter;
    }

    public PrintWriter getPrintWriter() {
        return printWriter;
    }
}

/*
 * Runs an interactive XQuery shell that reads from standard input or from script files, treats the
 * first line of each entry as a possible command (rem, help, set, version, @script, exit) and
 * otherwise gathers lines up to a terminator line into one query. A query runs either on the
 * client, through a new XQJ connection built from shared metadata, or on a database server, by
 * wrapping the query text in a SQL statement over the default JDBC connection. All state lives in
 * static fields: option flags set by command-line switches and set commands, the current input
 * reader, the two substitution tables and the optional initial context document. Running a script
 * swaps the shared reader and re-enters the same loop, then restores the caller's reader, flags
 * and positional values.
 */
package oracle.xquery.xqj;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.xml.transform.dom.DOMSource;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.scalable.PageManager;
import oracle.xquery.Configuration;
import oracle.xquery.ThreadSerialNum;
import oracle.xquery.XQException;
import oracle.xquery.XQMesg;
import oracle.xquery.XQPageManagerPool;
import oracle.xquery.exec.Utils;
import oracle.xquery.exec.XQueryUtils;

public class OXQLPlus 
{
  /**
   * Message catalog for every localized string; the labels built from it below are fixed once,
   * when the class loads.
   */
  static XQMesg msg = XQMesg.newInstance(null);
  static final String XQLPLUS_VERSION = "Version 1.0";
  static final String XQLPROMPT = "XQL> ";
  /**
   * A query ends at a line that equals this text after trimming; that line is not added to the
   * query.
   */
  static final String XQLTERMINATOR = "/;";
  static final String _varStr = msg.getMessage0("XQE-0306") + ": ";
  static final String _valStr = " " + msg.getMessage0("XQE-0307") + ": ";
  static final String _oldStr = msg.getMessage0("XQE-0308") + ": ";
  static final String _newStr = msg.getMessage0("XQE-0309") + ": ";
  static final String _nodeStr = " " + msg.getMessage0("XQE-0402");
  static final String _timeStr = msg.getMessage0("XQE-0407");

  /**
   * When on, each line read is printed back, and the prompt is shown even while a script runs.
   */
  static boolean echo = false;
  /**
   * Selects the server branch of executeQueryInt, which cannot run without defconn.
   */
  static boolean serverExec = false;
  static boolean useXMLQryOnServer = false;
  static boolean timing = false;
  private static boolean lazyDom = false;
  private static XQPageManagerPool pgmPool;
  static boolean debug = false;
  /**
   * True while processFileExecute feeds a script; the prompt is then hidden unless echo is on. It
   * is saved and restored around nested scripts.
   */
  static boolean executingFromFile = false;
  static boolean printPlan = false;
  private static boolean printStaticTypeInfo = false;
  private static boolean noStaticTyping = false;
  /**
   * Character set from the oracle.local.char.encoding property, used for the console, for scripts
   * and for the XML declaration of server results; when null the platform default applies and
   * server results are printed unchanged.
   */
  static String fileEncoding;
  /**
   * Default JDBC connection, set by -conn or by set sqlconn default; server execution needs it,
   * and it is handed to the page manager pool when there is one.
   */
  static Connection defconn = null;
  /**
   * Initial context document name; on the server path it becomes a doc() call in the SQL passing
   * clause.
   */
  static String initialctx_filename = null;
  /**
   * Values defined by set var, found as &name in later query lines; the table is created on the
   * first set var.
   */
  static Hashtable varHash = null;
  /**
   * Positional script arguments keyed "1", "2" and so on; they are checked before varHash, so &1
   * takes the positional value when both tables hold the name.
   */
  static Hashtable numHash = null;
  static String baseURI = null;
  static String declareBaseURI = null;
  /**
   * Source of every input line; processFileExecute replaces it with a script reader and puts the
   * caller's back afterwards.
   */
  static BufferedReader rdr;
  static PrintWriter printWriter;
  private static Configuration config = new Configuration();
  private static boolean silent = false;
  private static boolean errorCodeOnly = false;
  /**
   * Text printed between result items; null means each item goes on its own line.
   */
  private static String separator = null;
  /**
   * Parsed initial context document, bound as the context item of every later client-side query.
   */
  private static XMLDocument initialDoc = null;
  /**
   * Page managers made for lazily parsed context documents; cleanup treats each key as a file path
   * and deletes that file.
   */
  private static Hashtable pgmHash = null;

  /** The XQuery pushdown option should be set */
  private static final int PUSHDOWN_SET = 1;
  /** The XQuery pushdown option should be cleared */
  private static final int PUSHDOWN_CLEAR = 2;

  /** The XQueryX output should be printed */
  private static final int PRINT_XQUERYX_SET = 1;
  /** The XQueryX output should not be printed */
  private static final int PRINT_XQUERYX_CLEAR = 2;

  /**
   * Read when executeXQLPlus builds each query's static context; off until set xquery_pushdown on.
   */
  private static int pushdownXQuery = PUSHDOWN_CLEAR;

  /**
   * When set, each query's static context sends XQueryX output to standard output.
   */
  private static int printXQueryX = PRINT_XQUERYX_CLEAR;

  /**
   * Writes the title and version lines between blank lines; shown at startup unless -s was given.
   */
  private static void printBanner() throws IOException
  {
    printWriter.println("");
    printWriter.println(msg.getMessage0("XQE-0403"));
    printWriter.println(XQLPLUS_VERSION);
    printWriter.println(msg.getMessage0("XQE-0406"));
    printWriter.println("");
  }

  /**
   * Prints the title lines and the usage message, then the set-command summary from printSetHelp.
   */
  private static void printHelp(String str) throws IOException
  {
    printWriter.println("");
    printWriter.println(msg.getMessage0("XQE-0403"));
    printWriter.println(msg.getMessage0("XQE-0406"));
    printWriter.println(msg.getMessage0("XQE-0408"));
    printWriter.println(msg.getMessage0("XQE-0409"));

    printSetHelp();

    printWriter.println("");
  }

  /**
   * Prints the heading placed before query output unless silent mode is on; it also appears when a
   * query returns no items.
   */
  private static void printResultBanner(String filename) throws IOException
  {
    if (!silent) {
      printWriter.println("");
      printWriter.println(msg.getMessage0("XQE-0404"));
      printWriter.println("----------------------------------------------------");
    }
  }

  /**
   * Sets up the console reader and writer, applies leading dash options in order, then either runs
   * a script named by the first remaining argument or starts the console loop. An exception that
   * escapes ends the program after a message and a stack trace.
   */
  public static void main(String[] argv) throws IOException 
  {
    int i = 0;

    fileEncoding = System.getProperty("oracle.local.char.encoding");
    if ( fileEncoding == null )
       rdr = new BufferedReader(new InputStreamReader(System.in));
    else
       rdr = new BufferedReader(new InputStreamReader(System.in, fileEncoding));

    if ( fileEncoding == null )
        printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out)), true);
    else
        printWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(System.out, fileEncoding)), true);
    OXQProprietaryMetaData metaData = new OXQProprietaryMetaData();

    try {
      // if no args, execute xqlplus interactively
      if ( argv.length == 0 ) {
         printBanner();
         executeXQLPlus(metaData);
      }
      else if ( argv.length >= 1) {
           // Options are read only while arguments start with a dash; the first other argument
           // stops the loop, leaving i pointing at it.
           for (i=0;(i<=argv.length-1)&&(argv[i].startsWith("-"));i++) 
           {
               if (argv[i].equals("-server"))
                  serverExec = true;
               else if (argv[i].equals("-useXMLQuery"))
                  useXMLQryOnServer = true;
               else if (argv[i].equals("-useXMLTable"))
                  useXMLQryOnServer = false;
               else if (argv[i].equals("-debug"))
                  debug = true;
               else if (argv[i].equals("-printStaticType"))
                  printStaticTypeInfo = true;
               else if (argv[i].equals("-noStaticTyping"))
                  noStaticTyping = true;
               else if (argv[i].equals("-s"))
               {
                  silent = true;
                  echo = false;
               }
               else if (argv[i].equals("-errorCodeOnly"))
                  errorCodeOnly = true;
               else if (argv[i].equals("-separator"))
               {
                  // The separator value is wrapped in dashes so it is not read as an option:
                  // "-separator -,-" yields ",". Without such a value, a single space is used.
                  if ((i<argv.length-1) && (argv[i+1].startsWith("-")) && (argv[i+1].endsWith("-")))
                  {
                     i++;
                     separator = argv[i].substring(1, argv[i].length()-1);
                  }
                  else
                     separator = " ";
               }
               else if (argv[i].equals("-lazydom")) {
                  lazyDom = true;
                  config.setLazyDom(lazyDom);
                  // -lazydom and -conn each give the connection to the pool when the other came
                  // first, so their order does not matter.
                  pgmPool = XQPageManagerPool.getInstance();
                  if (defconn != null)
                      pgmPool.setConnection(defconn);
               }
               else if (argv[i].equals("-baseuri")) {
                  // -baseuri, -declareBaseuri and -conn take the next argument as their value.
                  i++;
                  baseURI = argv[i];
               }
               else if (argv[i].equals("-declareBaseuri")) {
                  i++;
                  declareBaseURI = argv[i];
               }
               else if (argv[i].equals("-conn")) {
                  i++;
                  defconn = XQueryUtils.getConnection(null, argv[i]);
                  metaData.setDefaultJDBCConnection(defconn);
                  if (pgmPool != null)
                      pgmPool.setConnection(defconn);
               }
               else
                  printWriter.println(msg.getMessage0("XQE-0409"));
           }
           if (!silent)
           {
               printBanner();
           }
           // If an argument follows the options, it runs as a script as if "@<arg>" were typed.
           // Otherwise the console loop starts.
           String lastStr = (i < argv.length) ? argv[i] : null;
           if ((lastStr != null) && (!lastStr.startsWith("-")))
              processFileExecute("@"+lastStr, metaData);
           else
               executeXQLPlus(metaData);
      }
      else {
           printBanner();
           printWriter.println(msg.getMessage0("XQE-0409"));
      }
    }
    catch (Exception ex) {
           printWriter.println(msg.getMessage0("XQE-0423"));
           ex.printStackTrace(printWriter);
    }
  }

  //===========================================================================
  // Primary loop
  //
  //===========================================================================
  private static void executeXQLPlus(OXQProprietaryMetaData metaData) throws IOException 
  {
     // Each pass of the outer loop handles one entry: a command on its first line, or query lines
     // up to the terminator, which then run. An error in a pass is printed with its stack trace
     // and the loop goes on. The loop returns at end of input, on exit, or after running a query
     // that end of input cut short.
     StringBuffer buf;
     String line;
     boolean executeCliCmd;
     boolean Exit;
     int lineCnt;

     while (true)
     {
        try
        {
            buf = new StringBuffer(200);
            executeCliCmd = false;
            Exit = false;
            lineCnt = 1;

            if ((!executingFromFile) || echo)
            {
              // print prompt unless running from a file with echo off
               printWriter.print(XQLPROMPT);
               printWriter.flush();
            }

            loop:
            for (;;)
            {
               // End of input on an entry's first line ends this loop; inside a script, that
               // returns control to processFileExecute.
               line = rdr.readLine();
               if ((lineCnt == 1) && (line == null))
                  return;
               if (echo)
                 printWriter.println(line);
               // CLI commands are only recognized on the first line
               if (lineCnt == 1) 
               {
                  // rem is matched without regard to case; help, set, version and @ are prefix
                  // matches, so a line such as "settings x" also goes to processSet.
                  if ((line.toLowerCase().startsWith("rem ")) || (line.equalsIgnoreCase("rem")))
                  {
                      executeCliCmd = true;
                      break loop;
                  }
                  else if (line.startsWith("help"))
                  {
                      executeCliCmd = true;
                      printHelp(line);
                      break loop;
                  }
                  else if (line.startsWith("set"))
                  {
                      processSet(line, metaData);
                      executeCliCmd = true;
                      break loop;
                  }
                  else if (line.startsWith("version"))
                  {
                      executeCliCmd = true;
                      printWriter.println(System.getProperty("xquery.version"));
                      printWriter.println();
                        break loop;
                  }
                  else if (line != null && line.length() == 0)
                  {
                      executeCliCmd = true;
                      break loop;
                  }
                  else if (line.startsWith("@") )
                  {
                      executeCliCmd = true;
                      processFileExecute(line, metaData);
                      break loop;
                  }
                  else if (line.equals("exit"))
                  {
                      if (lazyDom)
                      {
                          pgmPool.close();
                          cleanup();
                      }
                      return;
                  }
               }
               // The counter goes up before the continuation prompt, so the line after the first
               // is prompted with 2.
               lineCnt++;
               if (line == null)
               {
                  // End of input after the first line still runs the gathered text; Exit then
                  // stops the loop.
                  Exit = true;
                  break loop;
               }
               else if (line.trim().equals(XQLTERMINATOR))
                  break loop;
               else {
                  if ((!executingFromFile) || (echo))
                  {
                    printWriter.write("  " + lineCnt + "  ");
                    printWriter.flush();
                  }
               }
               // perform variable substitution if necessary
               if ( (numHash != null) || (varHash != null) ) 
                  line = processVarSubst(line);
               

               buf.append(line);
               buf.append("\n");
            } // end for
            if (executeCliCmd)
               continue;
            
            if (buf != null)
               line = buf.toString();

            // A terminator on the very first line leaves the buffer empty, so an empty-query
            // message is printed and nothing runs.
            if (line == null || line.length() == 0)
            {
               printWriter.println(msg.getMessage0("XQE-0400") );
               printWriter.println("");
               continue;
            }
            // The pool gets the metadata's current default connection before each query, so a
            // later set sqlconn default reaches it too.
            if (pgmPool != null)
            {
                if (metaData.getDefaultJDBCConnection() != null)
                    pgmPool.setConnection(metaData.getDefaultJDBCConnection());
            }
            metaData.setPageManagerPool(pgmPool);
            // A new connection and static context are built per query from the shared metadata, so
            // set commands take effect on the next query.
            OXQConnection cCon = (OXQConnection) new OXQDataSource(metaData).getConnection();
            OXQStaticContext currentSC = (OXQStaticContext) cCon.getStaticContext();
            if (printXQueryX == PRINT_XQUERYX_SET)
               currentSC.setPrintXQueryx(new PrintWriter(System.out));
            else if (printXQueryX == PRINT_XQUERYX_CLEAR)
               currentSC.setPrintXQueryx(null);
            if (pushdownXQuery == PUSHDOWN_SET)
               currentSC.setXQueryOption(OXQStaticContext.XQUERY_PUSHDOWN);
            else if (pushdownXQuery == PUSHDOWN_CLEAR)
               currentSC.clearXQueryOption(OXQStaticContext.XQUERY_PUSHDOWN);

            cCon.setStaticContext(currentSC);
            executeQuery(line, cCon);
      
            // Exit is true only when input ended inside this query, so the loop stops after
            // running it.
            if (Exit)
               return;
            else
               continue;
         }
         catch (Exception ex)
         {
            printWriter.println(msg.getMessage0("XQE-0422"));
            ex.printStackTrace(printWriter);
         }
     }
  }

  /************************************************************
   * Perform variable substitution
   *
   ************************************************************/

  private static String processVarSubst(String line) throws IOException 
  {
    // Reads the line one character at a time; an & followed by letters or digits forms a name,
    // which is replaced by its positional or set var value. Example: with x set to 5, "&x+1"
    // becomes "5+1"; an unknown "&y" is copied as "y" without its ampersand; "a && b" stays
    // unchanged.
    StringBuffer out = new StringBuffer(line.length());
    StringReader rdr = new StringReader(line);
    boolean replaced = false;
    // Lines without an ampersand are returned as they are, and nothing is reported.
    if (line.indexOf('&') == -1)
      return line;
    int b = rdr.read();
    while (b != -1) 
    {
      if ((char)b == '&') 
      {
        // find the rest of the variable name
        StringBuffer varStrBuf = new StringBuffer(10);
        b = rdr.read();
        while ((b != -1) && (Character.isLetterOrDigit((char)b)) ) 
        {
            varStrBuf.append((char)b);
            b = rdr.read();
        }
        // An & not followed by a name character is copied together with the character that follows
        // it.
        if (varStrBuf.length() == 0) 
        {
          out.append('&');
          if (b != -1)
             out.append((char)b);
        } 
        else 
        {
           // see if var exists, and perform substitution if so.
           String vStr = varStrBuf.toString();

           if (numHash != null && numHash.containsKey(vStr)) 
           {
              replaced = true;
              out.append(numHash.get(vStr));
           }
           else if (varHash != null && varHash.containsKey(vStr)) 
           {
              replaced = true;
              out.append((String)varHash.get(vStr));
           } 
           else 
           {
              // not an XQL variable, just copy the text
              out.append(vStr);
           }
           // The character that ended the name was already read, so it is copied here and the
           // outer read moves past it; with x set to 5, "&x&y" becomes "5&y" because the second &
           // is never seen as a start.
           if (b != -1)
              out.append((char)b);
        }
      } 
      else 
      {
        out.append((char)b);
      }
      b = rdr.read();
    }

    String output = out.toString();
    // The old and new text are shown only when at least one name was replaced.
    if (replaced) {
        // output replacement info to console
        printWriter.println("");
        printWriter.println(_oldStr + line);
        printWriter.println(_newStr + output);
        printWriter.println("");
    }
    return output;
  }

  private static void processFileExecute(String line, OXQProprietaryMetaData metaData) throws Exception
  {
        // The caller's flag and arguments are saved so that nested scripts restore each other's
        // state on return.
        boolean callerFromFile = executingFromFile;
        Hashtable callerNum = numHash;
        // process tokens, process first token as file name.  If there are more tokens then
        // put each individual token in a hash, using the token number as key, and process
        // the first token as the file name.  Inside the file, substitute each of the
        // token names for its value.  Token values are accessed using standard variable
        // syntax:  &1 ..

        StringTokenizer toks = new StringTokenizer(line.substring(1));
        // Tokens are split on white space, so a file name or argument cannot contain a space.
        String fileName = toks.nextToken();
        // The file is opened before any setting changes, so a script that cannot be opened leaves
        // the session as it was.
        FileInputStream script = new FileInputStream(fileName);
        executingFromFile = true;
        // Without arguments numHash is left alone, so a script started from another script still
        // sees the caller's positional values.
        if (toks.hasMoreTokens()) 
        {
            // at least one var to substitute
            numHash = new Hashtable(toks.countTokens());
            int counter = 1;
            do {
                numHash.put(Integer.toString(counter++), toks.nextToken());
            } while (toks.hasMoreTokens());
        }

        // The script replaces the shared reader, so the same loop reads it with the same commands
        // and terminator as the console; the caller's reader is back when the script ends.
        BufferedReader callerRdr = rdr;
        if (fileEncoding == null)
            rdr = new BufferedReader(new InputStreamReader(script));
        else
            rdr = new BufferedReader(new InputStreamReader(script, fileEncoding));

        try {

            executeXQLPlus(metaData);
        }
        catch (Exception ex) {
            // Re-throws the same exception object, with its stack trace refilled at this point.
            throw (Exception)ex.fillInStackTrace();
        }
        finally {
            // The caller's positional values (none at the console) are back after the script, so
            // the script's &1 and the rest are not replaced in later input.
            numHash = callerNum;
            rdr.close();
            rdr = callerRdr;
            executingFromFile = callerFromFile;
            // With lazy DOM, the page manager pool is closed and its files deleted after every
            // script.
            if (lazyDom)
            {
                pgmPool.close();
                cleanup();
            }
        }
  }

  //===============================================================================
  //  Execute the XQuery expression
  ////=============================================================================
  private static void executeQuery(String expr, OXQConnection conn) throws IOException
  {
     // Wraps executeQueryInt so that a query failure is printed and never leaves this method; with
     // -errorCodeOnly, the header and query echo are left out.
     try 
     {
        executeQueryInt(expr, conn);
     }
     catch (Exception ex) {
        if (!errorCodeOnly)
        {
            printWriter.println("XQE: " + msg.getMessage0("XQE-0401"));
            printWriter.println(msg.getMessage1("XQE-0418",expr));
        }
        String msgStr =ex.getMessage();
        // A message whose ninth character is a colon is taken to begin with an eight-character
        // error code: for "XPST0003: syntax error", -errorCodeOnly prints just XPST0003. Other
        // messages get an "XQE: " prefix.
        if ((msgStr != null) && (msgStr.length() > 9) && (msgStr.charAt(8) == ':'))
        {
            if (errorCodeOnly)
            {
                printWriter.println(msgStr.substring(0,8));
            }
            else
            {
                printWriter.println(ex.getMessage());
            }    
        }
        else
            printWriter.println("XQE: "+ex.getMessage());
        // In debug mode the stack trace of an XQException's parent exception is printed when it
        // has one, else the exception's own.
        if (debug) {
            if (ex instanceof XQException)
            {
              Exception cause = ((XQException)ex).getParentException();
              if (cause != null)
              {
                 cause.printStackTrace(printWriter);
              }
              else
                 ex.printStackTrace(printWriter);
            }
            else
              ex.printStackTrace(printWriter);
        }
     }
  }

  /**
   * Prints one server result value. When a local encoding is set and the value opens with an XML
   * declaration followed by white space, that declaration is replaced with one naming
   * fileEncoding, so it agrees with the writer's character set: with UTF-8, "<?xml
   * version="1.0"?><a/>" prints a declaration with encoding="UTF-8" followed by "<a/>".
   */
  private static void printServerResult(String result)
  {
      if ((fileEncoding != null) && (result.startsWith("<?xml")))
      {
         int begin=result.indexOf("<?xml");
         if ((result.charAt(begin+5) == '\r') || (result.charAt(begin+5) == ' ') || (result.charAt(begin+5) == '\t')
             || (result.charAt(begin+5) == '\n'))
         {
            String xmlDecl = "<?xml version=\"1.0\" encoding=\"" + fileEncoding + "\"?>";
            printWriter.print(xmlDecl);
            // Everything after the first "?>" is kept, so only the declaration is replaced.
            result = result.substring(result.indexOf("?>")+2);
         }
      }
      printWriter.print(result);
  }

  /**
   * Runs one query, either on the server through SQL or on the client through XQJ, and prints each
   * result item; with timing on, the client path also prints the elapsed milliseconds.
   */
  private static void executeQueryInt(String expr, OXQConnection conn) throws Exception
  {
     long start = 0;
     long stop = 0;
     String passingclause = "";

     if ( timing )
        start = System.currentTimeMillis();

     if (serverExec)
     {
         // Server execution needs a default connection; without one, a message is printed and
         // nothing runs.
         if (defconn == null)
         {
            System.out.println(msg.getMessage0("XQE-0413"));
            return;
         }
         // Each doc( or collection( call opening with a string literal gets baseURI prefixed, for
         // both quote styles: with baseURI /data/, doc("a.xml") becomes doc("/data/a.xml").
         if (baseURI != null)
         {
             expr = expr.replaceAll("doc\\(\"","doc(\"" + baseURI);
             expr = expr.replaceAll("doc\\('", "doc('" + baseURI);
             expr = expr.replaceAll("collection\\(\"", "collection(\"" + baseURI);
             expr = expr.replaceAll("collection\\('", "collection('" + baseURI);
         }
         if (declareBaseURI != null)
         {
             StringBuffer strbuf = new StringBuffer(expr.length()+ 108);
             // A query that starts with xquery is taken to open with a version declaration, so the
             // base-uri declaration is put after its first semicolon; otherwise it goes first.
             if (expr.startsWith("xquery"))
             {
                 int pos = expr.indexOf(";");
                 strbuf.append(expr.substring(0,pos+1));
                 strbuf.append("declare base-uri \""+declareBaseURI+"\"; ");
                 strbuf.append(expr.substring(pos+1));
             }
             else
             {
                 strbuf.append("declare base-uri \""+declareBaseURI+"\"; ");
                 strbuf.append(expr);
             }
             expr = strbuf.toString();
          }

         // Single quotes are doubled because the query is placed inside a SQL string literal; this
         // comes after the rewrites above, so their quotes are doubled as well.
         expr = expr.replaceAll("'","''");
         // The initial context document is loaded on the server by its own doc() call, using
         // declareBaseURI or, if that is unset, baseURI as a prefix.
         if (initialctx_filename != null)
         {
            if (declareBaseURI != null)
               passingclause = " passing xmlquery('declare base-uri \"" + declareBaseURI + "\"; doc(\""
                           + initialctx_filename + "\")' returning content)  ";
            else
               passingclause = " passing xmlquery('doc(\"" + (baseURI == null ? "":baseURI) + initialctx_filename  
                        + "\")' returning content)  ";
         }
         String sqlstr;

         // The xmlquery form returns the whole result as one value in one row; the xmltable form
         // returns one row per item.
         if (useXMLQryOnServer)
             sqlstr = "select xmlquery('" + expr + "'" + passingclause + " returning content).getclobval() from dual";
         else
             sqlstr = "select e.column_value.getclobval() from xmltable('" + expr + "'" +passingclause+" ) e"; 
             

         if (debug)
         {
            System.out.println(" ---------- SQL statement executed --------");
            System.out.println(sqlstr);
            System.out.println("");
         }
         PreparedStatement stmt = null; 
         ResultSet rs = null;
         try {
            stmt = defconn.prepareStatement(sqlstr);
            rs =stmt.executeQuery();
            // The first row's value is printed without a separator; each later non-null value is
            // preceded by the separator or a newline.
            if (rs.next())
            {
                printResultBanner("");
                int i =0;
                String curStr = rs.getString(1);
                boolean nullRet=false;
                if ( curStr != null)
                {
                    nullRet=true;
                    printServerResult(curStr);
                }
                while (rs.next())
                {
                    i++;
                    String str = rs.getString(1);
                    if (str != null)
                    {
                        if (separator != null)
                           printWriter.print(separator);
                        else
                           printWriter.println();
                        printServerResult(str);
                    }
                }
                // A trailing newline follows when the first value was non-null or more than one
                // row came back.
                if (i!=0 || nullRet)
                   printWriter.println();
            }
            else
                printResultBanner("");
         }
         catch (Exception ex)
         {
            // Statement and result set are closed on failure before the exception is re-thrown,
            // and again below after success.
            if (rs != null)
               rs.close();
            if (stmt != null)
               stmt.close();
            throw ex;
         }
         if (rs != null)
            rs.close();
         if (stmt != null)
            stmt.close();
         // The server path returns here, so the timing lines are printed only for client-side
         // queries.
         return;
     }
     // NO_STATIC_TYPING is set or cleared on every query, so a "set staticTyping" change applies
     // to the next query.
     OXQStaticContext sc = (OXQStaticContext)conn.getStaticContext();
     if (noStaticTyping)
        sc.setXQueryOption(OXQStaticContext.NO_STATIC_TYPING);
     else
        sc.clearXQueryOption(OXQStaticContext.NO_STATIC_TYPING);
     // The lazy DOM choice from -lazydom or set lazydom is copied into the context before
     // preparing.
     sc.setLazyDom(config.getLazyDom());
     OXQPreparedExpression expl = (OXQPreparedExpression)conn.prepareExpression(new StringReader(expr),sc); 
     // The expression is cleaned up, and its result closed, also when a step below fails.
     try
     {
        // Once set initialctx has parsed a document, it becomes the context item of every client
        // query.
        if (initialDoc != null)
            expl.bindDocument(XQConstants.CONTEXT_ITEM,new DOMSource(initialDoc),null);

        if (printPlan)
           expl.printPlan();
        if (printStaticTypeInfo)
           expl.printStaticTypeInfo();
        // Plan and static type output come before execution, so they are printed even when the
        // query then fails.
        XQResultSequence result = expl.executeQuery();
        if (result.next())
        {
           printResultBanner("");
           XQItem item = result.getItem();
           OXQUtils.printResult(item, printWriter, OXQConnection.msg, errorCodeOnly, (separator == null));
           item.close();
           while (result.next())
           {
              if (separator != null)
                 printWriter.print(separator);
              else
                 printWriter.println();
              item = result.getItem();
              OXQUtils.printResult(item, printWriter, OXQConnection.msg, errorCodeOnly, (separator == null));
              item.close();
           }
           // With a separator, items share one line and no newline ends the output; the writer is
           // flushed instead.
           if (separator == null)
              printWriter.println();
           else
              printWriter.flush();
        }
        else
           printResultBanner("");
     }
     finally
     {
        expl.cleanup();
     }

     
     if ( timing )
     {
        stop = System.currentTimeMillis();
        printWriter.println(_timeStr + (stop-start) + "ms");
        printWriter.println("");
     }
  }


  /**
   * Handles "set <name> <value>" commands. Tokens are split on spaces only, so a value cannot
   * contain a space; a missing or unknown name, or a missing value, prints the set help.
   */
  private static void processSet(String line, OXQProprietaryMetaData metaData) throws Exception
  {
     // set <property> <value>
     //
     // tokenize line to obtain tokens, parse tokens to obtain
     // name and value of property.


     StringTokenizer strtok = new StringTokenizer(line, " ");
    // skip the "set" keyword
    strtok.nextToken();

     if (!strtok.hasMoreTokens())
     {
        printSetHelp();
        return;
     }
      
     String tok = strtok.nextToken();

     // "set sqlconn default <desc>" replaces the default connection; "set sqlconn <name> <desc>"
     // registers another connection under that name in the metadata.
     if (tok.equals("sqlconn"))
     {
        String strtmp;
      
        if (!strtok.hasMoreTokens())
        {
          printSetHelp();
          return;
        }
        else
        {
           strtmp = strtok.nextToken();
           if (strtmp.equals("default"))
           {
                if (!strtok.hasMoreTokens())
                {
                    printSetHelp();
                }
                else
                {
                    defconn = XQueryUtils.getConnection(null,strtok.nextToken());
                    metaData.setDefaultJDBCConnection(defconn);
                }
           }
           else
           {
                if (!strtok.hasMoreTokens())
                {
                    printSetHelp();
                }
                else
                {
                    metaData.setConnectionDesc(strtmp,XQueryUtils.getConnection(null,strtok.nextToken()));
                }
           }
        }
     }
     else if (tok.equals("echo")) 
     {
        if (!strtok.hasMoreTokens()) 
        {
          printSetHelp();
          return;
        }
        else 
        {
           tok = strtok.nextToken();
           if (tok.equalsIgnoreCase("on")) 
           {
             echo = true;
             printWriter.print ("  Echo On ");
             printWriter.println("");
           } 
           else if (tok.equalsIgnoreCase("off")) 
           {
             echo = false;
             printWriter.print ("  Echo Off");
             printWriter.println("");
           } 
           else 
           {
             printSetHelp();
           }
        }
     }
     else if (tok.equals("server")) 
     {
        if (!strtok.hasMoreTokens()) 
        {
          printSetHelp();
          return;
        }
        else 
        {
           tok = strtok.nextToken();
           if (tok.equalsIgnoreCase("on")) 
           {
             serverExec = true;
             printWriter.println("  Server Side Execution ");
           } 
           else if (tok.equalsIgnoreCase("off")) 
           {
             serverExec = false;
             printWriter.println ("  Client Side Execution ");
           } 
           else 
           {
             printSetHelp();
           }
        }
     }
     else if (tok.equals("debug")) 
     {
        if (!strtok.hasMoreTokens()) 
        {
          printSetHelp();
          return;
        }
        else 
        {
           tok = strtok.nextToken();
           if (tok.equalsIgnoreCase("on")) 
           {
             debug = true;
             printWriter.print ("  Debug On ");
             printWriter.println("");
           } 
           else if (tok.equalsIgnoreCase("off")) 
           {
             debug = false;
             printWriter.println ("  Debug Off ");
             printWriter.println("");
           } 
           else 
           {
             printSetHelp();
           }
        }
     }
     else if (tok.equals("timing")) {
        if (!strtok.hasMoreTokens()) {
          printSetHelp();
          return;
        }
        else {
           tok = strtok.nextToken();
           if (tok.equalsIgnoreCase("on")) {
             timing = true;
             printWriter.println("  Timing On ");
             printWriter.println("");
           } else if (tok.equalsIgnoreCase("off")) {
             timing = false;
             printWriter.println("  Timing Off ");
             printWriter.println("");
           } else {
             printSetHelp();
           }
        }
     }
     else if (tok.equals("var")) 
     {
        String vStr; 
        if (!strtok.hasMoreTokens()) 
        {
          printSetHelp();
          return;
        }
        else
           vStr = strtok.nextToken();
        if (!strtok.hasMoreTokens()) {
          printSetHelp();
          return;
        }
        if (varHash == null)
           varHash = new Hashtable(10);
        String valStr = strtok.nextToken();
        varHash.put(vStr, valStr);
        printWriter.println("");
        printWriter.println(_varStr + vStr + _valStr + valStr);
        printWriter.println("");
     }
     else if (tok.equals("print_plan")) {
        if (!strtok.hasMoreTokens()) {
          printSetHelp();
          return;
        }
        else {
           tok = strtok.nextToken();
           if (tok.equalsIgnoreCase("on")) {
             printPlan = true;
             printWriter.print("  print_plan On ");
             printWriter.println("");
           } else if (tok.equalsIgnoreCase("off")) {
             printPlan = false;
             printWriter.println("  print_plan Off ");
             printWriter.println("");
           } else {
             printSetHelp();
           }
        }
     }
     else if (tok.equals("print_xqueryx")) {
        if (!strtok.hasMoreTokens()) {
          printSetHelp();
          return;
        }
        else {
           tok = strtok.nextToken();
           if (tok.equalsIgnoreCase("on")) {
             printXQueryX = PRINT_XQUERYX_SET;
             printWriter.print("  print_xqueryx On ");
             printWriter.println("");
           } else if (tok.equalsIgnoreCase("off")) {
             printXQueryX = PRINT_XQUERYX_CLEAR;
             printWriter.println("  print_xqueryx Off");
             printWriter.println("");
           } else {
             printSetHelp();
           }
        }
     }
     else if (tok.equals("xquery_pushdown")) { 
        if (!strtok.hasMoreTokens()) {
          printSetHelp();
          return;
        }
        else {
           tok = strtok.nextToken();
           if (tok.equalsIgnoreCase("on")) {
             pushdownXQuery = PUSHDOWN_SET;
             printWriter.println("  xquery_pushdown On ");
             printWriter.println("");
           } else if (tok.equalsIgnoreCase("off")) {
             pushdownXQuery = PUSHDOWN_CLEAR;
             printWriter.println("  xquery_pushdown Off");
             printWriter.println("");
           }
        }
     }
     else if (tok.equals("lazydom"))
     {
          if (!strtok.hasMoreTokens())
          {
             printSetHelp();
             return;
          }
          else
          {
              tok = strtok.nextToken();
              // Unlike the other switches, "on" is case-sensitive here, and any other word turns
              // lazy DOM off.
              if (tok.equals("on"))
              {
                 lazyDom = true;
                 pgmPool = XQPageManagerPool.getInstance();
              }
              else
                 lazyDom = false;
               config.setLazyDom(lazyDom);
          }
     }
     else if (tok.equals("print_staticType"))
     {
         if (!strtok.hasMoreTokens())
         {
             printSetHelp();
             return;
         }
         else
         {
             tok = strtok.nextToken();
             if (tok.equalsIgnoreCase("on"))
             {
                 printStaticTypeInfo= true;
                 printWriter.println("  print_staticType on");
             }
             else if (tok.equalsIgnoreCase("off"))
             {
                 printStaticTypeInfo = false;
                 printWriter.println("  print_staticType off");
             }
             else
             {
                 printSetHelp();
             }
         }
     }
     else if (tok.equals("staticTyping"))
     {
         if (!strtok.hasMoreTokens())
         {
             printSetHelp();
             return;
         }
         else
         {
             tok = strtok.nextToken();
             if (tok.equalsIgnoreCase("on"))
             {
                 noStaticTyping = false;
                 printWriter.println("  staticTyping on");
             }
             else if (tok.equalsIgnoreCase("off"))
             {
                 noStaticTyping= true;
                 printWriter.println("  staticTyping off");
             }
             else
             {
                 printSetHelp();
             }
         }
    }
    else if (tok.equals("initialctx"))
    {
        if (!strtok.hasMoreTokens())
           printSetHelp();
        else
        {
            initialctx_filename = strtok.nextToken();
            if (serverExec)
                return;
            // The document is parsed now and reused by every later client query; a failure is
            // printed and leaves the earlier document in place.
            try (InputStream in = Utils.getStream(initialctx_filename))
            {
              DOMParser parser = new DOMParser();
              parser.reset();
              if (lazyDom) {
                 // With lazy DOM, parsing is backed by a page manager named from the file name and
                 // the next serial number, recorded in pgmHash so cleanup can delete it later.
                 String pgmName = initialctx_filename + ThreadSerialNum.getNextNum();
                 PageManager pagemgr = pgmPool.getPageManager(pgmName);
                 // Without a page manager from the pool, the parser runs without the partial DOM
                 // settings.
                 if (pagemgr != null) {
                     parser.setAttribute("oracle.xml.parser.DOMParser.PartialDOM", Boolean.TRUE);
                     parser.setAttribute("oracle.xml.parser.DOMParser.PageManager", pagemgr);
                     if (pgmHash == null)
                        pgmHash = new Hashtable();
                     pgmHash.put(pgmName, pagemgr);
                 }
              } 
              parser.parse(in);
              initialDoc = parser.getDocument();
            }
           catch (Exception e)
           {
               printWriter.println(e);
           }

       }
    }
     else {
          printSetHelp();
     }
  }

  /**
   * Prints the set-command summary lines; any malformed set command also shows it.
   */
  private static void printSetHelp() throws IOException 
  {
     printWriter.println(msg.getMessage0("XQE-0412") );
     printWriter.println(msg.getMessage0("XQE-0413") );
     printWriter.println(msg.getMessage0("XQE-0414") );
     printWriter.println(msg.getMessage0("XQE-0415") );
     printWriter.println(msg.getMessage0("XQE-0416") );
     printWriter.println(msg.getMessage0("XQE-0417") );
     printWriter.println(msg.getMessage0("XQE-0421") );
     printWriter.println("");
  }

  /**
   * Deletes the files named by pgmHash keys when lazy DOM is on; it runs after each script and on
   * exit, once the pool is closed. The keys stay in pgmHash, so later calls try the same paths
   * again.
   */
  private static void cleanup()
   {
       if (lazyDom)
       {
           if (pgmHash != null)
           {
              Enumeration e = pgmHash.keys();
              while (e.hasMoreElements())
              {
                  String key = (String)e.nextElement();
                  File file = new File(key);
                  file.delete();
              }
           }
       }
    }
}

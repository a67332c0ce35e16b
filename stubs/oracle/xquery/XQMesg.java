/*
 * Stand-in for the engine's message catalog: texts by code from XQMesg.properties beside this
 * class. An unknown code gives the code itself. Loading it also sets the xquery.version system
 * property that the shell's version command prints.
 */
package oracle.xquery;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

public class XQMesg {

    static {
        System.setProperty("xquery.version",
            "XQuery engine stand-in on Saxon-HE " + net.sf.saxon.Version.getProductVersion());
    }

    private final Properties texts = new Properties();

    private XQMesg() {
        try (InputStream in = XQMesg.class.getResourceAsStream("XQMesg.properties")) {
            texts.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The locale is not used: the catalog has one language. */
    public static XQMesg newInstance(Locale locale) {
        return new XQMesg();
    }

    public String getMessage0(String code) {
        return texts.getProperty(code, code);
    }

    public String getMessage1(String code, Object arg) {
        return MessageFormat.format(getMessage0(code), arg);
    }
}

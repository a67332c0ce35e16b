/*
 * Stand-in for the engine's utilities: opens a named resource, a URL or else a file.
 */
package oracle.xquery.exec;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Utils {

    public static InputStream getStream(String name) throws IOException {
        try {
            return new URL(name).openStream();
        } catch (MalformedURLException notUrl) {
            return new FileInputStream(name);
        }
    }
}

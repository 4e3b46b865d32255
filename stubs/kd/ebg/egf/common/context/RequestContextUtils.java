/*
 * Stand-in for the gateway platform's request context: the charset of the current bank request is
 * read from the system property ebg.charset, UTF-8 when unset.
 */
package kd.ebg.egf.common.context;

public class RequestContextUtils {

    public static String getCharset() {
        return System.getProperty("ebg.charset", "UTF-8");
    }
}

/*
 * Static logging entry points taking a tag and message, called throughout the program, for example
 * by MediaScanner and HttpRequest.
 */
package app.log;

public class Logger {

    /**
     * A mutable static, so changing it affects every tag built afterwards.
     */
    public static String PREFIX = "MD_";

    // Output is disabled; only the prefixed tag is built.
    public static void info(String tag, String msg) {
        String prefixedTag = PREFIX + tag;
    }
    public static void debug(String tag, String msg) {
        String prefixedTag = PREFIX + tag;
    }
    public static void error(String tag, String msg, Throwable throwable) {
        String prefixedTag = PREFIX + tag;
    }
    public static void warning(String tag, String msg) {
        String prefixedTag = PREFIX + tag;
    }
    public static void verbose(String tag, String msg) {
        String prefixedTag = PREFIX + tag;
    }

    public static void fatal(String tag, String msg, Throwable throwable) {
        String prefixedTag = PREFIX + tag;
    }

}

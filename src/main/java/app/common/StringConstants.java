/*
 * Holds one shared string constant, exposed as the static field KEY.
 */
package app.common;

public class StringConstants {

    public static final String KEY = "a";
}

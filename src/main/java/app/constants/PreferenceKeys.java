/*
 * Holds one shared string constant, exposed as the static field KEY.
 */
package app.constants;

public class PreferenceKeys {

    public static final String KEY = "a";
}

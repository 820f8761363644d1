/*
 * Opens a named private SharedPreferences file and keeps it together with a key and a duration in
 * milliseconds. It only stores these values and reads or writes nothing itself.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference cache, simple data wrapper for prefs
 */
public class PrefsCache {

    public SharedPreferences prefs;
    public String key;
    public long durationMillis;

    public PrefsCache(Context context, String prefsName, String key, long durationMillis) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.key = key;
        this.durationMillis = durationMillis;
    }
}

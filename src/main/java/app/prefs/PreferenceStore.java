/*
 * Wraps one SharedPreferences file and forwards typed reads to it, returning the given default
 * when a key is absent.
 */
package app.prefs;

import android.content.SharedPreferences;

/**
 * One SharedPreferences file, read through typed getters; writers edit preferences directly.
 */
public class PreferenceStore {

    /**
     * Public so writers can call edit() on it directly.
     */
    public final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}

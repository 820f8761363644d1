/*
 * Holds a PreferenceStore over the private preferences file dialogStateSettings, built once when
 * the class loads; MyApplication.instance must be set by then.
 */
package app.dialog;

import app.prefs.PreferenceStore;

import valnonix.apps.instavd.application.MyApplication;

public class DialogPrefs {
  public static final PreferenceStore settings;
  
  static {
    settings = new PreferenceStore(MyApplication.instance.getSharedPreferences("dialogStateSettings",
                                                          MyApplication.MODE_PRIVATE));
  }
}

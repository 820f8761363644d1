/*
 * Reads the stored history sort order and returns newest-to-oldest when nothing usable is stored.
 */
package app.history.sort;

import app.media.util.MediaUtils;
import app.prefs.PreferenceStore;

public class HistorySortPrefs {
	public static final PreferenceStore prefs = new PreferenceStore(MediaUtils.preferences);

	public static SortOrder getSortOrder() {
		try {
			// valueOf needs an exact constant name, so any other stored text, such as a lowercase
			// spelling, throws. The catch then turns that into the default.
			return SortOrder.valueOf(prefs.getString("historySortOrder", ""));
		} catch (Exception e) {
			return SortOrder.DATE_NEWEST_TO_OLDEST;
		}
	}

	//----------------------------------------------------------------------------------------------
	// NESTED CLASSES
	//----------------------------------------------------------------------------------------------
	public enum SortOrder {
		DATE_NEWEST_TO_OLDEST,
		TITLE_LEXICOGRAPHICAL,
		;
	}
}

/*
 * Passes the whole current search text to the overlay's listener on every change, so filtering
 * happens as the user types. The before and after hooks do nothing.
 */
package app.ui.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Forwards search text changes to the overlay listener
*/
public class SearchTextWatcher implements TextWatcher {

    public final SearchOverlay searchOverlay;

    public SearchTextWatcher(SearchOverlay overlay) {
        this.searchOverlay = overlay;
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // The listener is read from the overlay on each change, so replacing it takes effect at
        // the next change.
        searchOverlay.listener.filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

/*
 * Empties the overlay's search field on click. The text change reaches the field's text watcher,
 * which passes an empty filter term to the listener.
 */
package app.ui.search;

import android.view.View;

/**
 * Click listener to clear the search
 */
public final class ClearClickListener implements View.OnClickListener {

    public final SearchOverlay searchOverlay;

    public ClearClickListener(SearchOverlay searchOverlay) {
        this.searchOverlay = searchOverlay;
    }

    @Override
    public final void onClick(View v) {
        searchOverlay.getSearchField().setText("");
    }
}

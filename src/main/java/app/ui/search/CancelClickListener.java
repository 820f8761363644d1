/*
 * Closes the given search overlay on click, which clears the text, restores the toolbar and hides
 * the keyboard.
 */
package app.ui.search;

import android.view.View;

/**
 * Click Listener that closes the search
 */
public final class CancelClickListener implements View.OnClickListener {

    public final SearchOverlay searchOverlay;

    public CancelClickListener(SearchOverlay searchOverlay) {
        this.searchOverlay = searchOverlay;
    }

    @Override
    public final void onClick(View v) {
        searchOverlay.close();
    }
}

package app.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.media.util.MediaUtils;

import valnonix.apps.instavd.R;

/**
 * Creates a toolbar overlay inside another toolbar
 */
public class SearchOverlay {

    // the shown toolbar
    public ToolbarViews toolbarViews;
    // view overlaying the main view
    public View overlayView;

    // listener for search text changes
    public SearchOverlayListener listener;


    /**
     * Receives search text changes
     */
    public interface SearchOverlayListener {
        void filter(String term);
    }


    /**
     * Builds and wires the overlay but does not add it to the toolbar container; that is left to
     * the caller.
     */
    public SearchOverlay(ToolbarViews toolbarViews, LayoutInflater inflater, SearchOverlayListener listener) {
        this.toolbarViews = toolbarViews;
        this.listener = listener;

        // inflate the search overlay view
        overlayView = inflater.inflate(R.layout.toolbar_search_overlay, null);

        // wire up the search field and the buttons
        getSearchField().addTextChangedListener(new SearchTextWatcher(this));
        // Both buttons must exist in the overlay layout, or this throws NullPointerException.
        overlayView.findViewById(R.id.cancelButton).setOnClickListener(new CancelClickListener(this));
        overlayView.findViewById(R.id.clearButton).setOnClickListener(new ClearClickListener(this));
    }


    /**
     * Looks the field up on each call rather than caching it; overlayView must already be
     * inflated.
     */
    public final EditText getSearchField() {
        return overlayView.findViewById(R.id.search);
    }

    /**
     * The text is cleared first, so the listener gets filter("") before the overlay disappears.
     */
    public void close() {
        // clear the search text
        getSearchField().setText("");

        // show the actual toolbar again
        toolbarViews.overlayContainer.setVisibility(View.GONE);
        toolbarViews.toolbar.setVisibility(View.VISIBLE);
        // Removes the overlay view from the container, so reopening must add it again.
        toolbarViews.overlayContainer.removeAllViews();
        // Null marks that no overlay is showing.
        toolbarViews.activeOverlay = null;

        // hide the keyboard
        InputMethodManager imm = (InputMethodManager) MediaUtils.application.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard that was forced open. The field is detached by now, so
        // the toolbar's window token is used.
        imm.hideSoftInputFromWindow(toolbarViews.rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}

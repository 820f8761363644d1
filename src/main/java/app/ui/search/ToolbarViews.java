package app.ui.search;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import valnonix.apps.instavd.R;

/**
 * Wrapper around a toolbar
 */
public class ToolbarViews {

    // the root view
    public View rootView;
    // the toolbar
    public Toolbar toolbar;
    // container for overlays shown over the toolbar
    public FrameLayout overlayContainer;
    // the currently active child view
    public View activeOverlay;

    public ToolbarViews(View rootView) {
        new ArrayList<>();
        this.rootView = rootView;
        // Both ids must exist in the root view's layout; findViewById returns null for a missing
        // id.
        toolbar = rootView.findViewById(R.id.toolbar);
        overlayContainer = rootView.findViewById(R.id.toolbarOverlay);
    }

}

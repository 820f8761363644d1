/*
 * Subclasses name a layout and the entry ids inside it. show inflates the layout, wires each id to
 * dismiss the popup and report the choice, calls onMenuViewCreated for extra setup, and only then
 * shows the popup below the anchor. A new view and PopupWindow are made on every show, so nothing
 * carries over between shows.
 */
package app.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.media.util.MediaUtils;

/**
 * A popup menu shown below an anchor view: a layout whose listed views are the entries. Each
 * entry closes the popup and is handed to onMenuItemSelected.
 */
public abstract class ActionMenuBase {
    private final View anchor;

    public ActionMenuBase(View anchor) {
        this.anchor = anchor;
    }

    public abstract int getLayoutId();

    /**
     * Rows of {view id, start icon drawable or -1}.
     */
    public abstract int[][] getMenuItems();

    public abstract boolean onMenuItemSelected(int id);

    public void onMenuViewCreated(View menuView) {
    }

    public void show() {
        // With a null parent the root's layout params are not applied; the popup's WRAP_CONTENT
        // sizes it.
        View menuView = LayoutInflater.from(anchor.getContext()).inflate(getLayoutId(), null);
        PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        for (int[] item : getMenuItems()) {
            // Every listed id must be in the layout: findViewById returns null otherwise, and
            // setOnClickListener then throws.
            View entry = menuView.findViewById(item[0]);
            if (entry instanceof TextView) {
                // Only TextViews get the icon; an item[1] of -1 is passed on as it is.
                MediaUtils.setDrawableStart((TextView) entry, item[1]);
            }
            final int id = item[0];
            entry.setOnClickListener(v -> {
                // The popup closes before onMenuItemSelected runs, whatever that method returns.
                popupWindow.dismiss();
                onMenuItemSelected(id);
            });
        }
        onMenuViewCreated(menuView);
        popupWindow.showAsDropDown(anchor);
    }
}

/*
 * Describes a button binding: a view id paired with a click handler that receives the clicked view
 * and a platform click listener, all stored as passed.
 */
package app.ads.ui;

import android.view.View;

public abstract class ViewBindings {
    public interface ClickHandler {
        void onViewClicked(View sender);
    }

    public static class ButtonBinding {
        public int buttonId;
        public ClickHandler handler;
        public View.OnClickListener clickListener;

        public ButtonBinding(int buttonResId, ClickHandler handler, View.OnClickListener listener) {
            this.buttonId = buttonResId;
            this.handler = handler;
            this.clickListener = listener;
        }
    }
}

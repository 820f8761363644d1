/*
 * A Runnable that asks the InputMethodManager held by KeyboardManager to show the soft keyboard
 * for the given view.
 */
package app.keyboard;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardTask implements Runnable {

    public final KeyboardManager keyboard;
    public final View view;

    @Override
    public final void run() {
        // SHOW_IMPLICIT marks the request as not made directly by the user, so the system may
        // decline it; the view normally needs focus.
        keyboard.inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public ShowKeyboardTask(KeyboardManager keyboard, final View view) {
        this.keyboard = keyboard;
        this.view = view;
    }
}

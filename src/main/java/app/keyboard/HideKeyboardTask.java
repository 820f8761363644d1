/*
 * A Runnable that hides the soft keyboard for the window the given view belongs to, through the
 * InputMethodManager that KeyboardManager holds.
 */
package app.keyboard;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class HideKeyboardTask implements Runnable {

    public final KeyboardManager keyboard;
    public final View view;

    @Override
    public final void run() {
        // HIDE_NOT_ALWAYS leaves a keyboard that was forced open in place.
        keyboard.inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public HideKeyboardTask(KeyboardManager keyboard, View view) {
        this.keyboard = keyboard;
        this.view = view;
    }
}

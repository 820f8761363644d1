/*
 * Fetches the InputMethodManager system service from the Context once, for the show and hide
 * keyboard tasks to share.
 */
package app.keyboard;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardManager {

    public InputMethodManager inputMethodManager;

    public KeyboardManager(Context context) {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

}

/*
 * Text watcher that removes the error shown on a TextInputLayout as soon as the user edits its
 * text.
 */
package app.ui.input;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public class ErrorClearingWatcher implements TextWatcher {
    public TextInputLayout inputLayout;

    public ErrorClearingWatcher(TextInputLayout inputLayout) {
        this.inputLayout = inputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, not only the first, and is harmless when no error is shown.
        inputLayout.setError(null);
        // Clearing the message alone keeps the error area enabled, so this call turns that area
        // off as well.
        inputLayout.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) { }
}

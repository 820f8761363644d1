/*
 * Dialog button listener whose click handler does nothing.
 */
package app.ui.storage;

import android.content.DialogInterface;

public class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

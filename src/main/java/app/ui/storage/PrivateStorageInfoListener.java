/*
 * Click handler for the storage info icon that shows a single-button dialog explaining private
 * storage.
 */
package app.ui.storage;

import android.os.Build;
import android.view.View;

import app.media.util.MediaUtils;
import valnonix.apps.instavd.R;

public final class PrivateStorageInfoListener implements View.OnClickListener {
    /**
     * Keeps no state, so one shared instance serves every item.
     */
    public static final PrivateStorageInfoListener INSTANCE = new PrivateStorageInfoListener();

    @Override
    public final void onClick(View v) {
        int summaryId;
        // API 30 and higher get their own summary text; older releases use the general one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            summaryId = R.string.selectStorageDialogPrivateCardInfoSummaryV30;
        } else {
            summaryId = R.string.selectStorageDialogPrivateCardInfoSummary;
        }

        // The OK button uses a listener with an empty handler, so the dialog only closes.
        MediaUtils.createDialog(v.getContext(),
                -1,
                -1,
                summaryId,
                R.string.okButton,
                new NoOpClickListener()).show();
    }
}

package app.gallery.ui;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class UndoSnackbarCallback extends Snackbar.Callback {
    public final HistoryAdapter.UndoState list;

    public UndoSnackbarCallback(HistoryAdapter.UndoState undoState) {
        this.list = undoState;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        // Any event other than DISMISS_EVENT_ACTION (the undo) commits the removals. The worker
        // gets a copy because the list is cleared next.
        if (event != DISMISS_EVENT_ACTION) {
            new HistoryAdapter.DeleteThread(new ArrayList(this.list.removedItems)).start();
            this.list.removedItems.clear();
        }
    }
}

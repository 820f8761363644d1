/*
 * Click handler that commits pending history removals: it queues a database task over a snapshot
 * of the removed items, then empties the shared undo list.
 */
package app.gallery.ui;

import android.view.View;

import app.db.DbOperationQueue;
import app.media.task.RemovedItemsTask;

import java.util.ArrayList;

public final class ClearListClickListener implements View.OnClickListener {
    public final HistoryAdapter.UndoState list;

    @Override
    public final void onClick(View view) {
        // The task gets a copy because the list is cleared on the next line, and the queued task
        // may run after that.
        DbOperationQueue.getInstance().enqueue(new RemovedItemsTask(new ArrayList(this.list.removedItems)));
        this.list.removedItems.clear();
    }

    public ClearListClickListener(HistoryAdapter.UndoState undoState) {
        this.list = undoState;
    }
}

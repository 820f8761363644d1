/*
 * A queued database operation that deletes history rows. execute hands the held collection to the
 * history DAO's deleteAll in a single call. Both constructors only store the items, and nothing
 * touches the database until the queue calls execute.
 */
package app.media.task;

import app.db.DbOperationQueue.Operation;
import app.media.model.InstagramItem;

import java.util.Collection;
import java.util.Collections;

import valnonix.apps.instavd.db.AppDatabase;

public class DeleteItemsTask implements Operation {
    public Collection<InstagramItem> items;

    /**
     * Stores a one-element immutable list, so the field holds exactly this item.
     */
    public DeleteItemsTask(InstagramItem item) {
        this.items = Collections.singletonList(item);
    }

    public DeleteItemsTask(Collection<InstagramItem> items) {
        // Keeps the caller's collection itself, so changes made to it before execute runs are
        // deleted too.
        this.items = items;
    }

    @Override
    public void execute() {
        AppDatabase.getInstance().getHistoryDao().deleteAll(items);
    }
}

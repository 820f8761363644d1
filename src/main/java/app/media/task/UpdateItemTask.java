/*
 * Saves one or more InstagramItems: the constructors either wrap a single item in an immutable
 * one-element list or keep a given collection, and execute passes them to the history DAO's
 * insertAll.
 */
package app.media.task;

import app.db.DbOperationQueue.Operation;
import app.media.model.InstagramItem;

import java.util.Collection;
import java.util.Collections;

import valnonix.apps.instavd.db.AppDatabase;

public class UpdateItemTask implements Operation {
    public Collection<InstagramItem> items;

    public UpdateItemTask(InstagramItem item) {
        this.items = Collections.singletonList(item);
    }

    public UpdateItemTask(Collection<InstagramItem> items) {
        this.items = items;
    }

    @Override
    public void execute() {
        AppDatabase.getInstance().getHistoryDao().insertAll(items);
    }
}

package app.media.task;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.DbOperationQueue.Operation;
import app.history.db.MediaDaoImpl;
import app.media.model.MediaData;

import java.util.Collection;

import valnonix.apps.instavd.db.AppDatabase;

public class ReplaceItemMediaTask implements Operation {
    public Collection<MediaData> mediaList;
    public String itemId;

    public ReplaceItemMediaTask(String itemId, Collection<MediaData> mediaList) {
        this.itemId = itemId;
        this.mediaList = mediaList;
    }

    @Override
    public void execute() {
        // The cast needs getMediaDataDao to return a MediaDaoImpl, or a ClassCastException is
        // thrown here.
        MediaDaoImpl dao = (MediaDaoImpl) AppDatabase.getInstance().getMediaDataDao();
        // delete the item's current media rows, then insert the new ones, in one transaction
        SupportSQLiteStatement stmt = dao.deleteByHistoryId.acquire();
        dao.db.beginTransaction();
        try {
            // A null itemId is bound as SQL NULL.
            if (itemId == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, itemId);
            }
            stmt.executeUpdateDelete();
            // The insert shares the delete's transaction, so a failed insert keeps the old rows.
            dao.insertAll(mediaList);
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
            // The statement is released in finally so it goes back to the DAO even when the delete
            // throws.
            dao.deleteByHistoryId.release(stmt);
        }
    }
}

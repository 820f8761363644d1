/*
 * A queued operation that writes MediaData rows through the DAO's update adapter inside an
 * explicit transaction. The DAO's db and updateAdapter fields are used directly, so this class
 * depends on MediaDaoImpl's internals.
 */
package app.media.task;

import app.db.DbOperationQueue.Operation;
import app.history.db.MediaDaoImpl;
import app.media.model.MediaData;

import java.util.Collection;
import java.util.Collections;

import valnonix.apps.instavd.db.AppDatabase;

public class UpdateMediaTask implements Operation {
    public Collection<MediaData> mediaList;

    public UpdateMediaTask(MediaData media) {
        // singletonList lets the single row go to handleMultiple, which takes a collection.
        this.mediaList = Collections.singletonList(media);
    }

    @Override
    public void execute() {
        // The cast needs getMediaDataDao to return a MediaDaoImpl.
        MediaDaoImpl dao = (MediaDaoImpl) AppDatabase.getInstance().getMediaDataDao();
        // write all rows in a single transaction
        dao.db.beginTransaction();
        try {
            dao.updateAdapter.handleMultiple(mediaList);
            // The commit happens only if this line is reached; if the adapter call throws,
            // endTransaction rolls the transaction back.
            dao.db.setTransactionSuccessful();
        } finally {
            dao.db.endTransaction();
        }
    }
}

/*
 * Save, delete and load logic for history rows (InstagramItem) and their media_data rows.
 * insertAll, deleteAll and getAll cast this to HistoryDaoImpl to reach its db and adapters.
 * deleteAll and findByUrl cast the AppDatabase media DAO to MediaDaoImpl, so any other subclass
 * fails those casts. Inserts write media before history, and deletes remove media before history.
 * getAll and findByUrl finish through attachMedia and findWithMedia, which the subclass supplies.
 */
package app.history.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.media.model.InstagramItem;
import app.media.model.MediaData;
import valnonix.apps.instavd.db.AppDatabase;

public abstract class HistoryDao {
	//----------------------------------------------------------------------------------------------
	// SAVE
	//----------------------------------------------------------------------------------------------
	public void insertAll(final Collection<InstagramItem> rows) {
		// Each item's media list is inserted first through the media DAO, one call per item,
		// before any history row is written.
		for (final InstagramItem row: rows) {
			AppDatabase.getInstance().getMediaDataDao().insertAll(row.mediaList);
		}
		// history rows go through the implementation's insert adapter
		final HistoryDaoImpl impl = (HistoryDaoImpl) this;
		// endTransaction sits in finally, so it runs even when the insert throws.
		// setTransactionSuccessful is reached only after every row has been written.
		impl.db.beginTransaction();
		try {
			// The adapter's INSERT OR REPLACE makes an existing id overwrite its history row
			// rather than fail.
			impl.insertAdapter.insert(rows);
			impl.db.setTransactionSuccessful();
		} finally {
			impl.db.endTransaction();
		}
	}

	//----------------------------------------------------------------------------------------------
	// DELETE
	//----------------------------------------------------------------------------------------------
	public void deleteAll(final Collection<InstagramItem> toDelete) {
		// media rows of each item are deleted first, each in its own transaction
		for (final InstagramItem row: toDelete) {
			final MediaDaoImpl mediaDao = (MediaDaoImpl) AppDatabase.getInstance().getMediaDataDao();
			mediaDao.db.beginTransaction();
			try {
				// The media delete adapter matches on image_url only. A media row with a null
				// image_url binds NULL, never satisfies `= NULL`, and stays in the table.
				mediaDao.deleteAdapter.handleMultiple(row.mediaList);
				mediaDao.db.setTransactionSuccessful();
			} finally {
				mediaDao.db.endTransaction();
			}
		}
		final HistoryDaoImpl impl = (HistoryDaoImpl) this;
		impl.db.beginTransaction();
		try {
			// History rows are removed by id, so an item whose id is null is likewise left in
			// place.
			impl.deleteAdapter.handleMultiple(toDelete);
			impl.db.setTransactionSuccessful();
		} finally {
			impl.db.endTransaction();
		}
	}

	//----------------------------------------------------------------------------------------------
	// LOAD
	//----------------------------------------------------------------------------------------------
	abstract public InstagramItem findById(final String id);

	public List<InstagramItem> getAll() {
		final HistoryDaoImpl impl = (HistoryDaoImpl) this;
		// There is no ORDER BY, so the list comes back in SQLite's return order.
		final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM history", 0);
		final Cursor cursor = impl.db.query(sql, null);
		final List<InstagramItem> items;
		try {
			// Indices are looked up by name once. A missing column throws IllegalArgumentException
			// before any row is read, and finally still closes the cursor.
			final int dbIdIndex = cursor.getColumnIndexOrThrow("id");
			final int dbUrlIndex = cursor.getColumnIndexOrThrow("url");
			final int dbTextIndex = cursor.getColumnIndexOrThrow("text");
			final int dbDateIndex = cursor.getColumnIndexOrThrow("last_update_time");
			items = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				final InstagramItem dbItem = new InstagramItem();
				dbItem.id = cursor.getString(dbIdIndex);
				dbItem.url = cursor.getString(dbUrlIndex);
				dbItem.text = cursor.getString(dbTextIndex);
				dbItem.lastUpdateTime = cursor.getLong(dbDateIndex);
				items.add(dbItem);
			}
		} finally {
			cursor.close();
			sql.release();
		}
		// Media is attached only after the cursor is closed. attachMedia runs one more query per
		// item, so 5 history rows cost 6 queries.
		this.attachMedia(items);
		return items;
	}

	abstract public void attachMedia(final List<InstagramItem> rows);

	abstract public InstagramItem findWithMedia(final String id);

	public InstagramItem findByUrl(final String url) {
		final MediaDaoImpl mediaDataDao = (MediaDaoImpl) AppDatabase.getInstance().getMediaDataDao();
		// Both placeholders get the same url, so a match on either the image or the video URL
		// counts.
		final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM media_data WHERE image_url = ? OR video_url = ?", 2);
		// A null url binds NULL to both placeholders, and since `= NULL` never matches, the method
		// then returns null.
		if (url == null) {
			sql.bindNull(1);
		} else {
			sql.bindString(1, url);
		}
		if (url == null) {
			sql.bindNull(2);
		} else {
			sql.bindString(2, url);
		}
		final Cursor cursor = mediaDataDao.db.query(sql, null);
		MediaData mediaData = null;
		try {
			final int diUrlIndex = cursor.getColumnIndexOrThrow("image_url");
			final int diNameIndex = cursor.getColumnIndexOrThrow("image_file_name");
			final int dvUrlIndex = cursor.getColumnIndexOrThrow("video_url");
			final int dvNameIndex = cursor.getColumnIndexOrThrow("video_file_name");
			final int diStateIndex = cursor.getColumnIndexOrThrow("image_download_status");
			final int dvStateIndex = cursor.getColumnIndexOrThrow("video_download_status");
			final int dErrorIndex = cursor.getColumnIndexOrThrow("download_error_reason");
			final int dBytesIndex = cursor.getColumnIndexOrThrow("downloads_downloaded");
			final int tBytesIndex = cursor.getColumnIndexOrThrow("downloads_size");
			final int idIndex = cursor.getColumnIndexOrThrow("history_item_id");
			// Only the first matching row is read, and any other media rows with the same URL are
			// ignored.
			if (cursor.moveToFirst()) {
				mediaData = new MediaData();
				mediaData.imageUrl = cursor.getString(diUrlIndex);
				mediaData.imageFileName = cursor.getString(diNameIndex);
				mediaData.videoUrl = cursor.getString(dvUrlIndex);
				mediaData.videoFileName = cursor.getString(dvNameIndex);
				mediaData.imageState = cursor.getInt(diStateIndex);
				mediaData.videoState = cursor.getInt(dvStateIndex);
				mediaData.errorCode = cursor.getInt(dErrorIndex);
				mediaData.downloadedBytes = cursor.getLong(dBytesIndex);
				mediaData.totalBytes = cursor.getLong(tBytesIndex);
				mediaData.id = cursor.getString(idIndex);
			}
		} finally {
			cursor.close();
			sql.release();
		}
		// The match only supplies the owning history id. For example, a URL on one of three media
		// rows of item X returns X with all three media rows loaded.
		return mediaData != null ? findWithMedia(mediaData.id) : null;
	}
}

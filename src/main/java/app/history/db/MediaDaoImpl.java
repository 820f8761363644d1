/*
 * Room-style data access for media_data rows, each tied to a history item by history_item_id. The
 * constructor prepares four statements on one RoomDatabase: an insert-or-replace, a delete and an
 * update keyed by image_url, and a delete by history id. HistoryDao reaches db and deleteAdapter
 * directly after casting the media DAO. findByHistoryId maps every column of each matching row
 * onto a new MediaData.
 */
package app.history.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.media.model.MediaData;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaDaoImpl extends MediaDao {
	// Public so HistoryDao can open transactions and run queries on it directly.
	public final RoomDatabase db;

	// INSERT OR REPLACE means a row that breaks a uniqueness constraint replaces the existing row
	// instead of failing.
	public final EntityInsertionAdapter insertAdapter;

	// Matches on image_url alone, so all rows sharing one image URL are removed together.
	public final EntityDeletionOrUpdateAdapter deleteAdapter;

	// Also keyed by image_url. The key is bound from the same field as the new value, so an update
	// can never change a row's image_url.
	public final EntityDeletionOrUpdateAdapter updateAdapter;

	// A shared statement, compiled once and reused across executions.
	public final SharedSQLiteStatement deleteByHistoryId;

	public MediaDaoImpl(final RoomDatabase database) {
		db = database;
		insertAdapter =
				new EntityInsertionAdapter(database) {
					@Override public String createQuery() {
						return
								"INSERT OR REPLACE INTO `media_data`(" +
								"`image_url`,`image_file_name`,`video_url`,`video_file_name`," +
								"`image_download_status`,`video_download_status`," +
								"`download_error_reason`,`downloads_downloaded`,`downloads_size`," +
								"`history_item_id`) " +
								"VALUES (?,?,?,?,?,?,?,?,?,?)";
					}

					// Placeholders follow the column list in createQuery: 1 to 4 are strings, 5 to
					// 9 are numbers and 10 is the owning history id.
					@Override public void bind(final SupportSQLiteStatement stmt, final Object object) {
						final MediaData value = (MediaData) object;
						// Each nullable string binds NULL when unset, while the five numeric
						// fields are primitives and always bound.
						if (value.imageUrl == null) {
							stmt.bindNull(1);
						} else {
							stmt.bindString(1, value.imageUrl);
						}
						if (value.imageFileName == null) {
							stmt.bindNull(2);
						} else {
							stmt.bindString(2, value.imageFileName);
						}
						if (value.videoUrl == null) {
							stmt.bindNull(3);
						} else {
							stmt.bindString(3, value.videoUrl);
						}
						if (value.videoFileName == null) {
							stmt.bindNull(4);
						} else {
							stmt.bindString(4, value.videoFileName);
						}
						// The int states and error code widen to long for bindLong without loss.
						stmt.bindLong(5, value.imageState);
						stmt.bindLong(6, value.videoState);
						stmt.bindLong(7, value.errorCode);
						stmt.bindLong(8, value.downloadedBytes);
						stmt.bindLong(9, value.totalBytes);
						if (value.id == null) {
							stmt.bindNull(10);
						} else {
							stmt.bindString(10, value.id);
						}
					}
				};

		deleteAdapter =
				new EntityDeletionOrUpdateAdapter(database) {
					@Override public String createQuery() {
						return "DELETE FROM `media_data` WHERE `image_url` = ?";
					}

					@Override public void bind(final SupportSQLiteStatement stmt, final Object object) {
						final MediaData item = (MediaData) object;
						if (item.imageUrl == null) {
							stmt.bindNull(1);
						} else {
							stmt.bindString(1, item.imageUrl);
						}
					}
				};

		updateAdapter =
				new EntityDeletionOrUpdateAdapter(database) {
					@Override public String createQuery() {
						// OR ABORT means a constraint violation aborts this statement and throws
						// rather than replacing rows.
						return
								"UPDATE OR ABORT `media_data` SET " +
								"`image_url` = ?,`image_file_name` = ?,`video_url` = ?," +
								"`video_file_name` = ?,`image_download_status` = ?," +
								"`video_download_status` = ?,`download_error_reason` = ?," +
								"`downloads_downloaded` = ?,`downloads_size` = ?," +
								"`history_item_id` = ? WHERE `image_url` = ?";
					}

					// Binds the same ten values as the insert adapter, in the same order, and then
					// the WHERE key.
					@Override public void bind(final SupportSQLiteStatement stmt, final Object object) {
						final MediaData value = (MediaData) object;
						if (value.imageUrl == null) {
							stmt.bindNull(1);
						} else {
							stmt.bindString(1, value.imageUrl);
						}
						if (value.imageFileName == null) {
							stmt.bindNull(2);
						} else {
							stmt.bindString(2, value.imageFileName);
						}
						if (value.videoUrl == null) {
							stmt.bindNull(3);
						} else {
							stmt.bindString(3, value.videoUrl);
						}
						if (value.videoFileName == null) {
							stmt.bindNull(4);
						} else {
							stmt.bindString(4, value.videoFileName);
						}
						stmt.bindLong(5, value.imageState);
						stmt.bindLong(6, value.videoState);
						stmt.bindLong(7, value.errorCode);
						stmt.bindLong(8, value.downloadedBytes);
						stmt.bindLong(9, value.totalBytes);
						if (value.id == null) {
							stmt.bindNull(10);
						} else {
							stmt.bindString(10, value.id);
						}
						// Placeholder 11 is the WHERE key. A null imageUrl binds NULL, which
						// matches no row, so nothing is updated.
						if (value.imageUrl == null) {
							stmt.bindNull(11);
						} else {
							stmt.bindString(11, value.imageUrl);
						}
					}
				};

		deleteByHistoryId =
				new SharedSQLiteStatement(database) {
					@Override public String createQuery() {
						return "DELETE FROM media_data WHERE history_item_id = ?";
					}
				};
	}

	// The whole collection is written inside one transaction. endTransaction in finally closes it
	// even when a row fails, and setTransactionSuccessful runs only after all rows are written.
	@Override public void insertAll(final Collection<MediaData> rows) {
		this.db.beginTransaction();
		try {
			this.insertAdapter.insert(rows);
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}
	}

	// Returns all media rows of one history item in SQLite's order. An unknown id gives an empty
	// list, and so does a null id, since `= NULL` never matches.
	@Override public List<MediaData> findByHistoryId(final String itemId) {
		final RoomSQLiteQuery sql =
				RoomSQLiteQuery.acquire("SELECT * FROM media_data WHERE history_item_id = ?", 1);
		int index = 1;
		if (itemId == null) {
			sql.bindNull(index);
		} else {
			sql.bindString(index, itemId);
		}
		final Cursor dbCursor = this.db.query(sql, null);
		try {
			// Column indices come from names, so the table's column order does not matter, and a
			// missing column throws before any row is read.
			final int diUrlIndex = dbCursor.getColumnIndexOrThrow("image_url");
			final int diNameIndex = dbCursor.getColumnIndexOrThrow("image_file_name");
			final int dvUrlIndex = dbCursor.getColumnIndexOrThrow("video_url");
			final int dvNameIndex = dbCursor.getColumnIndexOrThrow("video_file_name");
			final int diStateIndex = dbCursor.getColumnIndexOrThrow("image_download_status");
			final int dvStateIndex = dbCursor.getColumnIndexOrThrow("video_download_status");
			final int dErrorIndex = dbCursor.getColumnIndexOrThrow("download_error_reason");
			final int dBytesIndex = dbCursor.getColumnIndexOrThrow("downloads_downloaded");
			final int tBytesIndex = dbCursor.getColumnIndexOrThrow("downloads_size");
			final int idIndex = dbCursor.getColumnIndexOrThrow("history_item_id");
			final List<MediaData> entries = new ArrayList<>(dbCursor.getCount());
			while (dbCursor.moveToNext()) {
				final MediaData entry = new MediaData();
				entry.imageUrl = dbCursor.getString(diUrlIndex);
				entry.imageFileName = dbCursor.getString(diNameIndex);
				entry.videoUrl = dbCursor.getString(dvUrlIndex);
				entry.videoFileName = dbCursor.getString(dvNameIndex);
				entry.imageState = dbCursor.getInt(diStateIndex);
				entry.videoState = dbCursor.getInt(dvStateIndex);
				entry.errorCode = dbCursor.getInt(dErrorIndex);
				entry.downloadedBytes = dbCursor.getLong(dBytesIndex);
				entry.totalBytes = dbCursor.getLong(tBytesIndex);
				// id holds history_item_id, which points to the owning history row, not a key of
				// this row.
				entry.id = dbCursor.getString(idIndex);
				entries.add(entry);
			}
			return entries;
		} finally {
			// Runs even when a column lookup throws, so the cursor is closed and the pooled query
			// released.
			dbCursor.close();
			sql.release();
		}
	}
}

/*
 * Room-style implementation of HistoryDao bound to one RoomDatabase. The constructor prepares the
 * history insert and delete statements that the base class reaches through its casts, and the
 * class adds the lookups by id. Each overridden operation begins a transaction, delegates or
 * queries, marks success only on normal return and ends the transaction in finally, so an
 * exception leaves its work uncommitted.
 */
package app.history.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collection;
import java.util.List;

import app.media.model.InstagramItem;
import valnonix.apps.instavd.db.AppDatabase;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDaoImpl extends HistoryDao {
	// Public because HistoryDao and HistoryLiveData run their queries and transactions directly on
	// it.
	public final RoomDatabase db;

	public final EntityInsertionAdapter insertAdapter;

	public final EntityDeletionOrUpdateAdapter deleteAdapter;

	// Both adapters are created once here and reused by every call on this instance.
	public HistoryDaoImpl(final RoomDatabase database) {
		db = database;
		insertAdapter =
				new EntityInsertionAdapter(database) {
					@Override public String createQuery() {
						return
								"INSERT OR REPLACE INTO `history`(`id`,`url`,`text`,`last_update_time`)" +
								" VALUES (?,?,?,?)";
					}

					@Override public void bind(final SupportSQLiteStatement stmt, final Object object) {
						final InstagramItem value = (InstagramItem) object;
						// Null strings bind NULL, while lastUpdateTime is a primitive long and is
						// always bound as a number.
						if (value.id == null) {
							stmt.bindNull(1);
						} else {
							stmt.bindString(1, value.id);
						}
						if (value.url == null) {
							stmt.bindNull(2);
						} else {
							stmt.bindString(2, value.url);
						}
						if (value.text == null) {
							stmt.bindNull(3);
						} else {
							stmt.bindString(3, value.text);
						}
						stmt.bindLong(4, value.lastUpdateTime);
					}
				};

		deleteAdapter =
				new EntityDeletionOrUpdateAdapter(database) {
					@Override public String createQuery() {
						return "DELETE FROM `history` WHERE `id` = ?";
					}

					@Override public void bind(final SupportSQLiteStatement stmt, final Object object) {
						final InstagramItem entity = (InstagramItem) object;
						// A null id binds NULL, and `id = NULL` matches no row, so such an entity
						// is not deleted.
						if (entity.id == null) {
							stmt.bindNull(1);
						} else {
							stmt.bindString(1, entity.id);
						}
					}
				};
	}

	// An outer transaction bracket wraps the base method, so the base method's own brackets run inside
	// it.
	@Override public void insertAll(final Collection<InstagramItem> items) {
		this.db.beginTransaction();
		try {
			super.insertAll(items);
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}
	}

	@Override public void deleteAll(final Collection<InstagramItem> items) {
		this.db.beginTransaction();
		try {
			super.deleteAll(items);
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}
	}

	@Override public InstagramItem findById(final String itemId) {
		final RoomSQLiteQuery sql =
				RoomSQLiteQuery.acquire("SELECT * FROM history WHERE id = ? LIMIT 1", 1);
		int index = 1;
		if (itemId == null) {
			sql.bindNull(index);
		} else {
			sql.bindString(index, itemId);
		}
		final Cursor dbCursor = this.db.query(sql, null);
		try {
			final int dbIdIndex = dbCursor.getColumnIndexOrThrow("id");
			final int dbUrlIndex = dbCursor.getColumnIndexOrThrow("url");
			final int dbTextIndex = dbCursor.getColumnIndexOrThrow("text");
			final int dbDateIndex = dbCursor.getColumnIndexOrThrow("last_update_time");
			InstagramItem dbItem = null;
			if (dbCursor.moveToFirst()) {
				dbItem = new InstagramItem();
				dbItem.id = dbCursor.getString(dbIdIndex);
				dbItem.url = dbCursor.getString(dbUrlIndex);
				dbItem.text = dbCursor.getString(dbTextIndex);
				dbItem.lastUpdateTime = dbCursor.getLong(dbDateIndex);
			}
			// mediaList is not set here; findWithMedia fills it.
			return dbItem;
		} finally {
			dbCursor.close();
			sql.release();
		}
	}

	// The id must exist. findById returns null for an unknown id, and setting mediaList then
	// throws NullPointerException before setTransactionSuccessful.
	@Override public InstagramItem findWithMedia(final String itemId) {
		this.db.beginTransaction();
		try {
			final InstagramItem item = this.findById(itemId);
			// The media query uses the requested itemId, which equals item.id for a found row.
			item.mediaList = AppDatabase.getInstance().getMediaDataDao().findByHistoryId(itemId);
			this.db.setTransactionSuccessful();
			return item;
		} finally {
			this.db.endTransaction();
		}
	}

	@Override public List<InstagramItem> getAll() {
		this.db.beginTransaction();
		try {
			// The history query and every per-item media query made through attachMedia run inside
			// this transaction.
			final List<InstagramItem> items = super.getAll();
			this.db.setTransactionSuccessful();
			return items;
		} finally {
			this.db.endTransaction();
		}
	}

	@Override public InstagramItem findByUrl(final String mediaUrl) {
		this.db.beginTransaction();
		try {
			// Both the URL lookup and the findWithMedia call it ends in run inside this
			// transaction.
			final InstagramItem item = super.findByUrl(mediaUrl);
			this.db.setTransactionSuccessful();
			return item;
		} finally {
			this.db.endTransaction();
		}
	}

	@Override public void attachMedia(final List<InstagramItem> items) {
		this.db.beginTransaction();
		try {
			// There is one findByHistoryId call per item, so an empty list runs no query and still
			// commits.
			for (final InstagramItem item : items) {
				item.mediaList =
						AppDatabase.getInstance().getMediaDataDao().findByHistoryId(item.id);
			}
			this.db.setTransactionSuccessful();
		} finally {
			this.db.endTransaction();
		}
	}
}

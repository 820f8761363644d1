package app.history.db;

import android.database.Cursor;

import d.t.c_2;
import d.t.g_2;
import d.t.i;
import d.v.a.f.f_2;

import java.util.Collection;
import java.util.List;

import app.media.model.InstagramItem;
import valnonix.apps.instavd.db.AppDatabase;

/**
 * This is the concrete history DAO. HistoryDao's shared methods reach its db and adapters through
 * a cast, so these fields must stay public.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HistoryDaoImpl extends HistoryDao {
	public final g_2 db;

	public final c_2 insertAdapter;

	public final d.t.b deleteAdapter;

	public HistoryDaoImpl(final g_2 database) {
		db = database;
		insertAdapter =
				new c_2(database) {
					// INSERT OR REPLACE: a row that conflicts on a unique key replaces the stored
					// row instead of aborting.
					@Override public String b() {
						return
								"INSERT OR REPLACE INTO `history`(`id`,`url`,`text`,`last_update_time`)" +
								" VALUES (?,?,?,?)";
					}

					// Bind positions must follow the column list in b(): id, url, text,
					// last_update_time.
					@Override public void d(final f_2 stmt, final Object object) {
						final InstagramItem value = (InstagramItem) object;
						if (value.id == null) {
							stmt.c.bindNull(1);
						} else {
							stmt.c.bindString(1, value.id);
						}
						if (value.url == null) {
							stmt.c.bindNull(2);
						} else {
							stmt.c.bindString(2, value.url);
						}
						if (value.text == null) {
							stmt.c.bindNull(3);
						} else {
							stmt.c.bindString(3, value.text);
						}
						stmt.c.bindLong(4, value.lastUpdateTime);
					}
				};

		deleteAdapter =
				new d.t.b(database) {
					@Override public String b() {
						return "DELETE FROM `history` WHERE `id` = ?";
					}

					@Override public void d(final f_2 stmt, final Object object) {
						final InstagramItem entity = (InstagramItem) object;
						if (entity.id == null) {
							stmt.c.bindNull(1);
						} else {
							stmt.c.bindString(1, entity.id);
						}
					}
				};
	}

	// An outer c/m/g bracket wraps the base method, so the base method's own brackets run inside
	// it.
	@Override public void insertAll(final Collection<InstagramItem> items) {
		this.db.c();
		try {
			super.insertAll(items);
			this.db.m();
		} finally {
			this.db.g();
		}
	}

	@Override public void deleteAll(final Collection<InstagramItem> items) {
		this.db.c();
		try {
			super.deleteAll(items);
			this.db.m();
		} finally {
			this.db.g();
		}
	}

	// LIMIT 1 gives at most one row; the result is null when no id matches.
	@Override public InstagramItem findById(final String itemId) {
		final i sql =
				i.c("SELECT * FROM history WHERE id = ? LIMIT 1", 1);
		int index = 1;
		if (itemId == null) {
			sql.e(index);
		} else {
			sql.f(index, itemId);
		}
		final Cursor dbCursor = this.db.l(sql, null);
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
			return dbItem;
		} finally {
			dbCursor.close();
			sql.g();
		}
	}

	// The id must exist. findById returns null for an unknown id, and setting mediaList then
	// throws NullPointerException before m.
	@Override public InstagramItem findWithMedia(final String itemId) {
		this.db.c();
		try {
			final InstagramItem item = this.findById(itemId);
			item.mediaList = AppDatabase.getInstance().getMediaDataDao().findByHistoryId(itemId);
			this.db.m();
			return item;
		} finally {
			this.db.g();
		}
	}

	@Override public List<InstagramItem> getAll() {
		this.db.c();
		try {
			final List<InstagramItem> items = super.getAll();
			this.db.m();
			return items;
		} finally {
			this.db.g();
		}
	}

	@Override public InstagramItem findByUrl(final String mediaUrl) {
		this.db.c();
		try {
			final InstagramItem item = super.findByUrl(mediaUrl);
			this.db.m();
			return item;
		} finally {
			this.db.g();
		}
	}

	// Fills mediaList in place, running one findByHistoryId query per item.
	@Override public void attachMedia(final List<InstagramItem> items) {
		this.db.c();
		try {
			for (final InstagramItem item : items) {
				item.mediaList =
						AppDatabase.getInstance().getMediaDataDao().findByHistoryId(item.id);
			}
			this.db.m();
		} finally {
			this.db.g();
		}
	}
}

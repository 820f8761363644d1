/*
 * Backs a live list of history rows with one fixed query. compute runs on the executor given to
 * the constructor. On its first run it registers a weak invalidation observer for the history
 * table, whose callback calls invalidate and so leads to another compute. Items come back with id,
 * url, text and time but with no mediaList.
 */
package app.history.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.media.model.InstagramItem;

/**
 * Loads the history rows and loads them again whenever the history table changes.
 */
public class HistoryLiveData extends ComputableLiveData<List<InstagramItem>>
{
	/**
	 * Kept in a field because the tracker holds observers weakly. Without this reference the
	 * observer could be collected and updates would stop.
	 */
	public InvalidationTracker.Observer observer;
	public final HistoryDaoImpl dao;
	public final RoomSQLiteQuery query;

	public HistoryLiveData(final HistoryDaoImpl dao, final Executor e, final RoomSQLiteQuery q)
	{
		super(e);
		this.dao = dao;
		this.query = q;
	}

	@Override
	protected List<InstagramItem> compute()
	{
		if (this.observer == null)
		{
			this.observer = new HistoryObserver(this, "history");
			this.dao.db.getInvalidationTracker().addWeakObserver(this.observer);
		}

		final Cursor cursor = this.dao.db.query(this.query);
		try
		{
			final int dbIdIndex = cursor.getColumnIndexOrThrow("id");
			final int dbUrlIndex = cursor.getColumnIndexOrThrow("url");
			final int dbTextIndex = cursor.getColumnIndexOrThrow("text");
			final int dbDateIndex = cursor.getColumnIndexOrThrow("last_update_time");
			final List<InstagramItem> items = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext())
			{
				final InstagramItem dbItem = new InstagramItem();
				dbItem.id = cursor.getString(dbIdIndex);
				dbItem.url = cursor.getString(dbUrlIndex);
				dbItem.text =cursor.getString(dbTextIndex);
				dbItem.lastUpdateTime = cursor.getLong(dbDateIndex);
				items.add(dbItem);
			}
			return items;
		}
		finally
		{
			cursor.close();
		}
	}

	@Override
	public void finalize()
	{
		// Every compute reuses the query object, so it is released only when this object is
		// finalized.
		query.release();
	}
}

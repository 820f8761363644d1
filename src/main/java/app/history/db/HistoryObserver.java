package app.history.db;

import androidx.room.InvalidationTracker;

import java.util.Set;

/**
 * Responsible for informing LivaData wrapper for History database that
 * table was modified
 */
public class HistoryObserver extends InvalidationTracker.Observer {
	public final HistoryLiveData dao;

	public HistoryObserver(final HistoryLiveData dao, final String tableName,
						   final String... additionalTables) {
		super(tableName, additionalTables);
		this.dao = dao;
	}

	/**
	 * The changed table set is not inspected; any notification for the observed tables triggers
	 * one invalidation.
	 */
	@Override public void onInvalidated(final Set<String> tables) {
		// the live data's invalidation always runs on the main thread
		this.dao.invalidate();
	}
}

package app.history.db;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.Set;

/**
 * Responsible for informing LivaData wrapper for History database that
 * table was modified
 */
public class HistoryObserver extends d.t.f_2.c_2 {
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
	@Override public void a(final Set<String> tables) {
		// the live data's invalidation always runs on the main thread
		final ArchTaskExecutor executor = ArchTaskExecutor.getInstance();
		final Runnable invalidation = this.dao.f;
		if (executor.isMainThread()) {
			invalidation.run();
		} else {
			executor.postToMainThread(invalidation);
		}
	}
}

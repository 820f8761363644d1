package app.history.db;

import java.util.Collection;
import java.util.List;

import app.media.model.MediaData;

/**
 * These are the rows of media_data; each row points to its history item through history_item_id.
 */
public abstract class MediaDao {
	//----------------------------------------------------------------------------------------------
	// SAVE
	//----------------------------------------------------------------------------------------------
	abstract public void insertAll(final Collection<MediaData> rows);

	//----------------------------------------------------------------------------------------------
	// LOAD
	//----------------------------------------------------------------------------------------------
	/**
	 * @param historyItemId the history item id to search for
	 * @return the media rows of that history item
	 */
	abstract public List<MediaData> findByHistoryId(final String historyItemId);
}

/*
 * A single shared instance of a DatabaseAccess implementation that adds no members of its own.
 */
package app.ads.core;

import app.db.DbOperationQueue.DatabaseAccess;

public final class DefaultListener implements DatabaseAccess {
	public static final DefaultListener INSTANCE = new DefaultListener();
}

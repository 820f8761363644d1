/*
 * Lazily created singleton beside a shared static PinStore; hasStore reports whether a store is
 * set.
 */
package app.pinlock;

public class PinManager {

	public static PinStore store = null;

	public static PinManager instance = null;

	public static PinManager getInstance() {
		if (instance == null) {
			instance = new PinManager();
		}
		return instance;
	}

	public boolean hasStore() {
		return store != null;
	}
}

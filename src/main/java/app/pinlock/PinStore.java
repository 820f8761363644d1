package app.pinlock;

/**
 * Declares no methods; callers cast PinManager.store to SharedPreferencesPinStore to use it.
 */
public interface PinStore {
}

package app.storage2;

/**
 * Declares no methods; callers cast PinManager.store to PinPreferenceStore to use it.
 */
public interface PinStore {
}

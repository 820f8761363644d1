package app.ui.storage;

/**
 * Empty interface used as the owner type that DontShowAgainDismissListener takes.
 */
public interface DismissTarget {
}

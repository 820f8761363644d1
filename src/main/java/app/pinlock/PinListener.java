package app.pinlock;

/**
 * Marks what a PIN screen hands to its dialogs; PinEnterCallback carries the activity.
 */
public interface PinListener {
}

package app.storage2.pin;

/**
 * Marks what a PIN screen hands to its dialogs; PinEnterCallback carries the activity.
 */
public interface PinListener {
}

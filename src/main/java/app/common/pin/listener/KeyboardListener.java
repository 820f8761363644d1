/*
 * A single callback for pad presses; the key's code tells a digit from delete.
 */
package app.common.pin.listener;

import app.common.pin.button.KeyButton;

/**
 * Receives the keys pressed on the PIN pad.
 */
public interface KeyboardListener {
	void onKeyPressed(KeyButton key);
}

package app.common.storage2.pin.listener;

import app.common.storage2.pin.button.KeyButton;

/**
 * Receives the keys pressed on the PIN pad.
 */
public interface KeyboardListener {
	void onKeyPressed(KeyButton key);
}

/*
 * Immutable holder of one pad key code, set once in the constructor.
 */
package app.common.pin.button;

/**
 * A key of the PIN pad: 0 to 9 for the digits, -1 for delete.
 */
public final class KeyButton {

	public final int code;

	public KeyButton(int code) {
		this.code = code;
	}
}

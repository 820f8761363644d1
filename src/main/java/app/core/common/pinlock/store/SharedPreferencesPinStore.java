/*
 * PinStore backed by the pinLockStoreSettings file. storePin hashes the PIN with a fresh random
 * salt and keeps both. isPinValid hashes the given PIN with the saved salt and compares the Base64
 * text. The other lock keys live in the same file, which is why clear removes them together with
 * the PIN.
 */
package app.core.common.pinlock.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import app.pinlock.PinStore;

/**
 * The PIN store: its own preferences file holds a salted hash of the PIN and the lock's state
 * keys (PIN_CHALLENGE_CANCELLED, PIN_VERIFY_PIN_ON_START, LOGO_ID, SHOW_FORGOT, TIMEOUT_MILLIS).
 */
public class SharedPreferencesPinStore implements PinStore {

	public static final String PASSWORD_PREFERENCE_KEY = "PASSWORD_PREFERENCE_KEY";
	public static final String PASSWORD_SALT_PREFERENCE_KEY = "PASSWORD_SALT_PREFERENCE_KEY";

	public SharedPreferences preferences;

	public SharedPreferencesPinStore(Context context) {
		preferences = context.getSharedPreferences("pinLockStoreSettings", Context.MODE_PRIVATE);
	}

	public boolean isPinSet() {
		return preferences.contains(PASSWORD_PREFERENCE_KEY);
	}

	public boolean isPinValid(String pin) {
		// isPinSet comes first, so without a stored hash the result is false before any hashing.
		return isPinSet() && hash(pin, preferences.getString(PASSWORD_SALT_PREFERENCE_KEY, ""))
				.equals(preferences.getString(PASSWORD_PREFERENCE_KEY, null));
	}

	/**
	 * Stores the PIN under a new salt; null removes it.
	 */
	public void storePin(String pin) {
		SharedPreferences.Editor editor = preferences.edit();
		if (pin == null) {
			editor.remove(PASSWORD_PREFERENCE_KEY).remove(PASSWORD_SALT_PREFERENCE_KEY);
		} else {
			// A new random UUID is made for each stored PIN, so the same PIN stored twice gives
			// different hashes.
			String salt = UUID.randomUUID().toString();
			// Salt and hash go through one editor, so they are applied together.
			editor.putString(PASSWORD_SALT_PREFERENCE_KEY, salt).putString(PASSWORD_PREFERENCE_KEY, hash(pin, salt));
		}
		editor.apply();
	}

	/**
	 * Removes the PIN and every state key.
	 */
	public void clear() {
		preferences.edit().clear().apply();
	}

	public static String hash(String pin, String salt) {
		try {
			// The salt comes before the PIN, and SHA-256 runs over the UTF-8 bytes. Changing this
			// order or encoding would stop stored PINs from matching.
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + pin).getBytes(StandardCharsets.UTF_8));
			// NO_WRAP keeps the Base64 text on one line, the form that is stored and compared.
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide SHA-256, so this path is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}

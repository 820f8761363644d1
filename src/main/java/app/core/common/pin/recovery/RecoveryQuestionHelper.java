/*
 * Holds a context and a PinLockDialogState over the pinLockDialogStateSettings file, the same file
 * the settings dialog writes the question and answer to.
 */
package app.core.common.pin.recovery;

import android.content.Context;

import app.core.common.settings.PinLockDialogState;

/**
 * Gives the recovery dialog its context and the saved question and answer.
 */
public class RecoveryQuestionHelper {

	public final Context context;
	public final PinLockDialogState state;

	public RecoveryQuestionHelper(Context context) {
		this.context = context;
		// Mode 0 is MODE_PRIVATE.
		this.state = new PinLockDialogState(context.getApplicationContext()
				.getSharedPreferences("pinLockDialogStateSettings", 0));
	}
}

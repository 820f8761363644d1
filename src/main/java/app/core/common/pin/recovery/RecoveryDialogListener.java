/*
 * Listener of the PIN recovery dialog opened from PinEnterActivity. onShow must run first: it
 * swaps the positive button's handler for onClick, so that button no longer dismisses the dialog
 * by itself. onClick compares the normalised typed answer with the one the settings dialog saved.
 * A right answer on the change pad switches it to mode 0 with an empty PIN; otherwise the activity
 * finishes with RESULT_OK.
 */
package app.core.common.pin.recovery;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.media.util.MediaUtils;
import app.ui.actions.PinEnterCallback;
import app.ui.input.ErrorClearingWatcher;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.activity.PinEnterActivity;

/**
 * Checks the answer of the "forgot PIN" dialog: a wrong one sets the field's error, the right one
 * closes the dialog and lets the user past the PIN pad.
 */
public final class RecoveryDialogListener implements DialogInterface.OnShowListener, View.OnClickListener {

	public final AlertDialog dialog;
	/**
	 * Used for the answer check and the error text; the pad that changes is callback.activity.
	 */
	public final PinEnterActivity activity;
	public final EditText answerText;
	public final TextInputLayout answerLayout;
	/**
	 * Its state gives the saved answer.
	 */
	public final RecoveryQuestionHelper questionHelper;
	public final PinEnterCallback callback;

	public RecoveryDialogListener(AlertDialog dialog, PinEnterActivity activity, EditText answerText,
			TextInputLayout answerLayout, RecoveryQuestionHelper questionHelper, PinEnterCallback callback) {
		this.dialog = dialog;
		this.activity = activity;
		this.answerText = answerText;
		this.answerLayout = answerLayout;
		this.questionHelper = questionHelper;
		this.callback = callback;
	}

	/**
	 * Replaces the positive button's listener, so that only a right answer closes the dialog.
	 */
	@Override
	public void onShow(DialogInterface dialogInterface) {
		answerText.addTextChangedListener(new ErrorClearingWatcher(answerLayout));
		// AlertDialog's getButton returns a button only once the dialog is shown, so the swap has
		// to happen here.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String answer = MediaUtils.getTextOrError(activity, answerText, answerLayout,
				R.string.pinLockRecoveryQuestionEmptyAnswerErrorMsg);
		// A null answer returns early, so the dialog stays open.
		if (answer == null) {
			return;
		}
		// Read on each click, so the latest saved answer counts. Without one this is null, and a
		// String's equals(null) is false, so recovery fails.
		String savedAnswer = questionHelper.state.preferences.getString("pinLockRecoveryQuestionAnswer", null);
		// The settings dialog saves MediaUtils.normalize(answer), so the typed answer goes through
		// the same normalize before the compare.
		if (!MediaUtils.normalize(answer).equals(savedAnswer)) {
			answerLayout.setError(activity.getString(R.string.pinLockPasswordRecoveryWrongAnswerErrorMsg));
			return;
		}
		dialog.dismiss();
		// The pad to update comes from the callback, not from the activity field.
		PinEnterActivity pinActivity = callback.activity;
		// On the change pad the answer stands for the old PIN: a new one is asked next.
		if (pinActivity.mode == 2) {
			// Title and forgot link are refreshed for mode 0 before the PIN is cleared and the pad
			// reset.
			pinActivity.mode = 0;
			pinActivity.updateTitle();
			pinActivity.updateForgotVisibility();
			pinActivity.setPin("");
			pinActivity.resetAfterSuccess();
		} else {
			// The result is set before finish, so the caller of PinEnterActivity receives
			// RESULT_OK.
			pinActivity.setResult(Activity.RESULT_OK);
			pinActivity.resetAfterSuccess();
			pinActivity.finish();
		}
	}
}

/*
 * Settings-side listener of the recovery question dialog. Once the dialog shows, it takes over the
 * positive button, so a click runs onClick instead of dismissing. onClick stores the spinner
 * position and the normalised answer in one apply, then dismisses. RecoveryDialogListener later
 * compares a normalised typed answer with this value, so both sides must use the same normalize.
 */
package app.core.common.pinlock.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.media.util.MediaUtils;
import app.ui.input.ErrorClearingWatcher;

import valnonix.apps.instavd.R;

/**
 * Saves the recovery question chosen in the settings dialog and its answer (normalised) in
 * "pinLockDialogStateSettings"; an empty answer keeps the dialog open with an error.
 */
public final class PinLockRecoveryQuestionDialogOnShowListener implements DialogInterface.OnShowListener, View.OnClickListener {

	public final AlertDialog dialog;
	public final Activity activity;
	public final EditText answerText;
	public final TextInputLayout answerLayout;
	public final Spinner questions;

	public PinLockRecoveryQuestionDialogOnShowListener(AlertDialog dialog, Activity activity, EditText answerText,
			TextInputLayout answerLayout, Spinner questions) {
		this.dialog = dialog;
		this.activity = activity;
		this.answerText = answerText;
		this.answerLayout = answerLayout;
		this.questions = questions;
	}

	@Override
	public void onShow(DialogInterface dialogInterface) {
		answerText.addTextChangedListener(new ErrorClearingWatcher(answerLayout));
		// getButton is non-null only once the dialog is shown, and this swap is what keeps an
		// empty answer from closing the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String answer = MediaUtils.getTextOrError(activity, answerText, answerLayout,
				R.string.pinLockRecoveryQuestionEmptyAnswerErrorMsg);
		// A null answer means nothing is saved and the dialog stays open.
		if (answer != null) {
			// The position is stored as a string: PinEnterActivity reads it with readInt.
			activity.getApplicationContext().getSharedPreferences("pinLockDialogStateSettings", 0).edit()
					.putString("pinLockSelectedRecoveryQuestion", String.valueOf(questions.getSelectedItemPosition()))
					.putString("pinLockRecoveryQuestionAnswer", MediaUtils.normalize(answer))
					.apply();
			// Dismissed once the edit is applied; apply updates memory at once and writes to disk
			// in the background.
			dialog.dismiss();
		}
	}
}

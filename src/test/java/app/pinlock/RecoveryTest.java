/*
 * Covers PIN recovery by a security question. The question is set through settings, whose entry
 * first asks for the PIN with request code 1002. On the pad, the forgot link shows a toast when no
 * question is set. Once a question is set, it opens a dialog showing that question. A wrong answer
 * sets an error, and the right one, given in any case without the outer spaces, lets the user in.
 * On the unlock pad (type 4) the right answer finishes with RESULT_OK. On the change pad (type 2)
 * it moves on to creating a new PIN.
 */
package app.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.activity.PinEnterActivity;
import valnonix.apps.instavd.activity.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

	@Before
	@After
	public void lockOff() {
		PinPadTest.turnLockOff();
	}

	/**
	 * Sets the question in settings: its entry asks for the PIN, then the setup dialog saves the
	 * chosen question and the answer; an empty answer keeps the dialog open.
	 */
	static void setQuestion(int question, String answer) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pinLockEnable", true).commit();
		SettingsActivity settings = SettingsPinTest.openPinSettings();
		SettingsPinTest.screen(settings).findPreference("pinLockRecoveryQuestion").performClick();
		// The question entry first starts the PIN pad for a result. The pad is answered with 1234,
		// the PIN the calling test has stored.
		ShadowActivity.IntentForResult unlock = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(1002, unlock.requestCode);
		SettingsPinTest.pad(settings, unlock.intent, "1234");
		// The setup dialog appears only after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Pressing OK with an empty answer keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		((Spinner) dialog.findViewById(R.id.questions)).setSelection(question);
		((EditText) dialog.findViewById(R.id.answer)).setText(answer);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forgotWithoutQuestionToastsThenAWrongAnswerErrsAndTheRightOneLetsIn() {
		PinPadTest.storeWithPin("1234");
		PinEnterActivity pad = PinPadTest.open(4);
		pad.forgotView.performClick();
		assertEquals(pad.getString(R.string.pinLockPasswordRecoveryNoQuestionSetErrorMsg), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		// The answer is saved as " My School ". Later "my school" is accepted, so neither case nor
		// the outer spaces count.
		setQuestion(2, " My School ");
		pad.forgotView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextInputLayout answerLayout = dialog.findViewById(R.id.answerInputLayout);
		EditText answer = dialog.findViewById(R.id.answer);
		// The dialog shows the text of the chosen question, taken from the question array by the
		// same index, 2.
		assertEquals(pad.getResources().getStringArray(R.array.pinLockRecoveryQuestions)[2],
				((android.widget.TextView) dialog.findViewById(R.id.question)).getText().toString());
		answer.setText("other");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A wrong answer shows an error on the input layout and leaves the pad open.
		assertEquals(pad.getString(R.string.pinLockPasswordRecoveryWrongAnswerErrorMsg), answerLayout.getError().toString());
		assertFalse(pad.isFinishing());
		answer.setText("my school");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
		assertTrue(pad.isFinishing());
	}

	@Test
	public void onTheChangePadTheRightAnswerAsksForTheNewPin() {
		PinPadTest.storeWithPin("1234");
		PinEnterActivity pad = PinPadTest.open(2);
		// The question can be set after the pad is open, because the pad reads the shared store
		// only when the forgot link is pressed.
		setQuestion(0, "Rex");
		pad.forgotView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.answer)).setText("rex");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// On the change pad the right answer keeps the pad open and switches its title to PIN
		// creation. The new PIN is then typed twice.
		assertFalse(pad.isFinishing());
		assertEquals(pad.getString(R.string.pinLockPinCodeCreate), pad.title.getText().toString());
		PinPadTest.type(pad, "9999");
		PinPadTest.type(pad, "9999");
		assertTrue(PinPadTest.store().isPinValid("9999"));
	}
}

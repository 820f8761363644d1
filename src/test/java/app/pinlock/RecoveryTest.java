package app.pinlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.common.pinlock.dialog.PinLockRecoveryQuestionDialogOnShowListener;
import valnonix.apps.instavd.R;
import valnonix.apps.instavd.activity.PinEnterActivity;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

	@Before
	@After
	public void lockOff() {
		PinPadTest.turnLockOff();
	}

	/** The question setup dialog as the settings screen builds it, answered and confirmed. */
	static void setQuestion(Activity activity, int question, String answer) {
		Spinner questions = new Spinner(activity);
		questions.setAdapter(ArrayAdapter.createFromResource(activity, R.array.pinLockRecoveryQuestions,
				android.R.layout.simple_spinner_item));
		questions.setSelection(question);
		TextInputLayout answerLayout = new TextInputLayout(activity);
		EditText answerText = new EditText(activity);
		answerLayout.addView(answerText);
		AlertDialog dialog = new AlertDialog.Builder(activity).setView(answerLayout)
				.setPositiveButton("OK", null).create();
		dialog.setOnShowListener(new PinLockRecoveryQuestionDialogOnShowListener(dialog, activity, answerText,
				answerLayout, questions));
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		answerText.setText(answer);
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

		setQuestion(pad, 2, " My School ");
		pad.forgotView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TextInputLayout answerLayout = dialog.findViewById(R.id.answerInputLayout);
		EditText answer = dialog.findViewById(R.id.answer);
		assertEquals(pad.getResources().getStringArray(R.array.pinLockRecoveryQuestions)[2],
				((android.widget.TextView) dialog.findViewById(R.id.question)).getText().toString());
		answer.setText("other");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
		setQuestion(pad, 0, "Rex");
		pad.forgotView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.answer)).setText("rex");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(pad.isFinishing());
		assertEquals(pad.getString(R.string.pinLockPinCodeCreate), pad.title.getText().toString());
		PinPadTest.type(pad, "9999");
		PinPadTest.type(pad, "9999");
		assertTrue(PinPadTest.store().isPinValid("9999"));
	}
}

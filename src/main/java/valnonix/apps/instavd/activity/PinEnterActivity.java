/*
 * Provides the PIN entry screen on top of PinLockActivity, which calls back here for store setup,
 * the forgot-PIN flow and the PIN length. For forgot-PIN, the stored recovery question is shown in
 * a dialog, and answer checking is handed to a listener attached when the dialog appears.
 */
package valnonix.apps.instavd.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.storage.DismissAwareAlertBuilder;
import app.ui.storage.NoOpClickListener;
import app.pinlock.PinManager;
import app.pinlock.PinLockActivity;
import app.core.common.pin.recovery.RecoveryDialogListener;
import app.core.common.pin.recovery.RecoveryQuestionHelper;
import app.core.common.settings.PinLockDialogState;
import app.ui.actions.PinEnterCallback;

import app.common.AppHelpers;

import valnonix.apps.instavd.R;

public class PinEnterActivity extends PinLockActivity {

    /**
     * The type value is put in the intent's "type" extra.
     */
    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, PinEnterActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void onManagerReady(PinManager pinManager) {
        // Once the manager is ready, the helper gives it a PIN store.
        AppHelpers.createPinStore(pinManager);
    }

    @Override
    public void onForgotClicked() {
        PinLockDialogState state = new PinLockDialogState(
                getApplicationContext().getSharedPreferences("pinLockDialogStateSettings", 0));
        // Without a saved recovery question, recovery cannot proceed, so a toast is shown and no
        // dialog opens.
        if (!state.preferences.contains("pinLockSelectedRecoveryQuestion")) {
            Toast.makeText(this, R.string.pinLockPasswordRecoveryNoQuestionSetErrorMsg,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        PinEnterCallback callback = new PinEnterCallback(this);
        DismissAwareAlertBuilder builder = new DismissAwareAlertBuilder(this);
        RecoveryQuestionHelper questionHelper = new RecoveryQuestionHelper(this);
        View view = LayoutInflater.from(this).inflate(R.layout.pin_lock_dialog_password_recovery, null);
        TextInputLayout answerLayout = view.findViewById(R.id.answerInputLayout);
        EditText answerText = view.findViewById(R.id.answer);
        TextView questionText = view.findViewById(R.id.question);
        // The stored question index, read with a default of "0", picks the question text from the
        // recovery-question array.
        int questionIndex = questionHelper.state.readInt("pinLockSelectedRecoveryQuestion", "0");
        questionText.setText(questionHelper.context.getResources()
                .getStringArray(R.array.pinLockRecoveryQuestions)[questionIndex]);
        builder.setTitle(R.string.pinLockPasswordRecoveryDialogTitle);
        builder.animateOnDismiss = true;
        builder.setView(view);
        // Both buttons get no-op listeners at build time. The dialog, the answer field, its
        // layout, the question helper and the callback all go to the show listener, which is
        // attached after create.
        builder.setPositiveButton(R.string.pinLockPasswordRecoveryDialogPositiveButton, new NoOpClickListener());
        builder.setNegativeButton(R.string.pinLockPasswordRecoveryDialogNegativeButton, new NoOpClickListener());

        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new RecoveryDialogListener(alertDialog, this, answerText,
                answerLayout, questionHelper, callback));
        alertDialog.show();
    }

    @Override
    public int getPinLength() {
        // A PIN is four digits.
        return 4;
    }

}

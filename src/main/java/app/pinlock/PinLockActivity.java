/*
 * Abstract screen that collects a fixed-length PIN from an on-screen keyboard and runs one of five
 * modes (create, disable, change, confirm, unlock). The mode comes from the intent's "type" extra.
 * handleIntent resets the entered PINs, lets a subclass install a store through onManagerReady
 * when PinManager has none, clears two preference flags and wires the views. Each key press
 * updates pin. When pin reaches getPinLength digits, a PinStepRunnable is posted 100 ms later; it
 * reads and changes this activity's public fields to validate the PIN or advance the mode.
 */
package app.pinlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.util.MediaUtils;
import app.log.Logger;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.common.pin.button.KeyButton;
import app.common.pin.listener.KeyboardListener;

import valnonix.apps.instavd.R;
import valnonix.apps.libcommon.pinlock.internal.views.KeyboardView;
import valnonix.apps.libcommon.pinlock.internal.views.PinCodeRoundView;

public abstract class PinLockActivity extends Activity implements KeyboardListener, View.OnClickListener {

	public static final String TAG = PinLockActivity.class.getSimpleName();

	public String confirmPin;
	public KeyboardView keyboardView;
	public View forgotView;
	public String pin;
	public TextView title;
	public PinCodeRoundView pinView;
	/**
	 * Attempt counter: showWrongPinError increments it and resetAfterSuccess sets it back to 1.
	 */
	public int step = 1;
	/** 0 create, 1 disable, 2 change, 3 confirm, 4 unlock */
	public int mode;
	public PinManager pinManager;

	public PinLockActivity() {
		mode = 4;
	}

	public abstract void onForgotClicked();

	public abstract void onManagerReady(PinManager pm);

	public void onStepFinished() {
		// Implement in subclasses
    }

    public void onStepStarted() {
        // Implement in subclasses
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pin_lock_activity);
		handleIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Runs on creation and on every new intent, so a reused activity picks up the new mode and
	 * restarts with empty pin and confirmPin.
	 */
	public final void handleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Without extras the previous mode stays; on the first run that is the constructor's 4
			// (unlock).
			mode = extras.getInt("type", 4);
		}
		pinManager = PinManager.getInstance();
		confirmPin = "";
		pin = confirmPin;
		try {
			// onManagerReady is called only while no store is set, and anything it throws is only
			// logged. After this, PinManager.store must be a SharedPreferencesPinStore, because
			// the following lines cast it.
			if (!pinManager.hasStore()) {
				onManagerReady(pinManager);
			}
		}
		catch (Exception e) {
			Logger.debug(TAG, e.toString());
		}
		((SharedPreferencesPinStore) PinManager.store).preferences.edit().putBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", false).apply();
		((SharedPreferencesPinStore) PinManager.store).preferences.edit().putBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", false).apply();
		title = findViewById(R.id.pin_code_step_textview);
		pinView = findViewById(R.id.pin_code_round_view);
		pinView.setPinLength(getPinLength());
		forgotView = findViewById(R.id.pin_code_forgot_textview);
		forgotView.setOnClickListener(this);
		keyboardView = findViewById(R.id.pin_code_keyboard_view);
		keyboardView.setKeyboardButtonClickedListener(this);
		// A stored value of -1 means no logo, and the ImageView then keeps its layout visibility.
		int logoId = ((SharedPreferencesPinStore) PinManager.store).preferences.getInt("LOGO_ID_PREFERENCE_KEY", -1);
		ImageView logo = findViewById(R.id.pin_code_logo_imageview);
		if (logoId != -1) {
			logo.setVisibility(View.VISIBLE);
			logo.setImageResource(logoId);
		}
		updateForgotVisibility();
		updateTitle();
	}

	@Override
	public void onBackPressed() {
		// In unlock mode, back records the cancellation and closes the whole task. Disable and
		// change fall back to normal back handling. Create and confirm ignore back.
		if (mode == 4) {
			if (4 == mode) {
				((SharedPreferencesPinStore) PinManager.store).preferences.edit().putBoolean("PIN_CHALLENGE_CANCELLED_PREFERENCE_KEY", true).apply();
			}
			finishAffinity();
		}
		if (mode == 2 || mode == 1) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		onForgotClicked();
	}

	public void onKeyPressed(KeyButton keyButton) {
		// Keys are taken only while pin is shorter than getPinLength, so after the last digit
		// input is ignored until pin is cleared.
		if (pin.length() < getPinLength()) {
			int buttonCode = keyButton.code;
			// Code -1 is delete: it drops the last digit, or with an empty pin just redraws zero
			// dots.
			if (buttonCode == -1) {
				if (!pin.isEmpty()) {
					setPin(pin.substring(0, pin.length() - 1));
				}
				else {
					pin = "";
					pinView.refresh(0);
				}
			}
			else {
				// Digits are appended as decimal text, e.g. "12" plus code 7 gives "127".
				setPin(pin + buttonCode);
			}
			// Checked after the update, so the step is posted once, as soon as the last digit
			// arrives; it runs 100 ms later.
			if (pin.length() == getPinLength()) {
				new Handler(MediaUtils.getOrCreateLooper()).postDelayed(new PinStepRunnable(this), 100);
			}
		}
	}

	public void setPin(String pin) {
		this.pin = pin;
		pinView.refresh(pin.length());
	}

	public final void updateForgotVisibility() {
		View view = forgotView;
		// Forgot is hidden when the SHOW_FORGOT preference is false, or in create (0) or confirm
		// (3) mode. INVISIBLE keeps its layout space.
		boolean hideForgot = !((SharedPreferencesPinStore) PinManager.store).preferences.getBoolean("SHOW_FORGOT_PREFERENCE_KEY", true) || mode == 0 || mode == 3;
		int visibility = hideForgot ? View.INVISIBLE : View.VISIBLE;
		view.setVisibility(visibility);
	}

	public final void updateTitle() {
		String text;
		switch (mode) {
		case 0:
			text = getString(R.string.pinLockPinCodeCreate);
			break;
		case 1:
			text = getString(R.string.pinLockPinCodeDisable);
			break;
		case 2:
			text = getString(R.string.pinLockPinCodeChange);
			break;
		case 3:
			text = getString(R.string.pinLockPinCodeEnableConfirm);
			break;
		case 4:
			text = getString(R.string.pinLockPinCodeUnlock);
			break;
		default:
			// An unknown mode shows an empty title.
			text = "";
		}
		title.setText(text);
	}

	/**
	 * step and onStepStarted run on the calling thread. The Thread object is only used as a
	 * Runnable, so clearing pin and the shake run on the UI thread.
	 */
	public void showWrongPinError() {
		step++;
		onStepStarted();
		runOnUiThread(new Thread() {
			@Override
			public void run() {
				pin = "";
				pinView.refresh(pin.length());
				Animation shakeAnimation = AnimationUtils.loadAnimation(PinLockActivity.this, R.anim.shake);
				keyboardView.startAnimation(shakeAnimation);
			}
		});
	}

	public void resetAfterSuccess() {
		onStepFinished();
		step = 1;
	}

	/**
	 * Sizes both the dot view and the input limit; subclasses may override it.
	 */
	public int getPinLength() {
		return 4;
	}
}

/*
 * Runs once a full PIN is entered and acts on the activity's mode. Create moves the PIN to
 * confirmPin and switches to confirm. Confirm stores a matching PIN, or otherwise restarts create.
 * Change, after validation, switches to create. Disable clears the stored PIN. Unlock finishes
 * with RESULT_OK (-1). Wrong PINs go to showWrongPinError.
 */
package app.pinlock;

import app.core.common.pinlock.store.SharedPreferencesPinStore;

public final class PinStepRunnable implements Runnable {

	public final PinLockActivity activity;

	public PinStepRunnable(final PinLockActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Any mode outside 0 to 4 does nothing, and pin stays full, so further keys stay ignored.
		switch (activity.mode) {
		case 0: { // create
			activity.confirmPin = activity.pin;
			activity.pin = "";
			activity.pinView.refresh(0);
			activity.mode = 3;
			activity.updateTitle();
			activity.updateForgotVisibility();
			return;
		}
		case 1: { // disable
			if (((SharedPreferencesPinStore) PinManager.store).isPinValid(activity.pin)) {
				activity.setResult(-1);
				((SharedPreferencesPinStore) PinManager.store).storePin(null);
				activity.resetAfterSuccess();
				activity.finish();
			}
			else {
				activity.showWrongPinError();
			}
			return;
		}
		case 2: { // change
			if (((SharedPreferencesPinStore) PinManager.store).isPinValid(activity.pin)) {
				activity.mode = 0;
				activity.updateTitle();
				activity.updateForgotVisibility();
				activity.pin = "";
				activity.pinView.refresh(0);
				// Change does not finish: the user then enters and confirms the new PIN through
				// modes 0 and 3.
				activity.resetAfterSuccess();
			}
			else {
				activity.showWrongPinError();
			}
			return;
		}
		case 3: { // confirm
			if (activity.pin.equals(activity.confirmPin)) {
				activity.setResult(-1);
				((SharedPreferencesPinStore) PinManager.store).storePin(activity.pin);
				activity.resetAfterSuccess();
				activity.finish();
			}
			else {
				// A mismatch discards both entries and returns to create, so the user must type a
				// new PIN twice.
				activity.confirmPin = "";
				activity.pin = "";
				activity.pinView.refresh(0);
				activity.mode = 0;
				activity.updateTitle();
				activity.updateForgotVisibility();
				activity.showWrongPinError();
			}
			return;
		}
		case 4: { // unlock
			if (((SharedPreferencesPinStore) PinManager.store).isPinValid(activity.pin)) {
				activity.setResult(-1);
				activity.resetAfterSuccess();
				activity.finish();
			}
			else {
				activity.showWrongPinError();
			}
			return;
		}
		}
	}
}

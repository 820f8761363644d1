package app.ui.actions;

import app.pinlock.PinListener;
import valnonix.apps.instavd.activity.PinEnterActivity;

/**
 * {@link PinListener} bound to a {@link PinEnterActivity}.
 */
public final class PinEnterCallback implements PinListener {
  /**
   * Set once by the constructor.
   */
  public final PinEnterActivity activity;

  public PinEnterCallback(PinEnterActivity activity) {
    this.activity = activity;
  }
}

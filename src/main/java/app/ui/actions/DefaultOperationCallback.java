package app.ui.actions;

import app.ui.storage.DismissTarget;

/**
 * Default operation callback with no-op.
 */
public final class DefaultOperationCallback implements DismissTarget {
  /**
   * Has no state, so one instance serves every caller.
   */
  public static final DefaultOperationCallback INSTANCE = new DefaultOperationCallback();
}

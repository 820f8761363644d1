/*
 * Adding or reordering constants changes their ordinals, which order-based code reads.
 */
package app.core.common.player.ui;

/**
 * Screen orientation of the player. MediaUtils.setOrientationLock depends on this order: VIDEO
 * follows the video's own orientation, SENSOR turns freely.
 */
public enum OrientationMode {
    VIDEO,
    SENSOR
}

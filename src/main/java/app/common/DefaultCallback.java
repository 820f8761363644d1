/*
 * Implements Callback with a constructor that accepts a Marker and does not keep it.
 */
package app.common;

public class DefaultCallback implements Callback {

    public DefaultCallback(Marker marker) {}
}

/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package app.common;

public interface Callback {
}

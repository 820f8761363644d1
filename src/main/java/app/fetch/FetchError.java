/*
 * Reasons a page fetch can fail, carried by FetchException and FetchResult.
 */
package app.fetch;

public enum FetchError {
    FILE_NOT_FOUND, CANT_CONNECT
}

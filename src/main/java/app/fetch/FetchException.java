/*
 * Unchecked carrier of a FetchError, thrown by downloadPage and unwrapped in doInBackground.
 */
package app.fetch;

public class FetchException extends RuntimeException
{
    public FetchError error;


    public FetchException(FetchError error) {
        this.error = error;
    }
}

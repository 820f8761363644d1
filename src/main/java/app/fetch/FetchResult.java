/*
 * Outcome of one page fetch. The first constructor sets html and clears error, the second sets
 * error and clears html, and callers branch on error being null.
 */
package app.fetch;

public class FetchResult
{
    public String url;
    public String html;
    public FetchError error;



    public FetchResult(String url, String html) {
        this.url = url;
        this.html = html;
        this.error = null;
    }


    public FetchResult(String url, FetchError error) {
        this.url = url;
        this.html = null;
        this.error = error;
    }

}

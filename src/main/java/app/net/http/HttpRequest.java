/*
 * Issues GET requests to a set URL and wraps the resulting connection in an HttpResponse. execute
 * requires url to be set; openConnection then sets timeouts, caching, a Host header, a
 * gzip-preferring Accept-Encoding and any WebView cookies for the URL, connects, and calls itself
 * again on a redirect status.
 */
package app.net.http;

import android.webkit.CookieManager;

import app.log.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequest {

    public static final String TAG = "HttpRequest";

	public static ExecutorService executor = Executors.newCachedThreadPool();

    public URL url;
    public boolean useCaches = true;

    public HttpRequest() {
    }

    public final HttpURLConnection openConnection(URL url, int redirectCount) throws IOException {
        HttpURLConnection request = (HttpURLConnection) url.openConnection();

        request.setRequestMethod("GET");
        request.setUseCaches(useCaches);
        request.setInstanceFollowRedirects(true);
        // Ten-second connect and read timeouts, in milliseconds.
        request.setConnectTimeout(10000);
        request.setReadTimeout(10000);

        String host = url.getHost() + ((url.getPort() != -1) ? ":" + url.getPort() : "");
        if (host.length() > 0) {
        	request.setRequestProperty("Host", host);
        }

        request.setRequestProperty("Accept-Encoding", "gzip;q=1.0, identity;q=0.5");

        // Cookies come from the android.webkit CookieManager, so cookies set by in-app web pages
        // are sent with these requests.
        String cookie = CookieManager.getInstance().getCookie(request.getURL().toString());
        if (cookie != null) {
            request.setRequestProperty("Cookie", cookie);
        }

        request.connect();

        // Follow up to 5 redirects manually
        if (request.getInstanceFollowRedirects() && redirectCount < 5) {
            int response = request.getResponseCode();

            boolean redirect = false;
            switch (response) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            // 307 has no named constant in HttpURLConnection.
            case 307:
                redirect = true;
            }

            if (redirect) {
                String newUrl = request.getHeaderField("Location");

                Logger.info(TAG, "Redirect: " + this.url + " ===> " + newUrl + ". Count == " + (redirectCount + 1));

                request.disconnect();

                request = openConnection(new URL(newUrl), redirectCount + 1);
            }
        }

        return request;
    }

    /**
     * Every execution starts with a redirect count of 0.
     */
    public HttpResponse execute() throws IOException {
        if (url == null) {
            throw new IOException("Url not set");
        }

        return new HttpResponse(openConnection(url, 0));
    }
}

/*
 * Wraps a connected HttpURLConnection for reading the status code and body. openStream
 * decompresses when the server reports gzip encoding, which HttpRequest's Accept-Encoding invites.
 */
package app.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

public class HttpResponse {

    public HttpURLConnection connection = null;

    public HttpResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Guards each accessor so a missing connection raises IOException rather than
     * NullPointerException.
     */
    public final void ensureConnected() throws IOException {
        if (connection == null) {
            throw new IOException("Not connected");
        }
    }

    public InputStream openStream() throws IOException {
        ensureConnected();

        String encoding = connection.getContentEncoding();
        if (encoding != null && encoding.equals("gzip")) {
            return new GZIPInputStream(connection.getInputStream());
        } else {
            return connection.getInputStream();
        }
    }

    public int getResponseCode() throws IOException {
        ensureConnected();
        return connection.getResponseCode();
    }
}

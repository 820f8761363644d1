/*
 * Fetches a page on an AsyncTask background thread and handles it on the main thread.
 * doInBackground opens the page through downloadPage and reads the whole body into memory. Every
 * outcome becomes a FetchResult instead of a thrown exception. onPostExecute then shows an error
 * toast, or parses the html, queues a database update for the parsed item and starts its
 * downloads.
 */
package app.fetch;

import android.os.AsyncTask;

import app.media.model.InstagramItem;
import app.media.task.UpdateItemTask;
import app.download.page.PageDownloader;
import app.download.page.PageParser;

import app.db.DbOperationQueue;
import app.net.http.HttpRequest;
import app.net.http.HttpResponse;
import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import valnonix.apps.instavd.R;

public class PageFetchTask extends AsyncTask<Void,Void,FetchResult>
{
    public DownloadListener callback;
    public String pageUrl;


    public PageFetchTask(String url, DownloadListener callback)
    {
        this.pageUrl = url;
        this.callback = callback;
    }


    @Override
    public FetchResult doInBackground(Void... params) {
        String url = this.pageUrl;
        // try-with-resources closes the stream that downloadPage returned, on success and on every
        // failure path.
        try (InputStream stream = downloadPage(url)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream(16384);
            byte[] buffer = new byte[8192];
            // Caps the buffered body at Integer.MAX_VALUE bytes. Each read asks for at most 8192
            // bytes or the room left, whichever is smaller. With 100 bytes of room left, the read
            // asks for only 100.
            while (output.size() < Integer.MAX_VALUE) {
                int read = stream.read(buffer, 0, Math.min(Integer.MAX_VALUE - output.size(), 8192));
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            byte[] dataBytes = output.toByteArray();
            // Decoded with the platform default charset, since none is given.
            String html = new String(dataBytes);
            return new FetchResult(url, html);
        }
        catch (FetchException e) {
            // Keeps the cause chosen by downloadPage: a 404 stays FILE_NOT_FOUND, and any other
            // failure stays CANT_CONNECT.
            return new FetchResult(url, e.error);
        }
        catch (IOException e) {
            // A connection lost while the body is read.
            return new FetchResult(url, FetchError.CANT_CONNECT);
        }
        catch (Exception e) {
            // Any other failure is reported as FILE_NOT_FOUND.
            return new FetchResult(url, FetchError.FILE_NOT_FOUND);
        }
    }



    @Override
    public void onPostExecute(FetchResult result) {
        FetchError error = result.error;
        // A non-null error picks the toast. FILE_NOT_FOUND gets the page-not-found message, and
        // every other error gets the generic download-failed message.
        if (error != null) {
            Logger.warning(PageDownloader.TAG, "Failed to download instagram page, code: " + error);
            if (error == FetchError.FILE_NOT_FOUND) {
                PageDownloader.showToast(R.string.appServiceErrorPageNotFoundMsg);
            } else {
                PageDownloader.showToast(R.string.appServicePageDownloadFailedMsg);
            }
        } else {
            String url = result.url;
            String html = result.html;
            try {
                // Parsing and queuing run inside the catch, so a page that cannot be parsed shows
                // a toast and is logged rather than failing on the main thread. The database
                // update is queued before the item's downloads are enqueued.
                InstagramItem item = new PageParser().parsePage(url, html);
                DbOperationQueue.getInstance().enqueue(new UpdateItemTask(item));
                item.enqueueDownloads();
            } catch (Exception e) {
                PageDownloader.showToast(R.string.appServicePageParseFailedMsg);
                Logger.error(PageDownloader.TAG, "Exception while processing instagram page: " + url, e);
            }
        }
    }



    /**
     * Maps the HTTP result to a stream or a FetchError. A 404 gives FILE_NOT_FOUND and a 200
     * returns the open body stream. Any other code, such as 500, gives CANT_CONNECT, and so does
     * an IOException while making the request. The caller owns the returned stream and must close
     * it.
     */
    public final InputStream downloadPage(String url) throws FetchException
    {
        try {
            HttpRequest httpReq = new HttpRequest();
            httpReq.url = new URL(url);

            HttpResponse httpResponse = httpReq.execute();

            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                throw new FetchException(FetchError.FILE_NOT_FOUND);
            }
            if (httpResponse.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return httpResponse.openStream();
            }
            throw new FetchException(FetchError.CANT_CONNECT);
        }
        catch (IOException e) {
            throw new FetchException(FetchError.CANT_CONNECT);
        }
    }

}

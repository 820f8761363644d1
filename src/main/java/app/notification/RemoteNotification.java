/*
 * Checks a server notice for a newer app build and remembers its download link. The constructor
 * picks the notice URL and opens the "RemoteNotification" preferences file. FetchVersionTask is
 * given that file and the URL; off the main thread it downloads and parses the notice and writes
 * NEW_APP_URL_KEY, which hasNewVersion and getUpdateUrl then read. checkInterval keeps the time of
 * the last check for the daily schedule.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import org.json.JSONObject;

import app.log.Logger;
import app.media.util.MediaUtils;
import app.net.http.HttpRequest;
import app.net.http.HttpResponse;
import app.network.ConnectivityHelper;
import app.prefs.PrefsCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * A notice fetched from a server: a JSON object {"versionCode": n, "url": "..."}. When the offered
 * versionCode is higher than the installed one, its url is stored under NEW_APP_URL_KEY.
 */
public class RemoteNotification {
    public static final String TAG = RemoteNotification.class.getSimpleName();

    /**
     * The app's preference that replaces the notice URL, e.g. to point the fetch at a local server.
     */
    public static final String NOTICE_URL_PREFERENCE_KEY = "remoteNotificationUrl";

    /**
     * Holds NEW_APP_URL_KEY; FetchVersionTask must be given this same object for hasNewVersion to
     * see its result.
     */
    public SharedPreferences preferences;
    public ConnectivityHelper connectivityHelper;
    /**
     * Stored under LAST_CHECK_KEY in the same RemoteNotification file; the interval is 24 * 60 *
     * 60 = 86400 seconds.
     */
    public PrefsCache checkInterval;
    public String updateInfoUrl;

    public RemoteNotification(Context context, String updateInfoUrl) {
        preferences = context.getSharedPreferences("RemoteNotification", Context.MODE_PRIVATE);
        connectivityHelper = new ConnectivityHelper(context);
        // one check a day; MasterActivity compares the stored time and the interval in seconds
        checkInterval = new PrefsCache(context, "RemoteNotification", "LAST_CHECK_KEY", 24 * 60 * 60);
        // The stored preference wins whenever it is set; the constructor argument is used only
        // when NOTICE_URL_PREFERENCE_KEY is absent from the default preferences.
        this.updateInfoUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(NOTICE_URL_PREFERENCE_KEY, updateInfoUrl);
    }

    /**
     * True as soon as any fetch has stored a URL; the task never removes the key, so this stays
     * true after a later notice that is not newer.
     */
    public boolean hasNewVersion() {
        return preferences.contains("NEW_APP_URL_KEY");
    }

    /**
     * Null when no newer version has been stored.
     */
    public String getUpdateUrl() {
        return preferences.getString("NEW_APP_URL_KEY", null);
    }

    /**
     * Fetches the notice; any failure is logged and changes nothing.
     */
    public static class FetchVersionTask extends AsyncTask<Void, Void, Void> {
        public SharedPreferences preferences;
        public String url;

        public FetchVersionTask(SharedPreferences preferences, String url) {
            this.preferences = preferences;
            this.url = url;
        }

        @Override
        public Void doInBackground(Void... params) {
            // JSON, network and package lookup failures all land in the catch below, so the stored
            // value changes only after a complete, valid notice.
            try {
                HttpRequest request = new HttpRequest();
                request.useCaches = false;
                request.url = new URL(url);
                HttpResponse response = request.execute();
                // Any other status, including other 2xx codes, ends the task without reading the
                // body.
                if (response.getResponseCode() != 200) {
                    Logger.warning(TAG, "Notice fetch answered " + response.getResponseCode());
                    return null;
                }
                // The whole body is buffered in memory, read 4096 bytes at a time until read
                // returns -1.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = response.openStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                JSONObject notice = new JSONObject(body.toString("UTF-8"));
                // MediaUtils.application must be set before the task runs, or this throws and the
                // fetch is only logged.
                PackageInfo installed = MediaUtils.application.getPackageManager()
                        .getPackageInfo(MediaUtils.application.getPackageName(), 0);
                // getLong, and getString on the next line, throw when the field is missing.
                // Example: a notice of 42 against an installed 41 stores the url; 41 or lower
                // stores nothing.
                if (notice.getLong("versionCode") > installed.versionCode) {
                    // apply makes the value visible to readers of these preferences at once and
                    // writes it to disk in the background.
                    preferences.edit().putString("NEW_APP_URL_KEY", notice.getString("url")).apply();
                }
            } catch (Exception e) {
                Logger.error(TAG, "Can't fetch notice from " + url, e);
            }
            return null;
        }
    }
}

/*
 * Looks up the system ConnectivityManager once from the given context and keeps it in a public
 * field for callers.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityHelper {
    public static final String TAG = "ConnectivityHelper";

    public ConnectivityManager connectivityManager;

    public ConnectivityHelper(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}

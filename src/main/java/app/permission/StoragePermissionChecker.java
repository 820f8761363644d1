/*
 * Checks whether the external storage write permission is currently granted.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Helper to check storage permissions
 */
public class StoragePermissionChecker {

    public Context context;


    public StoragePermissionChecker(Context context) {
        // Keeps the application context rather than the given one, so the checker does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}

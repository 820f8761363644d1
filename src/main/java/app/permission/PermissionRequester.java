/*
 * Requests the external storage write permission through either an activity or a fragment, with a
 * checker built from the same context to test whether the permission is already granted.
 */
package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Helper to request permissions
 */
public class PermissionRequester {

    public Activity activity;
    public Fragment fragment;
    public StoragePermissionChecker permissionChecker;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
        permissionChecker = new StoragePermissionChecker(activity);
    }

    /**
     * Leaves activity null, so requests go through the fragment and the result is delivered to
     * that fragment.
     */
    public PermissionRequester(Context context, Fragment fragment) {
        this.fragment = fragment;
        permissionChecker = new StoragePermissionChecker(context);
    }

    public void requestStoragePermission(int requestId) {
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permission, requestId);
        } else {
            fragment.requestPermissions(permission, requestId);
        }
    }

    /**
     * Matches only code 501, the id the tutorial slides pass to requestStoragePermission and the
     * one TutorialActivity checks. Other ids given to requestStoragePermission are not recognized
     * here.
     */
    public boolean isStoragePermissionRequest(int requestCode) {
        return requestCode == 501;
    }
}

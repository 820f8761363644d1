/*
 * Base for screens that back the storage-selection dialog. The constructor reads the download and
 * poster directories from StoragePaths. runAction checks the write-storage permission and either
 * runs the action at once or stores it and requests the permission. onCancel later runs a stored
 * action. setSelectedPath saves the chosen download directory, derives a second directory from the
 * storage strategy's private paths and reports the change. Subclasses supply the Context and react
 * to folder changes.
 */
package app.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.storage.StoragePaths;

import app.ui.storage.StorageSelectionDialog;
import file.util.PathUtils;
import app.permission.PermissionRequester;
import app.storage.StorageManager;
import app.storage.volume.strategy.BaseStrategy;

import java.util.Arrays;
import java.util.List;

public abstract class BaseDownloadScreen implements StorageSelectionDialog.StorageSelectionCallback
{
    /**
     * Read once at construction. setSelectedPath updates the folder fields, not these, so
     * getSelectedPath keeps returning the path read at construction.
     */
    public String primaryStoragePath;
    public String secondaryStoragePath;
    public String primaryFolder;
    public String secondaryFolder;
    /**
     * Holds the action deferred while storage permission is requested. onCancel runs it and then
     * clears it.
     */
    public StorageSelectionDialog.Action permissionCallback;
    public PermissionRequester permissionRequester;



    public BaseDownloadScreen(PermissionRequester permissionRequester)
    {
        this.permissionRequester = permissionRequester;
        this.primaryStoragePath = StoragePaths.getDownloadDirectory();
        this.secondaryStoragePath = StoragePaths.getPosterDirectory();
    }




    @Override
    public void runAction(StorageSelectionDialog.Action action)
    {
        // The check uses the application context of the subclass's Context.
        boolean hasPermission = ContextCompat.checkSelfPermission(getContext().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
            this.permissionCallback = action;
            // 501 is the request code of the storage permission request
            permissionRequester.requestStoragePermission(501);
        } else {
            // The cast requires every action to be a PermissionAction; any other type throws
            // ClassCastException.
            StorageSelectionDialog.ConfirmStorageClickListener.PermissionAction permAction =
                    (StorageSelectionDialog.ConfirmStorageClickListener.PermissionAction) action;
            permAction.runMainAction();
        }
    }


    @Override
    public void onCancel()
    {
        // Runs the deferred action at most once. Clearing it afterwards makes a second cancel do
        // nothing.
        if (permissionCallback != null) {
            StorageSelectionDialog.ConfirmStorageClickListener.PermissionAction permAction =
                    (StorageSelectionDialog.ConfirmStorageClickListener.PermissionAction) permissionCallback;
            permAction.runMainAction();
            permissionCallback = null;
        }
    }


    @Override
    public String getSelectedPath() {
        return primaryStoragePath;
    }


    @Override
    public List<StorageSelectionDialog.StorageEntry> getStorageEntries() {
        // The primary entry's flag follows the gallery-update setting, and the secondary entry's
        // flag is always false. The folder fields stay null until setSelectedPath first runs.
        return Arrays.asList(
                new StorageSelectionDialog.StorageEntry(this.primaryStoragePath, this.primaryFolder, StoragePaths.shouldUpdateGallery()),
                new StorageSelectionDialog.StorageEntry(this.secondaryStoragePath, this.secondaryFolder, false));
    }


    @Override
    public void setSelectedPath(String path)
    {
        // Use the first known volume whose path starts with the selected one
        String volume = PathUtils.addTrailingSeparator(path);
        // The strategy must be a BaseStrategy for this cast to succeed. For example, with path
        // "/storage/X" and a private path "/storage/X/Android/data/p/files", the candidate with a
        // trailing separator starts with "/storage/X/", so volume becomes that private path. With
        // no match, volume stays "/storage/X/".
        for (String candidate : ((BaseStrategy) StorageManager.getInstance().strategy).privatePaths) {
            String candidateVolume = PathUtils.addTrailingSeparator(candidate);
            if (candidateVolume.startsWith(volume)) {
                volume = candidate;
                break;
            }
        }

        // Both paths are saved first and then read back, so the folder fields hold what
        // StoragePaths returns rather than the raw input.
        StoragePaths.saveDownloadDirectory(path);
        StoragePaths.savePosterDirectory(volume);
        primaryFolder = StoragePaths.getDownloadDirectory();
        secondaryFolder = StoragePaths.getPosterDirectory();
        // Passes the stored download directory to the subclass.
        onFolderChanged(primaryFolder);
    }



    @Override
    public void onSaved() {}


    @Override
    public void onError(Exception e) {
        // Shows the exception's message in a short toast on the subclass's Context.
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }




    /**
     * Called after a new folder has been saved, with the stored download directory.
     */
    public abstract void onFolderChanged(String primaryFolder);
    /**
     * Supplies the Context used for the permission check and for toasts.
     */
    public abstract Context getContext();
}

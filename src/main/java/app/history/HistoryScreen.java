/*
 * Configures the storage-selection fragment for history. It uses the download directory from
 * StoragePaths and the application's cache manager as scanner, and requires no storage permission.
 * Its HistoryBridge callback shares the fragment's PermissionRequester, creating it on first use,
 * and writes each changed folder name into the fragment's directory view.
 */
package app.history;

import android.content.Context;

import app.media.MediaScanner;
import app.permission.PermissionRequester;
import app.storage.StoragePaths;
import app.tutorial.StorageSlideFragment;
import app.ui.base.BaseDownloadScreen;
import app.ui.storage.StorageSelectionDialog;

import valnonix.apps.instavd.application.MyApplication;

public class HistoryScreen extends StorageSlideFragment {
  public static final int defaultId = 0;
  
  @Override
  public StorageSelectionDialog.StorageSelectionCallback createPermissionRequest() {
    return new HistoryBridge();
  }
  
  @Override
  public void onStorageReady() {
  }
  
  @Override
  public String getDirectoryPath() {
    return StoragePaths.getDownloadDirectory();
  }
  
  @Override
  public MediaScanner getStorageLocation() {
    return MyApplication.instance.getCacheManager();
  }
  
  @Override
  public boolean requiresStoragePermission() {
    return false;
  }
  
  public class HistoryBridge extends BaseDownloadScreen {
    public HistoryBridge() {
      // Reuses the fragment's permission helper, or creates and stores one, so every bridge from
      // createPermissionRequest shares a single PermissionRequester.
      super(HistoryScreen.this.permissionHelper != null ? HistoryScreen.this.permissionHelper : (
          HistoryScreen.this.permissionHelper = new PermissionRequester(getActivity())));
    }
  
    @Override
    public Context getContext() {
      // Delegates to the fragment, so this returns null whenever the fragment is not attached.
      return HistoryScreen.this.getContext();
    }
  
    @Override public void onFolderChanged(String changedFolderNameString) {
      // always update TextView
      HistoryScreen.this.directoryView.setText(changedFolderNameString);
    }
  }
}

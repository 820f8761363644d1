package app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.media.MediaScanner;
import app.ui.storage.StorageSelectionDialog;

import valnonix.apps.instavd.R;

/**
 * Prompts user to select a storage
 */
public abstract class StorageSlideFragment extends BaseSlideFragment {

    /**
     * Clicking the directory-selection button launches storage selection dialog
     */
    public class ChooseDirectoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each click makes a new callback and keeps it, replacing the old one; later
            // permission grants go to the latest.
            permissionRequest = createPermissionRequest();
            // show is called on each click, so repeated clicks open repeated dialogs.
            new StorageSelectionDialog(getActivity(), getStorageLocation(), permissionRequest, requiresStoragePermission()).show();

        }
    }

    // callback handed to the storage selection dialog
    public StorageSelectionDialog.StorageSelectionCallback permissionRequest;
    // shows the current destination directory
    public TextView directoryView;

    @Override
    public int getLayoutId() {
        return R.layout.tutorial_storage_select_slide_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        this.directoryView = view.findViewById(R.id.currentDestinationDirectory);
        // The path is read only when the view is created and is not refreshed here.
        String path = getDirectoryPath();
        this.directoryView.setText(path);

        // The image acts as the directory chooser button.
        view.findViewById(R.id.image).setOnClickListener(new ChooseDirectoryClickListener());

        return view;
    }

    /**
     * Called when the storage permission was granted
     */
    @Override
    public void onStoragePermissionGranted() {
        // Once any click has made a callback, a grant goes to its onCancel instead; before that,
        // onStorageReady runs directly.
        if (permissionRequest != null) {
            permissionRequest.onCancel();
        } else {
            onStorageReady();
        }
    }

    /**
     * Read anew on every click and passed to the dialog.
     */
    public abstract boolean requiresStoragePermission();

    /**
     * Called on every click of the image.
     */
    public abstract StorageSelectionDialog.StorageSelectionCallback createPermissionRequest();

    public abstract void onStorageReady();

    public abstract String getDirectoryPath();

    public abstract MediaScanner getStorageLocation();

}

/*
 * Builds and shows a storage picker made of up to four item views, one per storage root taken from
 * the current StorageManager strategy. show finds the root that contains the callback's selected
 * path and preselects it. It keeps that choice in a SelectionModel shared by the item click
 * listener and the confirm button listener. Confirming a different storage shows a permission
 * dialog when the strategy accepts the path and write permission is missing. Otherwise the path is
 * stored through the callback and SaveStorageTask moves the callback's entries in the background,
 * then reports success or the exception.
 */
package app.ui.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.media.util.MediaUtils;
import app.lifecycle.ExecutorPools;
import app.media.DirectoryMover;
import app.media.MediaScanner;
import app.storage.StorageManager;
import app.storage.volume.strategy.BaseStrategy;
import valnonix.apps.instavd.R;

/**
 * Dialog which allows to select preferable storage.
 */
public class StorageSelectionDialog {

    /**
     * selectedIndex and initialIndex are positions in storages. initialIndex is kept so confirming
     * without a change can be detected; it is -1 when the storage in use is not listed.
     */
    public static class SelectionModel {

        /**
         * Both indexes start equal, so confirming an untouched selection is a no-op; show may
         * later set initialIndex to -1.
         */
        public SelectionModel(List<String> storages, int initialIndex) {
            this.storages = storages;
            this.initialIndex = initialIndex;
            this.selectedIndex = initialIndex;
        }

        public List<String> storages;
        public int selectedIndex;
        public int initialIndex;
    }

    /**
     * Styles already existing item.
     */
    public static class ItemStyler {
        /**
         * Fallback position preselected by show when the root in use is not in the list.
         */
        public static final int INITIAL_INDEX = 0;

        /**
         * Recomputes the color from selected on every call, so an item that lost the selection is
         * restyled back. The view must contain the storageIcon, storageInfoIcon and
         * storageNameText views.
         */
        public static void applySelectionStyle(View view, boolean selected) {
            int color = ContextCompat.getColor(view.getContext(), selected
                    ? R.color.selectStorageDialogSelectedColor
                    : R.color.selectStorageDialogUnselectedColor);

            ImageView icon = view.findViewById(R.id.storageIcon);
            MediaUtils.tintImage(icon, color);

            ImageView info = view.findViewById(R.id.storageInfoIcon);
            MediaUtils.tintImage(info, color);

            TextView name = view.findViewById(R.id.storageNameText);
            name.setTextColor(color);
        }
    }

    public static class StorageItemClickListener implements View.OnClickListener {

        public List<View> items;
        public SelectionModel selection;

        public StorageItemClickListener(List<View> items, SelectionModel selection) {
            this.items = items;
            this.selection = selection;
        }

        @Override
        public void onClick(View v) {
            // Position i in items equals the storage position, because bindStorageItem appends
            // views in order and skips only indexes past the list end.
            for (int i = 0; i < items.size(); i++) {
                View view = items.get(i);
                boolean selected = v == view;
                ItemStyler.applySelectionStyle(view, selected);
                if (selected) {
                    selection.selectedIndex = i;
                }
            }
        }

    }

    /**
     * Moves the storage directories off the UI thread. It holds the activity, progress view and
     * callback through weak references so the task does not keep them alive.
     */
    public static class SaveStorageTask extends AsyncTask<Void, Void, Exception> {

        public WeakReference<Activity> activityRef;
        public WeakReference<StorageSelectionCallback> listenerRef;
        public WeakReference<View> viewRef;
        /**
         * Passed to each DirectoryMover created in doInBackground.
         */
        public MediaScanner storageManager;

        public SaveStorageTask(Activity activity, StorageSelectionCallback listener, MediaScanner storageManager) {
            this.activityRef = new WeakReference<>(activity);
            // Looked up once at construction, so the progress container must already be in the
            // activity's layout; if it is missing, hasView stays false.
            this.viewRef = new WeakReference<>(activity.findViewById(R.id.progressContainer));
            this.listenerRef = new WeakReference<>(listener);
            this.storageManager = storageManager;

            // Below Lollipop, the progress bar's indeterminate drawable is tinted with SRC_IN so
            // it shows the dialog's progress color.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (hasView()) {
                    ProgressBar progressBar = viewRef.get().findViewById(R.id.progressBar);
                    if (progressBar != null) {
                        Context context = progressBar.getContext();
                        int color = ContextCompat.getColor(context, R.color.selectStorageDialogProgressBarColor);
                        progressBar.getIndeterminateDrawable()
                                .setColorFilter(color, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }

        /**
         * True only when the view was found and has not been collected.
         */
        public final boolean hasView() {
            return viewRef != null && viewRef.get() != null;
        }

        public final boolean isActivityAlive() {
            Activity activity = activityRef.get();
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older releases check only
            // isFinishing.
            return activity != null && !activity.isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
        }

        @Override
        public void onPreExecute() {
            // Shows the progress container only while the activity can still be updated.
            if (isActivityAlive() && isActivityAlive() && hasView()) {
                viewRef.get().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public Exception doInBackground(Void... params) {
            // Any exception stops the remaining moves and is returned to onPostExecute instead of
            // thrown; null means every entry was moved.
            Exception exception = null;
            try {
                DirectoryMover mover = new DirectoryMover(activityRef.get(), storageManager);
                // Entries are moved one at a time, in the order the callback returns them.
                for (StorageEntry entry : listenerRef.get().getStorageEntries()) {
                    mover.moveDirectory(entry.path, entry.label, entry.removable);
                }
            } catch (Exception e) {
                exception = e;
            }
            return exception;
        }

        @Override
        public void onPostExecute(Exception e) {
            // Runs on the UI thread. A result that arrives after the activity finished is dropped,
            // with no progress change and no callback.
            if (isActivityAlive()) {
                if (isActivityAlive()) {
                    if (hasView()) {
                        viewRef.get().setVisibility(View.GONE);
                    }
                }

                if (e == null) {
                    listenerRef.get().onSaved();
                } else {
                    listenerRef.get().onError(e);
                }
            }
        }
    }

    /**
     * One directory to move: its path, its label and whether it is removable, passed unchanged to
     * moveDirectory.
     */
    public static class StorageEntry {
        public String path;
        public String label;
        public boolean removable;

        public StorageEntry(String path, String label, boolean removable) {
            this.path = path;
            this.label = label;
            this.removable = removable;
        }
    }

    public Activity activity;
    public MediaScanner storageManager;
    /**
     * Supplies and stores the selected path, and receives the outcome of the save.
     */
    public StorageSelectionCallback listener;
    /**
     * True lists the strategy's allPaths and wires the info icons; false lists only emulatedPaths.
     */
    public boolean usePrivateStorages;

    /**
     * Type for work handed to StorageSelectionCallback.runAction; PermissionAction implements it.
     */
    public interface Action {}

    public interface StorageSelectionCallback {
        /**
         * Show preselects the root that contains this path.
         */
        String getSelectedPath();
        /**
         * Called on the background thread by SaveStorageTask.
         */
        List<StorageEntry> getStorageEntries();
        /**
         * Called on confirm, before the save task starts.
         */
        void setSelectedPath(String path);
        /**
         * Called on the UI thread after all moves succeed, if the activity is still alive.
         */
        void onSaved();
        /**
         * Receives the first exception thrown by a move, under the same alive check as onSaved.
         */
        void onError(Exception e);
        void onCancel();
        /**
         * Receives the PermissionAction from the permission dialog's positive button.
         */
        void runAction(Action action);
    }

    public StorageSelectionDialog(Activity activity,
                                  MediaScanner storageManager,
                                  StorageSelectionCallback listener) {

        this.activity = activity;
        this.storageManager = storageManager;
        this.listener = listener;
        // Lists only emulatedPaths.
        this.usePrivateStorages = false;
    }

    public StorageSelectionDialog(Activity activity,
                                  MediaScanner storageManager,
                                  StorageSelectionCallback listener,
                                  boolean usePrivateStorages) {

        this.activity = activity;
        this.storageManager = storageManager;
        this.listener = listener;
        this.usePrivateStorages = usePrivateStorages;
    }

    /**
     * Returns the strategy's list itself rather than a copy; a strategy that is not a BaseStrategy
     * makes the cast throw.
     */
    public final List<String> getStorageList() {
        StorageManager manager = StorageManager.getInstance();
        List<String> paths = usePrivateStorages
                ? ((BaseStrategy) manager.strategy).allPaths
                : ((BaseStrategy) manager.strategy).emulatedPaths;
        return paths;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        List<String> storages = getStorageList();
        StorageManager sm = StorageManager.getInstance();

        // The containing root is searched in allPaths even when only emulated paths are listed, so
        // that root may be missing from the list.
        String selectedPath = listener.getSelectedPath();
        BaseStrategy strategy = (BaseStrategy) sm.strategy;
        String rootPath = strategy.findContainingRoot(selectedPath, strategy.allPaths);
        // With listed paths [A, B] and a selected path under B, this gives 1; a root that is not
        // listed gives -1.
        int initialIndex = getStorageList().indexOf(rootPath);
        boolean rootListed = initialIndex != -1;
        // Falls back to item 0 so one item is always highlighted.
        if (initialIndex == -1) {
            initialIndex = ItemStyler.INITIAL_INDEX;
        }
        SelectionModel model = new SelectionModel(storages, initialIndex);
        // The fallback is only preselected, not in use, so confirming it saves it.
        if (!rootListed && !storages.isEmpty()) {
            // With list [A, B] and an unlisted root, selectedIndex is 0 and initialIndex is -1, so
            // pressing OK on A saves A.
            model.initialIndex = -1;
        }

        builder.setTitle(R.string.selectStorageDialogTitle);

        List<String> items = getStorageList();
        List<View> itemViews = new ArrayList<>(items.size());

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.select_storage_dialog, null);
        // Only four slots exist: storages past the fourth are not shown, and slots past the list
        // size are hidden.
        bindStorageItem(dialogView.findViewById(R.id.first_storage),
                items, 0, model.selectedIndex, itemViews);
        bindStorageItem(dialogView.findViewById(R.id.second_storage),
                items, 1, model.selectedIndex, itemViews);
        bindStorageItem(dialogView.findViewById(R.id.third_storage),
                items, 2, model.selectedIndex, itemViews);
        bindStorageItem(dialogView.findViewById(R.id.fourth_storage),
                items, 3, model.selectedIndex, itemViews);

        // One listener serves every visible item and holds the same model the confirm button
        // reads.
        StorageItemClickListener itemClickListener = new StorageItemClickListener(itemViews, model);
        for (View view : itemViews) {
            view.setOnClickListener(itemClickListener);
        }

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.selectStorageDialogPositiveButton,
                new ConfirmStorageClickListener(activity, storageManager, listener, model));
        // Cancel runs no action of its own.
        builder.setNegativeButton(R.string.selectStorageDialogNegativeButton,
                new NoOpClickListener());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Fills one slot when index lies inside items and appends it to views; otherwise it only hides
     * the slot. Slots must be bound in increasing index order so positions in views match storage
     * indexes.
     */
    public final void bindStorageItem(View view,
                                      List<String> items,
                                      int index,
                                      int selectedIndex,
                                      List<View> views) {

        if (index < items.size()) {
            String storagePath = items.get(index);
            boolean selected = selectedIndex == index;
            boolean usePrivateStorages = this.usePrivateStorages;
            ItemStyler.applySelectionStyle(view, selected);

            // Storage lies on a removable volume: show SD card icon.
            BaseStrategy strategy = (BaseStrategy) StorageManager.getInstance().strategy;
            // Computed once from the mounted volumes and cached on the shared strategy for later
            // items and dialogs.
            if (strategy.removablePaths == null) {
                strategy.removablePaths = strategy.volumes.getMountedVolumes();
            }
            boolean isSdCard = false;
            // The item gets the SD card icon if its path lies under any removable path.
            for (String removablePath : strategy.removablePaths) {
                if (strategy.volumes.isSubPathOf(storagePath, removablePath)) {
                    isSdCard = true;
                    break;
                }
            }
            int iconId = isSdCard ? R.drawable.ic_spinner_sd_card : R.drawable.ic_spinner_phone;
            ImageView icon = view.findViewById(R.id.storageIcon);
            icon.setImageResource(iconId);

            String storageName;

            // Public storage label.
            StorageManager sm = StorageManager.getInstance();

            // Labels count from 1: the second emulated path is formatted with argument 2.
            final int publicStorageIndex = ((BaseStrategy) sm.strategy).emulatedPaths.indexOf(storagePath);
            if (publicStorageIndex != -1) {
                Object[] formatArgs = new Object[] {publicStorageIndex + 1};
                storageName = MediaUtils.application.getResources().getString(R.string.storageNamePublic, formatArgs);
            } else {
                // Private storage label.
                int privateStorageIndex = ((BaseStrategy) sm.strategy).privatePaths.indexOf(storagePath);
                // A path found in neither the emulated nor the private list is labelled with its
                // containing root from extraPaths, which is also cached on the strategy at first
                // use.
                if (privateStorageIndex != -1) {
                    Object[] formatArgs = new Object[] {privateStorageIndex + 1};
                    storageName = MediaUtils.application.getResources().getString(R.string.storageNamePrivate, formatArgs);
                } else {
                    // Other storages labels.
                    BaseStrategy baseStrategy = (BaseStrategy) sm.strategy;
                    if (baseStrategy.extraPaths == null) {
                        baseStrategy.extraPaths = baseStrategy.volumes.getStoragePaths();
                    }
                    storageName = baseStrategy.findContainingRoot(storagePath, baseStrategy.extraPaths);
                }
            }

            TextView storageNameText = view.findViewById(R.id.storageNameText);
            storageNameText.setText(storageName);

            // Info icon listeners are set only in private mode; isAppStorage picks the private or
            // the public explanation.
            if (usePrivateStorages) {
                boolean appStorage = ((BaseStrategy) StorageManager.getInstance().strategy).isAppStorage(storagePath);
                View storageInfoIcon = view.findViewById(R.id.storageInfoIcon);
                storageInfoIcon.setOnClickListener(appStorage
                        ? PrivateStorageInfoListener.INSTANCE
                        : PublicStorageInfoListener.INSTANCE);
            }

            views.add(view);
        }

        // Runs for every slot, so a slot past the list end is hidden even if it was visible
        // before.
        view.setVisibility(index < items.size()
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Reads the SelectionModel shared with the item listener, so it sees the item clicked last.
     */
    public static class ConfirmStorageClickListener implements DialogInterface.OnClickListener {

        public Activity activity;
        public MediaScanner storageManager;
        public StorageSelectionCallback listener;
        public SelectionModel selection;

        public ConfirmStorageClickListener(Activity activity,
                                           MediaScanner storageManager,
                                           StorageSelectionCallback listener,
                                           SelectionModel selection) {

            this.activity = activity;
            this.storageManager = storageManager;
            this.listener = listener;
            this.selection = selection;
        }

        /**
         * Stores the chosen path before the move task starts, then runs the task on
         * ExecutorPools.asyncTaskExecutor.
         */
        public final void saveSelection() {
            listener.setSelectedPath(selection.storages.get(selection.selectedIndex));
            new StorageSelectionDialog.SaveStorageTask(activity, listener, storageManager).executeOnExecutor(ExecutorPools.asyncTaskExecutor);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming the storage in use does nothing. This also avoids indexing an empty list,
            // since both indexes are then 0.
            if (selection.selectedIndex == selection.initialIndex) {
                return;
            }
            StorageManager manager = StorageManager.getInstance();
            String selectedPath = selection.storages.get(selection.selectedIndex);
            // Permission is needed only for paths the strategy accepts, and only while
            // WRITE_EXTERNAL_STORAGE is not granted (PERMISSION_GRANTED is 0).
            boolean permissionNeeded = manager.strategy.accept(selectedPath)
                    && ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0;
            if (permissionNeeded) {
                PermissionDialogClickListener permissionListener = new PermissionDialogClickListener(this);
                // The save is deferred: this dialog's positive button passes a PermissionAction to
                // the callback, and that action's runMainAction performs the save.
                MediaUtils.createDialogWithButtons(activity,
                        -1,
                        R.string.storagePermissionNeededDialogTitle,
                        R.string.storagePermissionNeededDialogSummary,
                        R.string.storagePermissionNeededDialogPositiveButton,
                        R.string.storagePermissionNeededDialogNegativeButton,
                        permissionListener).show();
            } else {
                saveSelection();
            }
        }

        /**
         * An inner class, so runMainAction can call saveSelection on the confirm listener that
         * created it.
         */
        public class PermissionAction implements Action {
            public void runMainAction() {
                saveSelection();
            }
        }
    }
}

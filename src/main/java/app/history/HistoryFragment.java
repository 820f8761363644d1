/*
 * Shows the download history in a RecyclerView. A Room LiveData over the history table feeds
 * HistoryObserver, which runs a background task that attaches each item's media and then hands the
 * list to HistoryAdapter. The options menu drives search, sort order, a delete-sweep selection
 * mode, select-all, deletion and opening Instagram, and the floating button opens the add-download
 * dialog. Receivers for finished downloads and media updates are registered in onActivityCreated
 * and released in onDestroy. onStart and onStop start and stop the DownloadTracker polling on its
 * own background looper thread.
 */
package app.history;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomSQLiteQuery;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import app.common.AppHelpers;
import app.media.util.MediaUtils;
import app.dialog.DialogShowListener;
import app.db.DbOperationQueue;
import app.gallery.ui.DownloadTracker;
import app.gallery.ui.HistoryAdapter;
import app.history.db.HistoryDao;
import app.history.db.HistoryDaoImpl;
import app.history.db.HistoryLiveData;
import app.history.sort.HistorySortPrefs;
import app.keyboard.KeyboardManager;
import app.keyboard.ShowKeyboardTask;
import app.log.Logger;
import app.media.model.InstagramItem;
import app.media.task.DeleteItemsTask;
import app.prefs.PreferenceStore;
import app.ui.input.ErrorClearingWatcher;
import app.ui.list.MarginItemDecoration;
import app.ui.search.SearchOverlay;
import app.ui.search.ToolbarViews;
import app.ui.storage.DismissAwareAlertBuilder;
import app.ui.storage.NoOpClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.db.AppDatabase;

public class HistoryFragment extends Fragment {
  /**
   * Set in onCreateView; the later callbacks here read it without a null check.
   */
  public HistoryAdapter adapter;
  public FloatingActionButton addButton;
  // reused when calling startAnimation
  public Animation fabAnimation;
  
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
    // Inflated with attachToRoot false, since the fragment manager adds the returned view to the
    // container itself.
    View baseView = inflater.inflate(R.layout.history_view, container, false);
    addButton = baseView.findViewById(R.id.addDownloadButton);
    addButton.setOnClickListener(new OpenAddDialogListener());
    fabAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fab_from_bottom_appear);
  
    View coordinatorLayout = baseView.findViewById(R.id.historyCoordinatorLayout);
    RecyclerView listView = coordinatorLayout.findViewById(R.id.historyListView);
    listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    listView.addItemDecoration(new MarginItemDecoration(getActivity(),
                                        R.dimen.historyItemOuterVerticalMargin,
                                        R.dimen.historyItemOuterHorizontalMargin));
    adapter = new HistoryAdapter(getActivity(), coordinatorLayout);
    listView.setAdapter(adapter);
  
    return baseView;
  }
  
  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // listen for finished downloads and media updates
    HistoryAdapter adapter = this.adapter;
    DownloadTracker downloadManager = adapter.downloadManager;
    // The download-complete receiver is registered on the tracker's activity as a system
    // broadcast, while the two media receivers go through LocalBroadcastManager; onDestroy
    // unregisters all three the same way.
    downloadManager.activity.registerReceiver(downloadManager.receiver,
                                             new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    LocalBroadcastManager.getInstance(adapter.activity).registerReceiver(adapter.mediaUpdateAllReceiver, new IntentFilter("ACTION_UPDATE_ALL_MEDIA_DATA"));
    LocalBroadcastManager.getInstance(adapter.activity).registerReceiver(adapter.mediaUpdateReceiver, new IntentFilter("ACTION_UPDATE_MEDIA_DATA"));
  }
  
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // fetch the view model from the fragment's store, creating it on first use
    HistoryViewModel viewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
    // The fragment is the lifecycle owner, so HistoryObserver only gets values while the fragment
    // is at least started, after onCreateView has set adapter, and it is removed on destroy.
    viewModel.items.observe(this, new HistoryObserver());
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Stays true for every case that breaks out of the switch; the delete and default cases
    // instead return the superclass result.
    boolean handled = true;
    
    HistoryAdapter adapter = this.adapter;
    switch (item.getItemId()) {
      case R.id.search: {
        SearchOverlay mediaAdapter = adapter.getMediaAdapter();
        ToolbarViews toolbarViews = mediaAdapter.toolbarViews;
        View searchOverlay = mediaAdapter.overlayView;
        // only call addView if we haven't already
        if (toolbarViews.activeOverlay != searchOverlay) {
          toolbarViews.overlayContainer.removeAllViews();
          toolbarViews.activeOverlay = null;
          toolbarViews.overlayContainer.addView(searchOverlay);
          toolbarViews.activeOverlay = searchOverlay;
        }
        mediaAdapter.toolbarViews.overlayContainer.setVisibility(View.VISIBLE);
        mediaAdapter.toolbarViews.toolbar.setVisibility(View.GONE);
        EditText searchField = mediaAdapter.getSearchField();
        searchField.requestFocus();
        // show the keyboard after a short delay
        KeyboardManager keyboardManager = new KeyboardManager(MediaUtils.application);
        new Handler(MediaUtils.getOrCreateLooper()).postDelayed(new ShowKeyboardTask(
            keyboardManager, searchField), 100L);
        break;
      }
  
      case R.id.sortByDate: {
        HistorySortPrefs.SortOrder sortOrder = HistorySortPrefs.SortOrder.DATE_NEWEST_TO_OLDEST;
        // Nothing happens when the chosen order is already stored; for example, choosing date
        // twice writes and sorts only once.
        if (HistorySortPrefs.getSortOrder() != sortOrder) {
          // save in prefs for subsequent runs
          PreferenceStore preferences = HistorySortPrefs.prefs;
          SharedPreferences.Editor editor = preferences.preferences.edit();
          editor.putString("historySortOrder", sortOrder.name());
          // apply updates the in-memory preferences at once and writes to disk in the background,
          // so the comparator fetched next is taken after the new order is stored.
          editor.apply();
          
          Comparator<InstagramItem> itemComparator = adapter.getSortComparator();
          // The full and the filtered lists are both sorted in place with the same comparator, so
          // they keep one order.
          Collections.sort(adapter.allItems, itemComparator);
          
          Collections.sort(adapter.filteredItems, itemComparator);
          adapter.clearAll();
        }
        break;
      }
      case R.id.sortByName: {
        HistorySortPrefs.SortOrder sortOrder = HistorySortPrefs.SortOrder.TITLE_LEXICOGRAPHICAL;
        // Same steps as the date case, with TITLE_LEXICOGRAPHICAL as the stored name.
        if (HistorySortPrefs.getSortOrder() != sortOrder) {
          // save in prefs for subsequent runs
          PreferenceStore preferences = HistorySortPrefs.prefs;
          SharedPreferences.Editor editor = preferences.preferences.edit();
          editor.putString("historySortOrder", sortOrder.name());
          editor.apply();
          Comparator<InstagramItem> itemComparator = adapter.getSortComparator();
          
          Collections.sort(adapter.allItems, itemComparator);
          Collections.sort(adapter.filteredItems, itemComparator);
          adapter.clearAll();
        }
        break;
      }
  
      case R.id.deleteSweepStart:
        // onCreateOptionsMenu picks the delete-sweep menu from this mode, so the mode is set
        // before the menu is invalidated. Bound rows are refreshed here because they were drawn in
        // the old mode.
        adapter.displayMode = HistoryAdapter.DisplayMode.DELETE_SWEEP;
        for (HistoryAdapter.ItemHolder holder : adapter.boundHolders) {
          adapter.updateCheckBox(holder);
        }
        // rebuild the toolbar menu for the new mode
        adapter.activity.invalidateOptionsMenu();
        break;
      case R.id.deleteSweepEnd:
        adapter.resetSelection();
        break;
  
      case R.id.selectAll:
        // user clicked while everything is selected - let's unselect all
        if (adapter.selectedItems.size() == adapter.allItems.size()) {
          adapter.selectedItems.clear();
        }
        else {
          // select every item
          for (InstagramItem historyItem : adapter.allItems) {
            adapter.selectedItems.put(historyItem.id, historyItem);
          }
        }
  
        // update the checkboxes of the bound rows
        for (HistoryAdapter.ItemHolder holder : adapter.boundHolders) {
          // Only bound rows are updated. Each checkbox shows checked when anything is selected, so
          // after select-all every bound row is checked and after clearing every one is unchecked.
          holder.checkBox.setChecked(adapter.selectedItems.size() > 0);
        }
        break;
      case R.id.deleteSelected:
        // An empty selection only shows a toast; nothing is deleted.
        if (adapter.selectedItems.isEmpty()) {
          Toast.makeText(adapter.activity, R.string.historyViewNoItemsSelected, Toast.LENGTH_SHORT).show();
        }
        else {
          // copy the selection before it is cleared
          List<InstagramItem> deletedItems = new ArrayList<>(adapter.selectedItems.values());
          
          // update db
          DbOperationQueue.getInstance().enqueue(new DeleteItemsTask(deletedItems));
          
          adapter.deleteItems(deletedItems);
  
          // this is a new list, so set it onto the adapter
          List<InstagramItem> newItems = new ArrayList<>();
  
          // keep only the items that were not selected
          for (InstagramItem historyItem : adapter.allItems) {
            if (!adapter.selectedItems.containsKey(historyItem.id)) {
              newItems.add(historyItem);
            }
          }
  
          adapter.selectedItems.clear();
          adapter.setItems(newItems);
  
          adapter.resetSelection();
        }
        return super.onOptionsItemSelected(item);
      case R.id.openInstagram: {
        Activity activity = adapter.activity;
        // launchApp's result decides the fallback: the main Instagram package is tried first, then
        // IGTV, and a toast appears only when neither launches.
        boolean installed = AppHelpers.launchApp(activity, "com.instagram.android");
        if(!installed) {
          installed = AppHelpers.launchApp(activity, "com.instagram.igtv");
          if(!installed) {
            Toast.makeText(activity, R.string.instagramAppNotFound, Toast.LENGTH_SHORT).show();
          }
        }
        break;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
    
    return handled;
  }
  
  /**
   * Inflates the menu for the current display mode and tints its icons.
   */
  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (adapter.displayMode == HistoryAdapter.DisplayMode.DELETE_SWEEP) {
      inflater.inflate(R.menu.history_view_toolbar_menu_delete_sweep, menu);
    }
    else {
      inflater.inflate(R.menu.history_view_toolbar_menu, menu);
    }
    
    // The tint colour is resolved once and applied to every icon of the inflated menu.
    int whiteButtonColorTint = ContextCompat.getColor(getActivity(), R.color.whiteButtonColorTint);

    for(int i = 0; i < menu.size(); i++) {
      MenuItem menuItem = menu.getItem(i);
      Drawable drawableToTint = menuItem.getIcon();
      if(drawableToTint != null) {
        // wrap and mutate give this icon its own state, so tinting does not change other users of
        // the same drawable resource. SRC_IN keeps the icon's shape and replaces its colours with
        // the tint.
        drawableToTint = DrawableCompat.wrap(drawableToTint);
        drawableToTint.mutate();
        DrawableCompat.setTint(drawableToTint, whiteButtonColorTint);
        DrawableCompat.setTintMode(drawableToTint, PorterDuff.Mode.SRC_IN);
        menuItem.setIcon(drawableToTint);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  
    HistoryAdapter adapter = this.adapter;
    DownloadTracker downloadManager = adapter.downloadManager;
    // Each unregister matches a registration in onActivityCreated; Context.unregisterReceiver
    // throws for a receiver that is not registered, so the two must stay paired.
    downloadManager.activity.unregisterReceiver(downloadManager.receiver);
    LocalBroadcastManager.getInstance(adapter.activity).unregisterReceiver(adapter.mediaUpdateAllReceiver);
    LocalBroadcastManager.getInstance(adapter.activity).unregisterReceiver(adapter.mediaUpdateReceiver);
    for (HistoryAdapter.AdHolder holder : adapter.adHolders) {
      holder.adHelper.destroy();
    }
  }
  
  /**
   * Starts polling the download status on a background looper while the fragment is visible.
   */
  @Override
  public void onStart() {
    super.onStart();
    
    // animate the add button in each time the screen is shown
    addButton.startAnimation(fabAnimation);
    
    DownloadTracker downloadManager = adapter.downloadManager;
    
    // The running flag keeps one polling thread at a time. A start, stop, start sequence creates a
    // new thread, since onStop quits the old looper and clears the flag.
    if(!downloadManager.running) {
      Logger.info(DownloadTracker.TAG, "Starting " + DownloadTracker.TAG);
  
      // THREAD_PRIORITY_BACKGROUND keeps the polling below UI work; the handler bound to this
      // thread's looper runs pollTask off the main thread.
      HandlerThread thread = new HandlerThread("HistoryDownloadStatusCheckLooperThread",
                                               Process.THREAD_PRIORITY_BACKGROUND);
      thread.start();
      downloadManager.handler = new Handler(thread.getLooper());
      downloadManager.handler.post(downloadManager.pollTask);
  
      downloadManager.running = true;
    }
  }
  
  @Override
  public void onStop() {
    super.onStop();
    
    DownloadTracker downloadManager = adapter.downloadManager;
    
    if(downloadManager.running) {
      Logger.info(DownloadTracker.TAG, "Stopping " + DownloadTracker.TAG);
      
      // Callbacks are removed before the looper quits. Quit drops any messages still queued, and
      // the handler can't be used afterwards, so onStart builds a new one.
      downloadManager.handler.removeCallbacks(downloadManager.pollTask);
      downloadManager.handler.getLooper().quit();
      downloadManager.running = false;
    }
  }
  
  /**
   * Holds the history LiveData. As a ViewModel it outlives configuration changes, so the query and
   * its LiveData are built once per fragment scope rather than on each rotation.
   */
  public static class HistoryViewModel extends ViewModel {
    public LiveData<List<InstagramItem>> items;
    
    public HistoryViewModel() {
      // The cast reaches impl.db, whose query executor runs the query; the query takes 0 bind
      // arguments and selects every history row.
      HistoryDaoImpl impl = (HistoryDaoImpl) AppDatabase.getInstance().getHistoryDao();
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM history", 0);
      items = new HistoryLiveData(impl, impl.db.getQueryExecutor(), query).getLiveData();
    }
  }
  
  /**
   * When the list of items change in the db, we also update the list adapter results.
   */
  public class HistoryObserver implements Observer<List<InstagramItem>> {
    /**
     * The rows come without their media, so the task attaches it off the main thread and then
     * hands the rows to setItems, which sorts them and applies the current search.
     */
    @Override public void onChanged(List<InstagramItem> items) {
      // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks rather than waiting in
      // the serial queue; each change starts a new task.
      new DeleteHistoryTask(HistoryFragment.this.adapter, items).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }
  
  /**
   * Opens dialog for adding new download to history.
   */
  public class OpenAddDialogListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      // inflate alert dialog
      Activity activity = getActivity();
      DismissAwareAlertBuilder builder = new DismissAwareAlertBuilder(activity);
  
      LayoutInflater inflater = LayoutInflater.from(activity);
      // Inflated with a null parent because the dialog hosts the view once it is passed to
      // setView.
      View root = inflater.inflate(R.layout.history_dialog_add_download, null);
  
      TextInputLayout inputLayout = root.findViewById(R.id.urlInputLayout);
      EditText etUrl = inputLayout.findViewById(R.id.url);
      etUrl.addTextChangedListener(new ErrorClearingWatcher(inputLayout));

      MediaUtils.setDialogTitle(builder,
                                activity.getString(R.string.historyAddDownloadDialogTitle),
                                -1);
      builder.animateOnDismiss = true;
      builder.setView(root);
  
      // positive button will be overriden after creating the dialog
      builder.setPositiveButton(R.string.historyAddDownloadDialogPositiveButton,
                                new NoOpClickListener());
      builder.setNegativeButton(R.string.historyAddDownloadDialogNegativeButton, new NoOpClickListener());
  
      AlertDialog dialog = builder.create();
      // The show listener is set before show() so that it fires on this show and swaps the
      // positive button's handling for AddDownloadClickListener.
      dialog.setOnShowListener(new DialogShowListener(dialog, activity, etUrl, inputLayout));
      dialog.show();
    }
  }
  
  /**
   * Attaches media to a list of history rows off the main thread, then passes the rows to the
   * adapter's setItems on the main thread.
   */
  public static class DeleteHistoryTask extends AsyncTask<Void, Void, Void> {
    /**
     * A weak reference, so a pending task doesn't keep the adapter alive; once the reference is
     * cleared, both steps are skipped.
     */
    public WeakReference<HistoryAdapter> adapterRef;
    public List<InstagramItem> items;
    
    public DeleteHistoryTask(HistoryAdapter adapter, List<InstagramItem> items) {
      this.adapterRef = new WeakReference<>(adapter);
      this.items = items;
    }
    
    @Override protected Void doInBackground(Void... voids) {
      if (adapterRef.get() != null) {
        HistoryDao historyDao = AppDatabase.getInstance().getHistoryDao();
        historyDao.attachMedia(items);
      }
      return null;
    }
  
    @Override protected void onPostExecute(Void result) {
      // The reference is checked again because the adapter can be collected between the background
      // step and this one.
      if (adapterRef.get() != null) {
        adapterRef.get().setItems(items);
      }
    }
  }
}

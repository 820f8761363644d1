/*
 * Adapter for a RecyclerView list of download history entries, with ad rows mixed in at intervals
 * by an IntervalAdMixedList that wraps a list source built on this adapter. setItems sorts a new
 * list, re-applies the current search query and redraws everything. Every holder bound to an entry
 * goes into boundHolders, so download events from the DownloadTracker (through MediaCallbacks) and
 * the two broadcast receivers can find the row for an item id and update it in place. Row buttons
 * read their entry from view tags. Deletes go through an undo snackbar or straight to a background
 * file delete, and a selection mode swaps each row's more-actions button for a checkbox.
 */
package app.gallery.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.common.AppHelpers;
import app.ads.banners.HistoryBannerAds;
import app.ads.chain.AdUnit;
import app.ads.list.AdMixedList;
import app.ads.list.IntervalAdMixedList;
import app.db.DbOperationQueue;
import app.download.DownloadErrorMessages;
import app.download.model.DownloadStatus;
import app.download.open.DownloadOpenChecker;
import app.history.sort.HistorySortPrefs;
import app.intent.ActivityLauncher;
import app.media.model.InstagramItem;
import app.media.model.MediaData;
import app.media.task.DeleteItemsTask;
import app.media.util.MediaUtils;
import app.menu.ActionMenuBase;
import app.search.SearchBarProvider;
import app.storage.StoragePaths;
import app.ui.search.SearchOverlay;
import app.ui.search.ToolbarViews;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.activity.GalleryActivity;
import valnonix.apps.instavd.db.AppDatabase;
import valnonix.apps.instavd.service.AppService;

/**
 * Two view types are used: 0 for a history entry with an ItemHolder, and 1 for an ad slot with an
 * AdHolder. The itemSource decides which type each position has.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the Glide context, for dimension resources and for invalidateOptionsMenu.
     * getMediaAdapter also casts it to SearchBarProvider.
     */
    public Activity activity;
    /**
     * The view the undo snackbar is attached to.
     */
    public View rootView;

    /**
     * All position-based calls (count, view type, item at position) go through this list, so
     * positions here include ad slots and are not indexes into allItems.
     */
    public AdMixedList itemSource;
    /**
     * Shared by deleteItems and the snackbar listeners. Removed items build up across repeated
     * deletes while the single snackbar instance exists.
     */
    public UndoState undoState = new UndoState();

    /**
     * Created lazily by getMediaAdapter. Use that method rather than this field, which stays null
     * until then.
     */
    public SearchOverlay mediaAdapter;

    /**
     * Responds only to ACTION_UPDATE_ALL_MEDIA_DATA, by reloading every entry from the database.
     */
    public BroadcastReceiver mediaUpdateAllReceiver = new MediaUpdateAllReceiver();
    /**
     * Responds only to ACTION_UPDATE_MEDIA_DATA, by replacing one entry's media list.
     */
    public BroadcastReceiver mediaUpdateReceiver = new MediaUpdateReceiver();

    /**
     * The full sorted list last passed to setItems. findItemById searches this list, not the
     * filtered one.
     */
    public List<InstagramItem> allItems = new ArrayList();
    /**
     * The current search result. setItems and MediaAdapterCallbacks copy it from searchFilter
     * after each filter run.
     */
    public List<InstagramItem> filteredItems = new ArrayList();

    /**
     * Keyed by item id, so checking the same entry twice keeps one record. It is filled by
     * SelectionListener and emptied by resetSelection.
     */
    public Map<String, InstagramItem> selectedItems = new HashMap();

    /**
     * Holders currently showing an entry. onBindViewHolder adds to it, onViewRecycled removes from
     * it and clearAll empties it. Every by-id row lookup scans this set.
     */
    public Set<ItemHolder> boundHolders = new HashSet<ItemHolder>(8);
    /**
     * Ad holders are only added in onBindViewHolder and dropped in clearAll.
     */
    public Set<AdHolder> adHolders = new HashSet<AdHolder>(4);

    /**
     * updateCheckBox switches on this value's ordinal.
     */
    public DisplayMode displayMode = DisplayMode.NORMAL_DISPLAY;
    /**
     * Keeps its own copies of the full list, the last result and the last query, so that typing
     * more characters can filter incrementally.
     */
    public SearchFilter searchFilter = new SearchFilter();
    /**
     * Built with MediaCallbacks, so its events update rows. RestartClickListener also synchronizes
     * on this object.
     */
    public DownloadTracker downloadManager;

    public HistoryAdapter(Activity activity, View rootView) {
        DownloadListSource listSource = new DownloadListSource(this);
        Context appContext = MediaUtils.application;
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        Resources resources = appContext.getResources();
        // large screens place ads further apart
        int adInterval = resources.getBoolean(R.bool.isScreen600dp)
                || resources.getBoolean(R.bool.isScreen720dp) ? 5 : 4;
        // The fixed 2, the screen-dependent interval and the list source are handed to the
        // ad-mixing list, which answers every position query from then on.
        this.itemSource = new IntervalAdMixedList(2, adInterval, listSource);
        this.activity = activity;
        this.rootView = rootView;
        // The tracker gets a MediaCallbacks instance, which turns its download events into row
        // updates.
        this.downloadManager = new DownloadTracker(activity, new MediaCallbacks());
    }

    public void setItems(List<InstagramItem> list) {
        // Sorts the caller's list in place with the comparator for the current sort preference.
        // Sorting happens before the equality check, so a list with the same entries in a
        // different order still counts as unchanged.
        Collections.sort(list, this.getSortComparator());

        // List.equals compares element by element. An identical sorted list skips refiltering and
        // the full redraw.
        if (list.equals(this.allItems)) {
            return;
        }

        // re-apply the current search query to the new list
        SearchFilter filter = this.searchFilter;
        // The query is kept, and the filter's query is reset to empty so that filterItems really
        // recomputes. For example, with saved query "cat", filterItems("cat") sees "cat" differ
        // from "", and "cat".startsWith("") is true. It then scans filteredItems, which is now the
        // new list, and keeps titles containing "cat". An empty saved query instead resets the
        // result to the whole list.
        String query = filter.query;
        filter.allItems = list;
        filter.filteredItems = list;
        filter.query = "";
        filter.filterItems(query);
        // Both adapter lists are replaced only after filtering, so filteredItems always comes from
        // the new list.
        this.allItems = list;
        this.filteredItems = searchFilter.filteredItems;

        // Holder tracking is dropped, because notifyDataSetChanged rebinds every visible row, and
        // each rebind adds its holder back.
        this.clearAll();
    }

    /**
     * Scans allItems in order and returns the first entry whose id equals s, or null once the
     * iterator runs out. The loop exits either by the hasNext break or when the ids match.
     */
    public static InstagramItem findItemById(HistoryAdapter adapter, String s) {
        Iterator iterator = adapter.allItems.iterator();
        InstagramItem item;
        do {
            if (!iterator.hasNext()) {
                item = null;
                break;
            } else {
                item = (InstagramItem) iterator.next();
            }
        } while (!item.id.equals(s));
        return item;
    }

    /**
     * Same scan over boundHolders, matching the id of the item each holder last bound. It returns
     * null when the row for that id is not currently bound. Because HashSet iteration order is
     * unspecified, which holder comes back is not fixed if two bound holders carry the same id.
     */
    public static ItemHolder findHolderByItemId(HistoryAdapter adapter, String s) {
        Iterator iterator = adapter.boundHolders.iterator();
        ItemHolder itemHolder;
        do {
            if (!iterator.hasNext()) {
                itemHolder = null;
                break;
            } else {
                itemHolder = (ItemHolder) iterator.next();
            }
        } while (!itemHolder.item.id.equals(s));
        return itemHolder;
    }

    /**
     * One snackbar instance is created on the first undoable delete and then shown again for later
     * deletes. Each delete adds its entries to removedItems.
     */
    public class UndoState {
        public Snackbar snackbar;
        public List<InstagramItem> removedItems = new ArrayList(4);

        public UndoState() {
        }
    }

    @Override
    public int getItemCount() {
        return this.itemSource.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Ad slots map to type 1 and everything else to 0. onCreateViewHolder and onBindViewHolder
        // branch on the same two values.
        boolean isAd = this.itemSource.isAdPosition(position);
        int viewType = 0;
        if (isAd) {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == 0) {
            // The cast holds because type 0 positions return entries, not ads.
            InstagramItem item = (InstagramItem) this.itemSource.getItem(position);
            ItemHolder holder = (ItemHolder) viewHolder;
            holder.item = item;

            holder.titleView.setText(item.getTitle());

            // Every clickable child gets the entry as its tag. The listeners, several of them
            // static, read the entry from the tag at click time, so a rebound row always acts on
            // its current entry.
            holder.contentView.setTag(item);
            holder.restartButton.setTag(item);
            holder.repostButton.setTag(item);
            holder.deleteButton.setTag(item);
            holder.moreButton.setTag(item);
            holder.checkBox.setTag(item);

            // The tag on the checkbox is set before this call, so the SelectionListener that
            // setChecked may fire records the change against this entry and not the row's previous
            // one. The state set here matches selectedItems, so the listener leaves the map
            // unchanged.
            holder.checkBox.setChecked(
                    this.selectedItems.containsKey(holder.item.id));
            // In NORMAL_DISPLAY this also unchecks the box, which through the listener removes the
            // id from selectedItems.
            this.updateCheckBox(holder);

            DownloadStatus status = holder.item.getStatus();

            // Paused or failed entries get the error text and a restart button from bindStatus.
            if (status.isPausedOrFailed()) {
                this.bindStatus(holder, status);
            } else {
                // Rows that are neither paused nor failed offer repost instead of restart.
                holder.errorView.setVisibility(View.GONE);
                holder.restartButton.setVisibility(View.GONE);
                holder.repostButton.setVisibility(View.VISIBLE);
            }

            // Progress and thumbnail depend only on holder.item, which was assigned above.
            this.bindProgress(holder);
            this.bindThumbnail(holder);

            // A set, so binding the same holder again does not create duplicates.
            this.boundHolders.add(holder);
        } else {
            // Ad holders are kept only for clearAll, and their ads are already loaded in the
            // constructor.
            this.adHolders.add((AdHolder) viewHolder);
        }

    }

    /**
     * A recycled holder leaves the tracked set, so lookups find only the row that shows the item.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Removing an AdHolder here leaves boundHolders unchanged, since only ItemHolders are
        // added to it.
        this.boundHolders.remove(viewHolder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than 0 inflates the ad layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.history_list_item, viewGroup, false);
            return new ItemHolder(view);
        }

        ViewGroup adView = (ViewGroup) LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.history_list_item_ad, viewGroup, false);
        // Creating an AdHolder starts its ad load right away, once per created holder and not once
        // per bind.
        return new AdHolder(adView);
    }

    /**
     * Called after the item list or the filter changes. Between this clear and the rebinds, by-id
     * lookups find no rows, so download updates simply skip the visual change.
     */
    public final void clearAll() {
        this.boundHolders.clear();
        this.adHolders.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Leaves selection mode. updateCheckBox hides and unchecks each visible checkbox, and the menu
     * is invalidated so the activity rebuilds it for normal mode.
     */
    public final void resetSelection() {
        selectedItems.clear();
        this.displayMode = DisplayMode.NORMAL_DISPLAY;

        for (ItemHolder itemHolder : this.boundHolders) {
            this.updateCheckBox(itemHolder);
        }

        activity.invalidateOptionsMenu();
    }

    /**
     * Creates the search overlay on first use. The activity must implement SearchBarProvider, or
     * the cast throws ClassCastException. Typed terms reach MediaAdapterCallbacks.filter.
     */
    public final SearchOverlay getMediaAdapter() {
        if (mediaAdapter == null) {
            ToolbarViews toolbar = ((SearchBarProvider) activity).getSearchBar();
            mediaAdapter = new SearchOverlay(toolbar,
                    LayoutInflater.from(activity), new MediaAdapterCallbacks());
        }
        return mediaAdapter;
    }

    /**
     * DATE_NEWEST_TO_OLDEST picks DateComparator. TITLE_LEXICOGRAPHICAL and every other value,
     * null included, fall back to TitleComparator.
     */
    public final Comparator<InstagramItem> getSortComparator() {
        HistorySortPrefs.SortOrder sort = HistorySortPrefs.getSortOrder();
        if (sort == HistorySortPrefs.SortOrder.DATE_NEWEST_TO_OLDEST) {
            return new DateComparator();
        } else if (sort == HistorySortPrefs.SortOrder.TITLE_LEXICOGRAPHICAL) {
            return new TitleComparator();
        }
        return new TitleComparator();
    }

    public final void bindThumbnail(ItemHolder holder) {
        RequestBuilder<Drawable> request;

        // The local image file is loaded only when the first media's imageState equals 8. Any
        // other state shows the placeholder.
        boolean shouldThumbnailImage = holder.item.getFirstMedia().imageState == 8;

        // display local file
        if (shouldThumbnailImage) {
            File imageFile = holder.item.getFirstMedia().getImageFile();
            // A real image is cropped to fill the slot.
            request = Glide.with(activity).load(imageFile).centerCrop();
        } else {
            // The placeholder is read from assets once and cached in a static field shared by all
            // rows.
            if (AppHelpers.imageFileDrawable == null) {
                AppHelpers.imageFileDrawable = AppHelpers.loadAssetDrawable("img_image_file.png");
            }
            // The placeholder is centred without cropping.
            request = Glide.with(activity).load(AppHelpers.imageFileDrawable).centerInside();
        }

        // The dimensions come back as floats and are truncated to whole pixels for the override
        // size.
        int imageHeight = (int) activity.getResources()
                .getDimension(R.dimen.historyItemImageHeight);
        int imageWidth = (int) activity.getResources()
                .getDimension(R.dimen.historyItemImageWidth);

        // The callback updates the play and multi-media overlay icons once the load either
        // succeeds or fails.
        ThumbnailCallback imageCallback = new ThumbnailCallback(holder);

        RequestBuilder<Drawable> sizedRequest = request.listener(imageCallback).override(imageWidth, imageHeight);
        // The broken-file image is also loaded from assets once, then used for every failed load.
        if (AppHelpers.brokenFileDrawable == null) {
            AppHelpers.brokenFileDrawable = AppHelpers.loadAssetDrawable("img_broken_file.png");
        }
        sizedRequest.error(AppHelpers.brokenFileDrawable).into(holder.thumbnail);
    }

    /**
     * Shows the error line and the restart button and hides repost, whatever the status code is.
     */
    public final void bindStatus(ItemHolder holder, DownloadStatus status) {
        holder.errorView.setVisibility(View.VISIBLE);
        holder.restartButton.setVisibility(View.VISIBLE);
        holder.repostButton.setVisibility(View.GONE);

        // Only statusCode 16 is treated as failed and only 4 as paused. Any other code leaves the
        // message empty.
        boolean isFailedState = status.statusCode == 16;
        boolean isPausedState = status.statusCode == 4;

        String message = "";
        if (isPausedState) {
            // Paused reason codes 1 to 4 each have a message. Any other reason gives an empty
            // message.
            switch (status.reasonCode) {
                case 1:
                    message = DownloadErrorMessages.pausedWaitingToRetry;
                    break;
                case 2:
                    message = DownloadErrorMessages.pausedWaitingForNetwork;
                    break;
                case 3:
                    message = DownloadErrorMessages.pausedWaitingForWifi;
                    break;
                case 4:
                    message = DownloadErrorMessages.pausedUnknownReason;
                    break;
                default:
                    message = "";
                    break;
            }
        } else if (isFailedState) {
            // Failed reason codes 1000 to 1002 and 1004 to 1009 have fixed messages. Any other
            // code, such as 1003, is formatted into errorHttpResponse with the number itself.
            switch (status.reasonCode) {
                case 1000:
                    message = DownloadErrorMessages.errorUnknown;
                    break;
                case 1001:
                    message = DownloadErrorMessages.errorUnknownFileError;
                    break;
                case 1002:
                    message = DownloadErrorMessages.errorUnhandledHttpCode;
                    break;
                case 1004:
                    message = DownloadErrorMessages.errorHttpData;
                    break;
                case 1005:
                    message = DownloadErrorMessages.errorTooManyRedirects;
                    break;
                case 1006:
                    message = DownloadErrorMessages.errorInsufficientSpace;
                    break;
                case 1007:
                    message = DownloadErrorMessages.errorDeviceNotFound;
                    break;
                case 1008:
                    message = DownloadErrorMessages.errorCannotResume;
                    break;
                case 1009:
                    message = DownloadErrorMessages.errorFileAlreadyExists;
                    break;
                default:
                    message = String.format(DownloadErrorMessages.errorHttpResponse,
                            Integer.valueOf(status.reasonCode));
                    break;
            }
        }

        // An empty message clears the text. A failure message is wrapped in errorMessageFormat,
        // while a paused message is shown as is.
        holder.errorView.setText(message.isEmpty() ? "" :
                (isFailedState ?
                        String.format(DownloadErrorMessages.errorMessageFormat, message) : message));
    }

    /**
     * The preference key showDeleteUndo defaults to true, so the undo path is taken unless it was
     * turned off. Only the other branch deletes files immediately.
     */
    public final void deleteItems(List<InstagramItem> list) {
        if (StoragePaths.prefs.getBoolean("showDeleteUndo", true)) {
            UndoState state = this.undoState;
            // A second delete while the snackbar exists adds to the same pending list rather than
            // replacing it.
            state.removedItems.addAll(list);
            if (state.snackbar == null) {
                (state.snackbar = Snackbar.make(this.rootView, this.rootView
                                .getResources()
                                .getText(R.string.historyViewSnackBarDeletedMsg), 0))
                        .setAction(R.string.undoButton, new ClearListClickListener(state));
                state.snackbar.addCallback(new UndoSnackbarCallback(state));
            }

            state.snackbar.show();
        } else {
            // Without undo, the files are removed at once on a separate thread so the UI thread
            // does not wait on file I/O.
            new DeleteThread(list).start();
        }
    }

    public final void updateCheckBox(ItemHolder holder) {
        // Ordinal 0 is NORMAL_DISPLAY and 1 is DELETE_SWEEP, so reordering the enum constants
        // would swap these branches.
        switch (this.displayMode.ordinal()) {
            case 0:
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                // Unchecking here fires SelectionListener, which keeps selectedItems in step with
                // the hidden checkbox.
                holder.checkBox.setChecked(false);
                break;
            case 1:
                holder.moreButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void bindProgress(ItemHolder viewHolder) {
        Pair<Long, Long> progress;
        // Single-media entries get a fixed 0 of 100. setProgress hides the ring for them anyway,
        // because they are not multi-media.
        if (viewHolder.item.isMultiMedia()) {
            progress = viewHolder.item.getProgress();
        } else {
            progress = new Pair<Long, Long>(Long.valueOf(0L), Long.valueOf(100L));
        }

        this.setProgress(viewHolder, (Long) progress.first, (Long) progress.second);
    }

    public final void setProgress(ItemHolder holder, long done, long total) {
        // The ring is hidden when done has reached total, when every file is downloaded, or for
        // single-media entries.
        boolean hideProgress = done >= total
                || holder.item.isAllDownloaded() || !holder.item.isMultiMedia();
        holder.progressView.setVisibility(hideProgress ? View.GONE : View.VISIBLE);

        // A total of zero or less gives 0 and so avoids dividing by zero. For example, done 1 of
        // total 3 gives 33.333.
        float maxProgress = total > 0L ? ((float) (done * 100L) / (float) total) : 0.0f;
        // rounded to one decimal place
        float progressWithPrecision = !hideProgress
                ? (float) Math.round(maxProgress * (float) ((int) Math.pow(10.0, (double) 1))) / (float) ((int) Math.pow(10.0, (double) 1))
                : 0.0f;

        holder.progressView.setProgress(progressWithPrecision);
        holder.progressView.setMax(100);
    }

    public static abstract class BaseHolder extends RecyclerView.ViewHolder {
        public View contentView;

        public BaseHolder(View view) {
            super(view);
            this.contentView = view;
            // Before Lollipop the card corners are set to zero.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && view instanceof CardView) {
                ((CardView) view).setRadius(0.0f);
            }
        }
    }

    /**
     * Listeners are attached once per holder in the constructor and stay valid across rebinds,
     * because they read the entry from view tags or, for the menu, from the anchor's tag.
     */
    public class ItemHolder extends BaseHolder {
        public DonutProgress progressView;
        public TextView titleView;
        public TextView errorView;
        public TextView repostButton;
        public TextView restartButton;
        public TextView deleteButton;
        public ImageView moreButton;
        public ImageView thumbnail;
        public ImageView playIcon;
        public ImageView multiMediaIcon;
        public CheckBox checkBox;
        public InstagramItem item;

        public ItemHolder(View view) {
            super(view);

            this.contentView.setOnClickListener(new OpenGalleryClickListener());

            this.thumbnail = view.findViewById(R.id.historyItemImage);
            this.playIcon = view.findViewById(R.id.historyItemPlayImage);
            this.multiMediaIcon = view.findViewById(R.id.historyItemMultiMediaImage);
            this.progressView = view.findViewById(R.id.historyItemDownloadProgress);

            this.titleView = view.findViewById(R.id.historyItemText);
            this.errorView = view.findViewById(R.id.historyItemErrorMsg);

            this.restartButton = view.findViewById(R.id.historyItemReStartButton);
            this.restartButton.setOnClickListener(new RestartClickListener());

            this.repostButton = view.findViewById(R.id.historyItemRePostButton);
            this.repostButton.setOnClickListener(new RePostClickListener());

            this.deleteButton = view.findViewById(R.id.historyItemDeleteButton);
            this.deleteButton.setOnClickListener(new DeleteClickListener());

            this.moreButton = view.findViewById(R.id.historyItemMoreActionsButton);
            // The sheet is anchored on the more button and reads its entry from that button's tag
            // each time it is used.
            this.moreButton.setOnClickListener(new MoreActionsSheet(this.moreButton));

            this.checkBox = view.findViewById(R.id.historyItemCheckBox);
            // The listener is attached once in the constructor, so every later setChecked call,
            // including those in onBindViewHolder, goes through it.
            this.checkBox.setOnCheckedChangeListener(new SelectionListener());
        }
    }

    public static class AdHolder extends BaseHolder {
        public AdUnit adHelper;

        /**
         * The ad starts loading as soon as the holder is created. A recycled ad holder keeps its
         * ad instead of reloading on rebind.
         */
        public AdHolder(ViewGroup viewGroup) {
            super(viewGroup);
            this.adHelper = new HistoryBannerAds((ViewGroup) this.contentView);
            this.adHelper.load();
        }
    }

    /**
     * updateCheckBox depends on this declaration order through ordinal().
     */
    public enum DisplayMode {
        NORMAL_DISPLAY,
        DELETE_SWEEP;
    }

    public static class OpenGalleryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InstagramItem item = (InstagramItem) view.getTag();

            // The whole click does nothing unless DownloadOpenChecker accepts the entry.
            if (new DownloadOpenChecker().canOpenEntry(item)) {
                // Exactly one media opens its file directly. Any other count opens GalleryActivity
                // with the whole entry passed as an extra.
                if (item.getMediaCount() == 1) {
                    ActivityLauncher.openFile(view.getContext(), item.getFirstMedia().getPrimaryFile());
                } else {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("HISTORY_ITEM_PARAM", item);
                    context.startActivity(intent);
                }
            }
        }
    }

    public class RestartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InstagramItem item = (InstagramItem) view.getTag();

            Context context = view.getContext();
            // The restart request goes to AppService with the entry's id and URL as extras.
            Intent intent = new Intent("ACTION_RESTART_DOWNLOAD", null, context, AppService.class);
            intent.putExtra("HISTORY_ITEM_ID_PARAM", item.id);
            intent.putExtra("HISTORY_ITEM_URL_PARAM", item.url);

            // From Android O on, a foreground service start is used for this request.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }

            DownloadTracker tracker = HistoryAdapter.this.downloadManager;
            String itemId = item.id;
            // The item is removed from itemsByKey while holding the tracker's own monitor. The map
            // is null until the tracker's first poll.
            synchronized (tracker) {
                if (tracker.itemsByKey != null) {
                    tracker.itemsByKey.remove(itemId);
                }
            }

            // The row is switched back to the repost state right away rather than waiting for a
            // tracker event. If the row is not bound, nothing on screen changes.
            ItemHolder holder = HistoryAdapter.findHolderByItemId(HistoryAdapter.this, item.id);
            if (holder != null) {
                holder.errorView.setVisibility(View.GONE);
                holder.restartButton.setVisibility(View.GONE);
                holder.repostButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public static class RePostClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InstagramItem item = (InstagramItem) view.getTag();

            // Only entries that DownloadOpenChecker accepts are reposted, and only the first
            // media's primary file is used.
            if (new DownloadOpenChecker().canOpenEntry(item)) {
                AppHelpers.repostToInstagram(
                        view.getContext(), item.getFirstMedia().getPrimaryFile());
            }
        }
    }

    public class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            InstagramItem item = (InstagramItem) view.getTag();

            // The database delete is queued at once, before the undo choice, so it happens on both
            // paths of deleteItems.
            DbOperationQueue.getInstance().enqueue(new DeleteItemsTask(item));

            HistoryAdapter.this.deleteItems(Collections.singletonList(item));
        }
    }

    /**
     * Deletes the files of every entry in the list in the order given.
     */
    public static class DeleteThread extends Thread {
        public List<InstagramItem> list;

        public DeleteThread(List<InstagramItem> list) {
            this.list = list;
        }

        @Override
        public void run() {
            for (InstagramItem instagramItem : this.list) {
                instagramItem.deleteAllFiles();
            }
        }
    }

    /**
     * The bound entry is read from the anchor's tag on each call and never stored, so the menu
     * always refers to what the row shows now.
     */
    public static class MoreActionsSheet
            extends ActionMenuBase
            implements View.OnClickListener {
        public View anchorView;

        public MoreActionsSheet(View view) {
            super(view);
            this.anchorView = view;
        }

        @Override
        public int getLayoutId() {
            return R.layout.history_view_more_actions_menu;
        }

        @Override
        public void onMenuViewCreated(View tooltip) {
            View linearLayout =
                    tooltip.findViewById(R.id.moreActionsCopyTags);

            // '#' anywhere but at the very end means the text has tags
            int hashIndex = this.getBoundItem().text.indexOf('#');

            boolean hasTags = true;
            // For example, "sunset #" has its only '#' at the last index and hides the option,
            // while "#beach sunset" shows it.
            if (hashIndex == -1 || hashIndex == this.getBoundItem().text.length() - 1) {
                hasTags = false;
            }

            linearLayout.setVisibility(hasTags ? View.VISIBLE : View.GONE);
        }

        @Override
        public int[][] getMenuItems() {
            // Lists the five actions this sheet offers, each paired with -1.
            return new int[][]{
                    {R.id.moreActionsOpenInInstagram, -1},
                    {R.id.moreActionsCopyUrl, -1},
                    {R.id.moreActionsCopyText, -1},
                    {R.id.moreActionsCopyTags, -1},
                    {R.id.moreActionsShare, -1}
            };
        }

        @Override
        public boolean onMenuItemSelected(int id) {
            // Unknown ids return false. Every listed action returns true, even when a share or
            // open is blocked by DownloadOpenChecker.
            switch (id) {
                default: {
                    return false;
                }
                case R.id.moreActionsCopyTags: {
                    Context context = this.getHostContext();
                    StringBuilder stringBuilder = new StringBuilder(4096);
                    // The text is split on runs of whitespace, and only words starting with '#'
                    // are kept, joined by single spaces. For example, "Sunset #beach at #sea!"
                    // copies "#beach #sea!", with punctuation kept.
                    String[] words = this.getBoundItem().text.split("\\s+");
                    int n = words.length;
                    for (int i = 0; i < n; ++i) {
                        String word = words[i];
                        if (!word.startsWith("#")) continue;
                        if (stringBuilder.length() > 0) {
                            stringBuilder.append(" ");
                        }
                        stringBuilder.append(word);
                    }
                    AppHelpers.copyToClipboard(context, stringBuilder.toString(),
                            R.string.historyMoreActionsTagsWereCopiedToClipBoard);
                    break;
                }
                case R.id.moreActionsCopyText: {
                    AppHelpers.copyToClipboard(this.getHostContext(), this.getBoundItem().getTitle(),
                            R.string.historyMoreActionsTextHasCopiedToClipBoard);
                    break;
                }
                case R.id.moreActionsCopyUrl: {
                    AppHelpers.copyToClipboard(this.getHostContext(), this.getBoundItem().url,
                            R.string.historyMoreActionsUrlHasBeenCopiedToClipBoard);
                    break;
                }
                case R.id.moreActionsOpenInInstagram: {
                    if (new DownloadOpenChecker().canOpenEntry(this.getBoundItem())) {
                        Context context = this.getHostContext();
                        String url = this.getBoundItem().url;
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            // The view intent is limited to the Instagram package, so a missing
                            // app throws ActivityNotFoundException, which becomes a toast.
                            intent.setPackage("com.instagram.android");
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            Toast.makeText(context, R.string.instagramAppNotFound,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case R.id.moreActionsShare: {
                    if (new DownloadOpenChecker().canOpenEntry(this.getBoundItem())) {
                        Context context = this.getHostContext();
                        String url = this.getBoundItem().url;
                        String text = this.getBoundItem().text;

                        // Collects each media's primary file in mediaList order, with capacity
                        // sized from getMediaCount.
                        ArrayList<File> attachmentList = new ArrayList<>(this.getBoundItem().getMediaCount());
                        for (MediaData mediaEntity : this.getBoundItem().mediaList) {
                            attachmentList.add(mediaEntity.getPrimaryFile());
                        }

                        AppHelpers.shareFiles(context, url, text, attachmentList);
                    }
                }
            }
            return true;
        }

        public final Context getHostContext() {
            return this.anchorView.getContext();
        }

        public final InstagramItem getBoundItem() {
            return (InstagramItem) this.anchorView.getTag();
        }

        @Override
        public void onClick(View view) {
            // Clicking the more button opens the sheet.
            this.show();
        }
    }

    public class SelectionListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean b) {
            InstagramItem item = (InstagramItem) checkBox.getTag();
            // The checkbox's current state decides whether the entry is added to or removed from
            // the selection, keyed by id.
            if (checkBox.isChecked()) {
                HistoryAdapter.this.selectedItems.put(item.id, item);
            } else {
                HistoryAdapter.this.selectedItems.remove(item.id);
            }
        }
    }

    public static class TitleComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            InstagramItem item = (InstagramItem) lhs;
            InstagramItem item1 = (InstagramItem) rhs;
            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
            return item.getTitle().compareTo(item1.getTitle());
        }
    }

    public static class DateComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            InstagramItem item = (InstagramItem) lhs;
            InstagramItem item1 = (InstagramItem) rhs;
            long currentTs = item.lastUpdateTime;
            long newTs = item1.lastUpdateTime;
            // Newest first: timestamps 200 and 100 return -1, so 200 comes first. Comparing
            // instead of subtracting keeps the result's sign correct for any long values.
            return (currentTs > newTs) ? -1 : (currentTs < newTs) ? 1 : 0;
        }
    }

    public class MediaAdapterCallbacks implements SearchOverlay.SearchOverlayListener {
        @Override
        public void filter(String term) {
            // Each search term refilters and then redraws the whole list through clearAll.
            searchFilter.filterItems(term);
            filteredItems = searchFilter.filteredItems;
            clearAll();
        }
    }

    public static class SearchFilter {
        public List<InstagramItem> allItems = new ArrayList();
        public List<InstagramItem> filteredItems = new ArrayList();
        public String query = "";

        public SearchFilter() {
        }

        /**
         * A null query counts as empty, and matching is a lowercase substring test on titles.
         */
        public void filterItems(String s) {
            List<InstagramItem> list;

            s = s == null ? "" : s.toLowerCase();
            // An empty query resets the result to the full list, and the check below then skips,
            // because the query equals "".
            if (s.length() == 0) {
                this.filteredItems = this.allItems;
                this.query = "";
            }

            if (!s.equals(this.query)) {
                // a longer query only narrows the previous result
                if (s.startsWith(this.query)) {
                    list = this.filteredItems;
                } else {
                    list = this.allItems;
                }

                ArrayList<InstagramItem> matches = new ArrayList<>(list.size());
                for (InstagramItem instagramItem : list) {
                    if (!instagramItem.getTitle()
                            .toLowerCase()
                            .contains(s)) continue;
                    matches.add(instagramItem);
                }
                // The result is always a new list, so the result and the full list are the same
                // object only after an empty query.
                this.filteredItems = matches;
                this.query = s;
            }
        }
    }

    /**
     * Every event first copies the tracker's data into the adapter's entry with the same id, and
     * then updates that entry's row only if it is currently bound.
     */
    public class MediaCallbacks implements DownloadTracker.DownloadListener {
        @Override
        public void onProgressChanged(InstagramItem item, long progress, long total) {
            this.syncItem(item);
            ItemHolder holder = HistoryAdapter.findHolderByItemId(HistoryAdapter.this, item.id);

            if (holder != null) {
                HistoryAdapter.this.setProgress(holder, progress, total);
            }
        }

        @Override
        public void onStatusChanged(InstagramItem item, DownloadStatus status) {
            this.syncItem(item);
            ItemHolder holder = HistoryAdapter.findHolderByItemId(HistoryAdapter.this, item.id);

            if (holder != null) {
                HistoryAdapter.this.bindStatus(holder, status);
            }
        }

        @Override
        public void onStarted(InstagramItem item) {
            this.syncItem(item);

            ItemHolder holder = HistoryAdapter.findHolderByItemId(HistoryAdapter.this, item.id);
            // The thumbnail is reloaded on start only when the first media's imageState equals 8.
            if (holder != null && holder.item.getFirstMedia().imageState == 8) {
                HistoryAdapter.this.bindThumbnail(holder);
            }
        }

        @Override
        public void onFinished(InstagramItem item) {
            this.syncItem(item);
            ItemHolder holder = HistoryAdapter.findHolderByItemId(HistoryAdapter.this, item.id);

            if (holder != null) {
                // A finished entry switches to the repost state, then its progress is recalculated
                // and its thumbnail reloaded.
                holder.errorView.setVisibility(View.GONE);
                holder.restartButton.setVisibility(View.GONE);
                holder.repostButton.setVisibility(View.VISIBLE);

                HistoryAdapter.this.bindProgress(holder);
                HistoryAdapter.this.bindThumbnail(holder);
            }
        }

        @Override
        public void onFailed(InstagramItem item, DownloadStatus status) {
            this.syncItem(item);
            ItemHolder holder = HistoryAdapter.findHolderByItemId(HistoryAdapter.this, item.id);
            if (holder != null) {
                HistoryAdapter.this.bindStatus(holder, status);
            }
        }

        /**
         * Copies url, text, lastUpdateTime and the mediaList reference from the tracker's item
         * into the adapter's entry found by id, so afterwards both refer to the same media list.
         * An id not in allItems is ignored.
         */
        public final void syncItem(InstagramItem item) {
            InstagramItem existingItem = HistoryAdapter.findItemById(HistoryAdapter.this, item.id);
            if (existingItem != null) {
                if (!existingItem.id.equals(item.id)) {
                    throw new RuntimeException("setFieldsFrom item id mismatch, this: "
                            + existingItem.id + ", other: " + item.id);
                } else {
                    existingItem.url = item.url;
                    existingItem.text = item.text;
                    existingItem.lastUpdateTime = item.lastUpdateTime;
                    existingItem.mediaList = item.mediaList;
                }
            }
        }
    }

    public static class ThumbnailCallback implements RequestListener<Drawable> {
        public ItemHolder holder;

        public ThumbnailCallback(ItemHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onLoadFailed(GlideException loadException, Object o, Target<Drawable> target, boolean isFirstResource) {
            updateOverlays();
            // Returning false in both callbacks lets Glide still put the loaded or error drawable
            // into the ImageView.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object o, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            updateOverlays();
            return false;
        }

        public final void updateOverlays() {
            // The play icon appears only when the first media has video and all of the entry's
            // files are downloaded.
            holder.playIcon.setVisibility(
                    holder.item.getFirstMedia().hasVideo() && holder.item.isAllDownloaded()
                            ?
                            View.VISIBLE : View.GONE
            );

            // The multi-media icon appears only for carousel entries whose files are all
            // downloaded.
            holder.multiMediaIcon.setVisibility(
                    !holder.item.isCarousel() || !holder.item.isAllDownloaded()
                            ?
                            View.GONE : View.VISIBLE
            );
        }
    }

    /**
     * Loads every history entry off the main thread and hands the list to setItems on the main
     * thread. The weak reference means the task does not keep the adapter alive, and the result is
     * dropped if the adapter has been collected.
     */
    public static class LoadAllTask extends AsyncTask<Void, Void, List<InstagramItem>> {
        public WeakReference<HistoryAdapter> holderRef;

        public LoadAllTask(HistoryAdapter holder) {
            this.holderRef = new WeakReference<HistoryAdapter>(holder);
        }

        @Override
        public List<InstagramItem> doInBackground(Void... voids) {
            return AppDatabase.getInstance().getHistoryDao().getAll();
        }

        @Override
        public void onPostExecute(List<InstagramItem> list) {
            if (holderRef.get() != null) {
                holderRef.get().setItems(list);
            }
        }
    }

    public class MediaUpdateAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction() != null) && (intent.getAction().equals("ACTION_UPDATE_ALL_MEDIA_DATA"))) {
                LoadAllTask task = new HistoryAdapter.LoadAllTask(HistoryAdapter.this);
                // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of
                // queueing behind them on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public class MediaUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction() != null) && (intent.getAction().equals("ACTION_UPDATE_MEDIA_DATA"))) {
                String itemId = intent.getStringExtra("PARAM_HISTORY_ITEM_ID");
                Object[] mediaEntityArray = (Object[]) intent.getSerializableExtra("PARAM_MEDIA_DATA_LIST");
                // The serialized array may arrive typed as Object[], so Arrays.copyOf with
                // MediaData[].class rebuilds it as a MediaData array. It is then wrapped in an
                // ArrayList so the resulting list can be changed.
                List<MediaData> list = new ArrayList(Arrays.asList((MediaData[]) Arrays.copyOf(mediaEntityArray, mediaEntityArray.length, MediaData[].class)));
                InstagramItem item = HistoryAdapter.findItemById(HistoryAdapter.this, itemId);
                if (item != null) {
                    // The entry in allItems gets the new media list, and the bound row, if any,
                    // reloads its thumbnail from it.
                    item.mediaList = list;
                }
                ItemHolder holder = HistoryAdapter.findHolderByItemId(HistoryAdapter.this, itemId);
                if (holder != null) {
                    HistoryAdapter.this.bindThumbnail(holder);
                }
            }
        }
    }
}

/*
 * Runs the app's main screen: a toolbar, a history fragment in the content area and a side
 * navigation drawer of actions. onCreate builds the views and the drawer list, may start a
 * background version fetch when online and the check interval has passed, opens the tutorial on
 * first launch and sets the screen-capture flag. onStart shows a one-time new-version dialog,
 * rebuilds the drawer, asks for storage permission on older releases and records the launch.
 * Drawer rows route through MenuItemClickListener to each entry's MenuAction, and back presses
 * unwind the drawer, then delete selection, then the search overlay, before the default handling.
 */
package valnonix.apps.instavd.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import app.media.util.MediaUtils;
import app.lifecycle.ExecutorPools;
import app.ui.storage.CheckBoxToggleListener;
import app.ui.storage.DontShowAgainDismissListener;
import app.ui.storage.NoOpClickListener;
import app.intent.ActivityLauncher;
import app.links.StoreLinks;
import app.log.Logger;
import app.network.ConnectivityHelper;
import app.permission.PermissionRequester;
import app.pinlock.PinManager;
import app.core.common.pin.security.ScreenSecurity;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.prefs.PrefsCache;
import app.ui.search.SearchOverlay;
import app.ui.search.ToolbarViews;
import app.notification.RemoteNotification;
import app.storage.StoragePaths;
import app.ui.actions.ActivityDialogListener;
import app.ui.actions.DefaultOperationCallback;
import app.ui.actions.FavoriteToggleListener;
import app.ui.actions.MasterDialogClickListener;
import app.ui.actions.RequestPermissionListener;
import app.base.BaseActivity;
import app.gallery.ui.HistoryAdapter;
import app.history.HistoryFragment;
import app.dialog.DialogPrefs;
import app.search.SearchBarProvider;
import app.update.NewVersionNotifier;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.application.MyApplication;
import valnonix.apps.instavd.service.AppService;

public class MasterActivity extends BaseActivity implements SearchBarProvider {

	@Override
	public ToolbarViews getSearchBar() {
		// Returns the holder created in onCreate, so it is null if asked for before onCreate runs.
		return toolbarHolder;
	}

	/**
	 * Base for drawer actions. When it is used directly as a click listener, as for the exit
	 * footer, onClick runs perform and then closes the drawer with animation. List rows instead
	 * call perform through MenuItemClickListener.
	 */
	public abstract class MenuAction implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			perform();
			drawerLayout.closeDrawer(navigationView, true);
		}

		public abstract void perform();

	}

	public class SettingsAction extends MenuAction {

		@Override
		public void perform() {
			startActivity(new Intent(MasterActivity.this, SettingsActivity.class));
		}

	}

	public class TutorialAction extends MenuAction {

		@Override
		public void perform() {
			Intent intent = new Intent(MasterActivity.this, TutorialActivity.class);
			// Passes the current first-launch state, whereas the automatic start in onCreate
			// always passes true.
			intent.putExtra("wasTutorialShown", StoragePaths.isFirstLaunch());
			startActivity(intent);
		}

	}

	public class ShareAction extends MenuAction {

		@Override
		public void perform() {
			String chooserText = getString(R.string.menuDrawerEntryAppShare);
			String subjectText = getString(R.string.applicationShareText);
			RemoteNotification notifier = new NewVersionNotifier();
			// The shared link is the update URL when a newer version is known, otherwise a store
			// listing built from this package name.
			String newAppUrl = notifier.hasNewVersion() ? notifier
					.getUpdateUrl()
					: "https://play.google.com/store/apps/details?id="
							+ getPackageName();

			try {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, newAppUrl);

				startActivity(Intent.createChooser(sharingIntent, chooserText));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(MasterActivity.this, R.string.noShareAppMsg,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	public class NewAppVersionAction extends MenuAction {

		@Override
		public void perform() {
			ActivityLauncher.openUrl(MasterActivity.this,
					updateChecker.getUpdateUrl());
		}

	}

	public class RateUsAction extends MenuAction {

		@Override
		public void perform() {
			ActivityLauncher.openUrl(MasterActivity.this, "market://details?id="
					+ getPackageName());
			// Recording the rating hides the Rate Us entry, because buildMenuEntries adds it only
			// while this flag is false.
			MediaUtils.application
					.getSharedPreferences("RateUs", MODE_PRIVATE)
					.edit().putBoolean("WAS_RATING_GIVEN_KEY", true).apply();
		}

	}

	public class VdAdAction extends MenuAction {
		@Override
		public void perform() {
			ActivityLauncher.openUrl(MasterActivity.this, StoreLinks.vdStoreUrl);
		}
	}

	public class TorrentAdAction extends MenuAction {
		@Override
		public void perform() {
			ActivityLauncher.openUrl(MasterActivity.this, StoreLinks.torrentStoreUrl);
		}
	}

	public class ExitAction extends MenuAction {

		@Override
		public void perform() {
			final String DONT_SHOW_AGAIN_KEY = "dontShowCloseServiceOnExitTipDialog";
			// Once the user has ticked don't-show-again, the tip dialog is skipped and the app
			// exits straight away.
			if (DialogPrefs.settings.getBoolean(DONT_SHOW_AGAIN_KEY, false)) {
				stopServiceAndExit();
			} else {
				Context context = MasterActivity.this;
				// The positive button's listener is handed this ExitAction.
				MasterDialogClickListener positiveListener = new MasterDialogClickListener(this);
				DefaultOperationCallback callback = DefaultOperationCallback.INSTANCE;
				NoOpClickListener negativeListener = new NoOpClickListener();
				String title = context.getString(R.string.serviceClosedOnExitTipDialogTitle);
				String summary = context.getString(R.string.serviceClosedOnExitTipDialogSummary);
				String positiveText = context.getString(R.string.serviceClosedOnExitTipDialogPositiveButton);
				String negativeText = context.getString(R.string.serviceClosedOnExitTipDialogNegativeButton);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View dialogView = LayoutInflater.from(context).inflate(
						R.layout.dialog_with_dont_show_again, null);
				if (summary != null) {
					((TextView) dialogView.findViewById(R.id.summaryText)).setText(summary);
				}
				CheckBox dontShowAgainBox = dialogView.findViewById(R.id.dontShowAgainCheckBox);
				// A tap anywhere on the row toggles the checkbox, not only a tap on the box
				// itself.
				dialogView.findViewById(R.id.dontShowAgainContainer).setOnClickListener(
						new CheckBoxToggleListener(dontShowAgainBox));
				MediaUtils.setDialogTitle(builder, title, -1);
				builder.setView(dialogView);
				// The dismiss listener holds the checkbox, so it sees the box's state at the
				// moment the dialog closes.
				DontShowAgainDismissListener dismissListener = new DontShowAgainDismissListener(
						callback, dontShowAgainBox);
				builder.setOnDismissListener(dismissListener);
				if (positiveText != null) {
					builder.setPositiveButton(positiveText, positiveListener);
				}
				if (negativeText != null) {
					builder.setNegativeButton(negativeText, negativeListener);
				}
				builder.create().show();
			}
		}

		/**
		 * Sends the stop action to the service, arms the PIN check for the next start when a PIN
		 * store exists, and then finishes the activity.
		 */
		public final void stopServiceAndExit() {
			Context context = MasterActivity.this;
			Intent stopIntent = new Intent("ACTION_STOP_SERVICE", null,
					context, AppService.class);
			// From Android O onward, the foreground-service start call is used to deliver the stop
			// intent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(stopIntent);
			} else {
				context.startService(stopIntent);
			}
			// The cast requires the installed store to be the shared-preferences implementation.
			if (PinManager.getInstance().hasStore()) {
				((SharedPreferencesPinStore) PinManager.store).preferences.edit()
						.putBoolean("PIN_VERIFY_PIN_ON_START_PREFERENCE_KEY", true)
						.apply();
			}

			finish();
		}

	}

	/**
	 * The click position indexes menuEntries, so that list must match the adapter's rows in order.
	 * Both are replaced together in onCreate and onStart.
	 */
	public class MenuItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			MenuEntry entry = menuEntries.get(position);

			entry.action.perform();
			drawerLayout.closeDrawer(navigationView, true);
		}

	}

	/**
	 * Inflates one row per entry up front and returns those same views from getView, ignoring
	 * convertView, so no rows are recycled.
	 */
	public static class MenuAdapter extends BaseAdapter {

		public List<View> entries;

		public MenuAdapter(List<MenuEntry> menuEntries, LayoutInflater inflater) {
			entries = new ArrayList<View>();

			for (MenuEntry menuEntry : menuEntries) {
				View rootView = inflater.inflate(
						R.layout.master_activity_main_menu_item, null);
				ImageView iconView = rootView.findViewById(R.id.icon);
				iconView.setImageResource(menuEntry.iconRes);
				// A tint of -1 means no tint, which is the value the four-argument constructor
				// stores.
				if (menuEntry.tintColor != -1) {
					MediaUtils.tintImage(iconView, ContextCompat.getColor(
							iconView.getContext(), menuEntry.tintColor));
				}
				TextView textView = rootView.findViewById(R.id.text);
				textView.setText(menuEntry.titleRes);
				TextView adBadge = rootView.findViewById(R.id.ad);
				// Only the cross-promotion entries set the ad badge to visible.
				adBadge.setVisibility(menuEntry.showAdBadge ? View.VISIBLE
						: View.GONE);
				
				entries.add(rootView);
			}
		}

		@Override
		public int getCount() {
			return entries.size();
		}

		@Override
		public Object getItem(int position) {
			return entries.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return entries.get(position);
		}

	}

	/**
	 * Describes one drawer row: its icon, title, optional tint colour, whether the ad badge shows,
	 * and the action that runs when the row is tapped.
	 */
	public static class MenuEntry {

		public int iconRes;
		public int titleRes;
		public int tintColor;
		public boolean showAdBadge;
		public MenuAction action;

		public MenuEntry(int iconRes, int titleRes, int tintColor, boolean showAdBadge, MenuAction action) {
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.tintColor = tintColor;
			this.showAdBadge = showAdBadge;
			this.action = action;
		}

		public MenuEntry(int iconRes, int titleRes, boolean showAdBadge, MenuAction action) {
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.tintColor = -1;// no tint
			this.showAdBadge = showAdBadge;
			this.action = action;
		}

	}

	public static final int DEFAULT_INDEX = 0;

	public static int state;

	public HistoryFragment fragment;

	public ToolbarViews toolbarHolder;

	public DrawerLayout drawerLayout;

	public ActionBarDrawerToggle drawerToggle;

	public NavigationView navigationView;

	public ListView menuList;

	public PermissionRequester permissionHelper;

	public List<MenuEntry> menuEntries;

	public NewVersionNotifier updateChecker = new NewVersionNotifier();

	/**
	 * Back handling closes, in order, an open drawer, then delete-selection mode, then a visible
	 * search overlay. Only when none of these applies does the default handling run.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(navigationView)) {
			drawerLayout.closeDrawer(navigationView, true);
			return;
		}

		HistoryAdapter listController = fragment.adapter;
		boolean handled = true;
		// In delete-sweep mode, back clears the current selection instead of leaving the screen.
		if (listController.displayMode == HistoryAdapter.DisplayMode.DELETE_SWEEP) {
			listController.resetSelection();
		} else if (listController.mediaAdapter != null) {
			SearchOverlay searchController = listController.getMediaAdapter();
			View searchView = searchController.overlayView;
			boolean searchShown;
			if (searchView != null) {
				ToolbarViews toolbarViews = searchController.toolbarViews;
				// Search counts as shown only if the overlay container is visible and actually
				// contains the search view.
				searchShown = toolbarViews.overlayContainer.getVisibility() == View.VISIBLE
						&& toolbarViews.overlayContainer.indexOfChild(searchView) != -1;
			} else {
				searchShown = false;
			}
			if (searchShown) {
				listController.getMediaAdapter().close();
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		if (handled) {
			return;
		}

		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passing the change on lets the drawer toggle update its indicator to the new
		// configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after restore makes the toggle icon match whether the drawer is open or closed.
		drawerToggle.syncState();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		boolean showDialog = false;
		// The rationale dialog is considered only for a denied storage request with at least one
		// result. The platform reports no rationale once the user has chosen not to be asked
		// again, and then no dialog appears.
		if (permissionHelper.isStoragePermissionRequest(requestCode)
				&& grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_DENIED) {
			// The rationale query goes through the requesting activity when one is set, otherwise
			// through the requester's fragment.
			Activity requestingActivity = permissionHelper.activity;
			if (requestingActivity != null) {
				showDialog = ActivityCompat.shouldShowRequestPermissionRationale(
						requestingActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			} else {
				showDialog = permissionHelper.fragment.shouldShowRequestPermissionRationale(
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}

		if (showDialog) {
			Dialog dialog = MediaUtils.createDialogWithButtons(
					MasterActivity.this,
					-1,
					R.string.storagePermissionsNeededDialogTitle,
					R.string.storagePermissionsNeededDialogSummary,
					R.string.storagePermissionsNeededDialogPositiveButton,
					R.string.storagePermissionsNeededDialogNegativeButton,
					new RequestPermissionListener(this));
			dialog.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.master_activity);
		// The toolbar holder must exist before setSupportActionBar and the drawer toggle, since
		// both use its toolbar.
		toolbarHolder = new ToolbarViews(
				findViewById(R.id.toolbarContainer));
		setSupportActionBar(toolbarHolder.toolbar);

		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		// A re-created activity gets its history fragment back from the saved state.
		fragment = (HistoryFragment) getSupportFragmentManager().findFragmentById(R.id.contentContainer);
		// The lookup finds nothing only on first creation, so the fragment is added once and not
		// stacked again on re-creation.
		if (fragment == null) {
			fragment = new HistoryFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.contentContainer, fragment).commit();
		}
		fragment.setHasOptionsMenu(true);

		drawerLayout = findViewById(R.id.menuDrawer);
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				toolbarHolder.toolbar, R.string.menuDrawerOpen,
				R.string.menuDrawerClose);
		drawerLayout.addDrawerListener(drawerToggle);
		toolbarHolder.toolbar.setNavigationOnClickListener(new FavoriteToggleListener(this));

		navigationView = drawerLayout.findViewById(R.id.startMenuDrawer);
		menuList = navigationView.findViewById(R.id.startDrawerList);

		// The click listener reads this same field, so the list and the adapter are built from one
		// object.
		menuEntries = buildMenuEntries();
		MenuAdapter adapter = new MenuAdapter(menuEntries, getLayoutInflater());
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new MenuItemClickListener());

		View exitButton = navigationView
				.findViewById(R.id.startDrawerAppExitFooterItem);
		// The exit footer uses ExitAction directly, so MenuAction.onClick both runs it and closes
		// the drawer.
		exitButton.setOnClickListener(new ExitAction());

		permissionHelper = new PermissionRequester(this);

		// look for a new app version when online and the check interval has passed
		RemoteNotification versionChecker = updateChecker;
		ConnectivityHelper connectivityHelper = versionChecker.connectivityHelper;
		boolean connected;
		// If the network info comes back null, the call throws, the error is logged and the result
		// counts as not connected.
		try {
			connected = connectivityHelper.connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		} catch (Exception e) {
			Logger.error(ConnectivityHelper.TAG, "Can't check connection status", e);
			connected = false;
		}
		// Mobile data is checked only when Wi-Fi is not connected.
		if (!connected) {
			try {
				connected = connectivityHelper.connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
			} catch (Exception e) {
				Logger.error(ConnectivityHelper.TAG, "Can't check connection status", e);
				connected = false;
			}
		}
		// No fetch is started once an update URL is already stored.
		if (connected && !versionChecker.preferences.contains("NEW_APP_URL_KEY")) {
			PrefsCache checkInterval = versionChecker.checkInterval;
			// The stored last-check value defaults to 0, so with no earlier check the difference
			// is the whole current time in seconds.
			if (System.currentTimeMillis() / 1000L
					- checkInterval.prefs.getLong(checkInterval.key, 0L) >= checkInterval.durationMillis) {
				PrefsCache lastCheck = versionChecker.checkInterval;
				// The check time is saved before the fetch starts, so a failed fetch still waits a
				// full interval before the next try.
				lastCheck.prefs.edit()
						.putLong(lastCheck.key, System.currentTimeMillis() / 1000L).apply();
				// The fetch runs on the shared network executor and writes its result into the
				// checker's preferences.
				new RemoteNotification.FetchVersionTask(versionChecker.preferences,
						versionChecker.updateInfoUrl)
						.executeOnExecutor(ExecutorPools.networkExecutor, new Void[0]);
			}
		}

		// On releases before Android R, media scanning of the download directory follows the
		// gallery-update setting.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			MyApplication.instance.getCacheManager()
					.setMediaScanEnabled(StoragePaths.getDownloadDirectory(),
							StoragePaths.shouldUpdateGallery());
		}
		if (StoragePaths.isFirstLaunch()) {
			Intent tutorialStartIntent = new Intent(this, TutorialActivity.class);
			tutorialStartIntent.putExtra("wasTutorialShown", true);
			startActivity(tutorialStartIntent);
		}

		// The secure flag is set or cleared on every creation, so it always follows the current
		// setting.
		if (ScreenSecurity.shouldSecure()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		ActivityDialogListener callback = new ActivityDialogListener(this);
		// The dialog shows only while NEW_APP_DIALOG_SHOWN_KEY is false, and the key is set right
		// after showing, so it appears once.
		if (updateChecker.hasNewVersion()
				&& !updateChecker.preferences.getBoolean("NEW_APP_DIALOG_SHOWN_KEY", false)) {
			Dialog dialog = MediaUtils.createDialogWithButtons(this, -1,
					R.string.newAppVersionDialogTitle,
					R.string.newAppVersionDialogSummary,
					R.string.newAppVersionDialogPositiveButton,
					R.string.newAppVersionDialogNegativeButton, callback);

			dialog.show();

			updateChecker.preferences.edit()
					.putBoolean("NEW_APP_DIALOG_SHOWN_KEY", true).apply();

			// Rebuilding the list adds the new-version entry if the fetch finished after onCreate
			// built the drawer. The entries and the adapter are replaced together so click
			// positions stay aligned.
			menuEntries = buildMenuEntries();
			MenuAdapter adapter = new MenuAdapter(menuEntries,
					getLayoutInflater());
			menuList.setAdapter(adapter);
		}

		// The permission is requested on releases before Android R only, not on first launch when
		// the tutorial opens, and only if it is missing. The request code passed is 501.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R
				&& !StoragePaths.isFirstLaunch()
				&& !permissionHelper.permissionChecker.hasStoragePermission()) {
			permissionHelper.requestStoragePermission(501);
		}

		// Written on every start.
		SharedPreferences.Editor editor = StoragePaths.prefs.preferences.edit();
		editor.putBoolean("wasApplicationLaunched", true);
		editor.apply();
	}

	/**
	 * Builds the entries in a fixed order: settings, tutorial and share always; then new version,
	 * rate us and two cross-promotion entries, each only when its condition holds. That gives at
	 * most seven entries, within the initial capacity of 8.
	 */
	public final List<MenuEntry> buildMenuEntries() {
		List<MenuEntry> result = new ArrayList<>(8);

		result.add(new MenuEntry(R.drawable.ic_menu_settings,
				R.string.menuDrawerEntryAppSettings,
				R.color.drawerIconTintColor,
				false,
				new SettingsAction()));
		result.add(new MenuEntry(R.drawable.ic_menu_tutorial,
				R.string.menuDrawerEntryTutorial,
				R.color.drawerIconTintColor,
				false,
				new TutorialAction()));
		result.add(new MenuEntry(R.drawable.ic_menu_share,
				R.string.menuDrawerEntryAppShare,
				R.color.drawerIconTintColor,
				false,
				new ShareAction()));

		if (updateChecker.hasNewVersion()) {
			result.add(new MenuEntry(R.drawable.ic_menu_new_app_version,
					R.string.menuDrawerEntryNewAppVersion,
					R.color.redColor,
					false,
					new NewAppVersionAction()));
		}

		Application application = MediaUtils.application;
		SharedPreferences rateUsPreferences = application.getSharedPreferences("RateUs", 0);
		// Rate Us appears only before a rating is given and after at least one positive action.
		// For example, a stored count of 1 with no rating adds the entry, while a count of 0
		// leaves it out.
		if(!rateUsPreferences.getBoolean("WAS_RATING_GIVEN_KEY", false)
				&& rateUsPreferences.getLong("POSITIVE_ACTION_KEY", 0L) >= 1L) {
			result.add(new MenuEntry(R.drawable.ic_menu_rate_us,
					R.string.menuDrawerEntryRateUs,
					R.color.drawerIconTintColor,
					false,
					new RateUsAction()));
		}

		PackageManager packageManager = MediaUtils.application.getPackageManager();
		boolean vdAppInstalled = false;
		// getApplicationInfo throws when the package is absent, so reaching the next line means it
		// is installed. The ad entry is added only in the absent case.
		try {
			packageManager.getApplicationInfo("valnonix.apps.vd", 0);
			vdAppInstalled = true;
		} catch (Exception e) {
			// not installed
		}
		if(!vdAppInstalled) {
			result.add(new MenuEntry(R.drawable.in_house_menu_popup_vd,
					R.string.inHouseAdVdPopupHeadline,
					true,
					new VdAdAction()));
		}
		PackageManager torrentPackageManager = MediaUtils.application.getPackageManager();
		boolean torrentAppInstalled = false;
		try {
			torrentPackageManager.getApplicationInfo("valnonix.apps.torrent", 0);
			torrentAppInstalled = true;
		} catch (Exception e) {
			// not installed
		}
		if(!torrentAppInstalled) {
			result.add(new MenuEntry(R.drawable.in_house_menu_popup_torrent,
					R.string.inHouseAdTorrentPopupHeadline,
					true,
					new TorrentAdAction()));
		}

		return result;
	}

}

/*
 * Shows the app's preference screens in one fragment container and reacts to setting changes while
 * the activity is alive. Each nested screen is a new SettingsFragment rooted at that screen's key
 * and pushed on the back stack. The activity listens to the shared preferences between onCreate
 * and onDestroy and handles three keys: PIN lock on/off, the PIN timeout and the gallery update
 * toggle. Turning PIN lock on runs a decode scan of the download directory or first asks for a PIN
 * with request code 1001. Turning it off clears the PIN store and runs an encode scan.
 * onActivityResult then shows a one-time tip for 1001 or the recovery question dialog for 1002.
 */
package valnonix.apps.instavd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.google.android.material.textfield.TextInputLayout;

import app.common.AppHelpers;
import app.media.util.MediaUtils;
import app.media.MediaScanner;
import app.ui.storage.DismissAwareAlertBuilder;
import app.ui.storage.NoOpClickListener;
import app.ui.storage.StorageSelectionDialog;
import app.lifecycle.ExecutorPools;
import app.intent.ActivityLauncher;
import app.permission.PermissionRequester;
import app.storage.DirectoryCoder;
import app.pinlock.PinManager;
import app.pinlock.PinStore;
import app.core.common.pinlock.dialog.PinLockRecoveryQuestionDialogOnShowListener;
import app.core.common.pinlock.prefs.PinLockPrefs;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.core.common.settings.PinLockDialogState;
import app.storage.StorageManager;
import app.storage.volume.strategy.BaseStrategy;
import app.ui.actions.BackupPreferenceClickListener;
import app.ui.actions.PinChangePreferenceListener;
import app.ui.actions.PinSetupPreferenceListener;
import app.base.BaseActivity;
import app.download.path.PathConfig;
import app.download.path.PlcPathStripper;
import app.download.path.RemotePathResolver;
import app.ui.base.BaseDownloadScreen;
import app.storage.StoragePaths;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.application.MyApplication;

/**
 * The SettingsActivity displays a SettingsFragment and the action bar, as well as handling the
 * functions of a few click listeners.
 */
public class SettingsActivity extends BaseActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

	/**
	 * The same class serves every screen: the rootKey argument picks whether it inflates the whole
	 * settings tree or only one nested screen of it.
	 */
	public static class SettingsFragment extends PreferenceFragmentCompat {
		/**
		 * Set in onAttach, which runs before onCreatePreferences, so it already exists when the
		 * click listeners built there receive this fragment.
		 */
		public PermissionRequester permissionHelper;

		/**
		 * Read in onRequestPermissionsResult to resume a pending action; while it is null, a
		 * permission result only reaches the superclass.
		 */
		public PreferenceBridge preferenceBridge;

		@Override
		public void onAttach(final Context context) {
			super.onAttach(context);
			permissionHelper = new PermissionRequester(context, this);
		}

		@Override
		public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
			setPreferencesFromResource(R.xml.settings, rootKey);

			// A null or empty key means the top-level screen, the only one that holds the SD card
			// and contact entries wired below.
			if (rootKey == null || rootKey.isEmpty()) {
				// The storage volumes are the public roots that the storage dialog lists
				final BaseStrategy strategy = (BaseStrategy) StorageManager.getInstance().strategy;
				// A choice only exists with two or more emulated paths, e.g. internal storage plus
				// an SD card gives 2 and keeps the entry; with just 1 the entry is removed.
				if (strategy.emulatedPaths.size() >= 2) {
					final Preference backupPreference = findPreference("selectSdCard");
					backupPreference.setSummary(StoragePaths.getDownloadDirectory());
					backupPreference.setOnPreferenceClickListener(new BackupPreferenceClickListener(this));
				} else {
					// The lookup returns the preference paired with its parent group, because a
					// preference can only be removed through the group that holds it.
					final Pair preference =
							MediaUtils.findPreference("selectSdCard",
									getPreferenceScreen(), null);
					if (preference != null) {
						final Object parent = preference.second;
						if (parent != null) {
							final PreferenceGroup group = (PreferenceGroup) parent;
							final Preference sdCardPreference = (Preference) preference.first;
							// Removes the SD card preference from its parent group
							group.removePreference(sdCardPreference);
						}
					}
				}

				Preference pref = findPreference("contactUs");
				pref.setOnPreferenceClickListener(new ContactUsClickListener());
				pref = findPreference("requestFeature");
				pref.setOnPreferenceClickListener(new FeatureRequestClickListener());
			} else if (rootKey.equals("pinLockSettings")) {
				findPreference("pinLockChangePin")
						.setOnPreferenceClickListener(new PinSetupPreferenceListener(this));
				findPreference("pinLockRecoveryQuestion")
						.setOnPreferenceClickListener(new PinChangePreferenceListener(this));
			}
		}

		@Override
		public void onRequestPermissionsResult(final int requestCode,
		                                       final String[] permissions,
		                                       final int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// Only storage permission requests matter here, and only when the first result is
			// granted (0 is PackageManager.PERMISSION_GRANTED); a cancelled request gives an empty
			// array.
			if (permissionHelper.isStoragePermissionRequest(requestCode)) {
				if (grantResults.length > 0 && grantResults[0] == 0) {
					final BaseDownloadScreen screen = preferenceBridge;
					if (screen != null) {
						final StorageSelectionDialog.Action callback = screen.permissionCallback;
						if (callback != null) {
							// Runs the action that was waiting for the permission
							((StorageSelectionDialog.ConfirmStorageClickListener.PermissionAction) callback).runMainAction();
							// Clearing the callback makes the pending action run once only.
							screen.permissionCallback = null;
						}
					}
				}
			}
		}
	}

	/**
	 * A click listener opening email app for a contact us action.
	 */
	public static class ContactUsClickListener implements
			Preference.OnPreferenceClickListener {

		/**
		 * Returning true tells the preference framework that the click was handled.
		 */
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			final Context context =
					preference.getContext();
			ActivityLauncher.sendEmail(
					context,
					"support@mail.example",
					null,
					null,
					context.getString(R.string.contactUsSubject),
					null
			);
			return true;
		}
	}

	/**
	 * A click listener opening email app for a feature request action.
	 */
	public static class FeatureRequestClickListener implements Preference.OnPreferenceClickListener {

		/**
		 * Same as the contact listener apart from the subject string.
		 */
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			final Context context =
					preference.getContext();
			ActivityLauncher.sendEmail(
					context,
					"support@mail.example",
					null,
					null,
					context.getString(R.string.requestFeatureSubject),
					null
			);
			return true;
		}
	}

	/**
	 * Lets a single Preference act as a download screen: its context serves as the screen's
	 * context, and folder changes appear as its summary.
	 */
	public static class PreferenceBridge extends
			BaseDownloadScreen {

		public Preference preference;

		public PreferenceBridge(final Preference preference,
		                        final PermissionRequester permissionRequester) {
			super(permissionRequester);
			this.preference = preference;
		}

		@Override
		public Context getContext() {
			return preference.getContext();
		}

		@Override
		public void onFolderChanged(final String newFolder) {
			preference.setSummary(newFolder);
		}
	}

	/**
	 * Adds no behaviour of its own and is used where a PathConfig is required.
	 */
	public static class NullListener implements PathConfig {
	}

	/**
	 * The first fragment gets no arguments, so its rootKey is null and it shows the top-level
	 * screen.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsFragment fragment = new SettingsFragment();
		setContentView(R.layout.settings_activity);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Replace without the back stack makes the root screen the bottom of navigation, so
		// pressing back there leaves the activity.
		fragmentManager.beginTransaction().replace(R.id.settingsContentFrame, fragment).commit();

		// Paired with the unregister call in onDestroy; otherwise the preferences would keep
		// calling a destroyed activity.
		MediaUtils.preferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		MediaUtils.preferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Called when a nested PreferenceScreen is tapped. For example, tapping the screen keyed
	 * "pinLockSettings" creates a fragment whose onCreatePreferences takes its second branch.
	 */
	@Override
	public boolean onPreferenceStartScreen(final PreferenceFragmentCompat caller, final PreferenceScreen pref) {
		// Instantiate the new Fragment
		final Fragment fragment = new SettingsFragment();
		final String key = pref.getKey();
		Bundle args = fragment.getArguments();
		// A newly built fragment has no arguments yet, so a new bundle is created here.
		if (args == null) {
			args = new Bundle();
		}
		args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, key);
		fragment.setArguments(args);

		// Replace the existing Fragment with the new Fragment
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// Add the transaction to the back stack under the screen key
		fragmentManager.beginTransaction().replace(R.id.settingsContentFrame, fragment, key)
				.addToBackStack(key).commit();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean homeHandled;
		// Up acts like back, so on a nested screen it first pops one level before finishing the
		// activity.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			homeHandled = true;
		} else {
			homeHandled = false;
		}
		final boolean handled =
				homeHandled
						|| super.onOptionsItemSelected(item);
		return handled;
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
	                                      final String key) {
		// Keys other than the three handled here are ignored.
		if (key.equals("pinLockEnable")) {
			if (PinLockPrefs.isPinLockEnabled()) {
				AppHelpers.initPinLock();
				// If PIN lock is already active, the stored files are decoded at once; if a store
				// exists without a PIN, the PIN entry screen opens with request 1001 and
				// onActivityResult finishes the job.
				if (AppHelpers.isPinLockActive()) {
					startStorageCheck();
				} else if (PinManager.getInstance().hasStore()
						&& !((SharedPreferencesPinStore) PinManager.store).isPinSet()) {
					startActivityForResult(
							PinEnterActivity.createIntent(
									this,
									0),
							1001
					);
				}
			} else {
				// Removes the PIN store
				PinManager.getInstance();
				final PinStore store = PinManager.store;
				if (store != null) {
					((SharedPreferencesPinStore) store).clear();
				}
				PinManager.store = null;

				// Mirrors startStorageCheck, but with a PlcPathStripper and an EncodeScanner
				// instead of a RemotePathResolver and a DecodeScanner.
				final NullListener listener = new NullListener();
				final MediaScanner cacheManager = MyApplication.instance.getCacheManager();
				final String directory = StoragePaths.getDownloadDirectory();
				final PlcPathStripper pathStripper = new PlcPathStripper(listener);
				final DirectoryCoder coder = new DirectoryCoder(
						this,
						cacheManager,
						directory,
						pathStripper);
				final DirectoryCoder.EncodeScanner operation =
						new DirectoryCoder.EncodeScanner(cacheManager, directory, pathStripper);
				// executeOnExecutor hands the task to the shared async pool instead of running it
				// in this call.
				new DirectoryCoder.DirectoryCoderTask(coder.context, coder.path, operation, coder.callback)
						.executeOnExecutor(ExecutorPools.asyncTaskExecutor, new Void[0]);
			}
		} else if (key.equals("pinLockTimeout")) {
			// The timeout is stored in seconds and copied into the store's own preferences in
			// milliseconds, e.g. 60 becomes 60000; without a store nothing is written.
			if (PinManager.getInstance().hasStore()) {
				final PinStore store = PinManager.store;
				final long timeoutMillis = PinLockPrefs.preferences.getInt("pinLockTimeout",
						PinLockPrefs.DEFAULT_TIMEOUT_SECONDS) * 1000;
				((SharedPreferencesPinStore) store).preferences.edit()
						.putLong("TIMEOUT_MILLIS_PREFERENCE_KEY", timeoutMillis).apply();
			}
		} else if (key.equals("updateGallery")
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			final MediaScanner cacheManager = MyApplication.instance.getCacheManager();
			// Sets scanning for the download directory to the new value, and when the toggle is
			// on, also scans the directory right away.
			cacheManager.setMediaScanEnabled(
					StoragePaths.getDownloadDirectory(),
					StoragePaths.shouldUpdateGallery());

			if (StoragePaths.shouldUpdateGallery()) {
				cacheManager.scanFile(StoragePaths.getDownloadDirectory());
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the PIN entry started when PIN lock was enabled; once a PIN is set, the files
		// are decoded just as when the lock is already active.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				startStorageCheck();
				final Context appContext = getApplicationContext();
				final PinLockDialogState pinLockDialogState =
						new PinLockDialogState(appContext
								.getSharedPreferences("pinLockDialogStateSettings", 0));
				// Setting the flag before the dialog is shown means the tip appears only once,
				// even if the dialog is dismissed.
				if (!pinLockDialogState.getBoolean("wasOnFirstEnableDialogShown", false)) {
					final SharedPreferences.Editor editor = pinLockDialogState.preferences.edit();
					editor.putBoolean("wasOnFirstEnableDialogShown", true);
					editor.apply();
					MediaUtils.createDialog(
							this,
							-1,
							R.string.tipDialogTitle,
							R.string.pinLockOnFirstEnableDialogSummary,
							R.string.okButton, new NoOpClickListener()
					).show();
				}
			}
		} else if (requestCode == 1002) {
			// A successful 1002 result opens a dialog that asks for a recovery question and its
			// answer.
			if (resultCode == RESULT_OK) {
				final DismissAwareAlertBuilder builder = new DismissAwareAlertBuilder(this);
				final View rootView =
						LayoutInflater
								.from(this).inflate(R.layout.pin_lock_dialog_recovery_question_setup, null);

				final TextInputLayout answerInputLayout =
						rootView.findViewById(R.id.answerInputLayout);
				final EditText answerEditText = rootView.findViewById(R.id.answer);

				// The spinner offers the questions from the pinLockRecoveryQuestions array
				// resource.
				final ArrayAdapter<CharSequence> adapter =
						ArrayAdapter.createFromResource(this,
								R.array.pinLockRecoveryQuestions, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				final Spinner questionsSpinner = rootView.findViewById(R.id.questions);
				questionsSpinner.setAdapter(adapter);

				builder.setTitle(R.string.pinLockRecoveryQuestionDialogTitle);
				builder.animateOnDismiss = true;
				builder.setView(rootView);
				final int pinLockRecoveryQuestionDialogPositiveButton =
						R.string.pinLockRecoveryQuestionDialogPositiveButton;
				// Both buttons get no-op listeners here; the show listener set below gets the
				// dialog, the answer field and the spinner.
				builder.setPositiveButton(pinLockRecoveryQuestionDialogPositiveButton,
						new NoOpClickListener());
				builder.setNegativeButton(R.string.pinLockRecoveryQuestionDialogNegativeButton,
						new NoOpClickListener());

				AlertDialog dialog = builder.create();
				// The show listener must be set before show() is called, or it would not run for
				// this showing.
				dialog.setOnShowListener(new PinLockRecoveryQuestionDialogOnShowListener(
						dialog, this, answerEditText, answerInputLayout, questionsSpinner
				));

				dialog.show();
			}
		}
	}

	/**
	 * Starts a decode scan of the download directory using a RemotePathResolver. It runs when PIN
	 * lock becomes active and after a PIN is set successfully.
	 */
	public final void startStorageCheck() {
		final NullListener listener = new NullListener();
		final MediaScanner cacheManager = MyApplication.instance.getCacheManager();
		final String directory = StoragePaths.getDownloadDirectory();
		final RemotePathResolver pathResolver = new RemotePathResolver(listener);
		final DirectoryCoder coder = new DirectoryCoder(
				this,
				cacheManager,
				directory,
				pathResolver);
		final DirectoryCoder.DecodeScanner operation =
				new DirectoryCoder.DecodeScanner(cacheManager, directory, pathResolver);
		new DirectoryCoder.DirectoryCoderTask(coder.context, coder.path, operation, coder.callback)
				.executeOnExecutor(ExecutorPools.asyncTaskExecutor, new Void[0]);
	}
}

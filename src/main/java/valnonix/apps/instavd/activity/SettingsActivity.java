package valnonix.apps.instavd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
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
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.google.android.material.textfield.TextInputLayout;

import app.core.common.MediaUtils;
import app.core.common.cache.CacheManager;
import app.ui.storage.DismissAwareAlertBuilder;
import app.ui.storage.NoOpClickListener;
import app.core.common.dialog.chooser.FolderChooser;
import app.core.common.dialog.chooser.PermissionCallback;
import app.lifecycle.ExecutorPools;
import app.intent.ActivityLauncher;
import app.permission.PermissionRequester;
import app.storage2.DirectoryCoder;
import app.storage2.PinManager;
import app.storage2.PinStore;
import app.core.common.pinlock.dialog.PinLockRecoveryQuestionDialogOnShowListener;
import app.core.common.pinlock.prefs.PinLockPrefs;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.core.common.settings.PinLockDialogState;
import f.a.c.storage.StorageManager;
import f.a.c.storage.volume.strategy.BaseStrategy;
import app.ui.actions.BackupPreferenceClickListener;
import app.ui.actions.PinChangePreferenceListener;
import app.ui.actions.PinSetupPreferenceListener;
import app.base.BaseActivity;
import app.core.main.path.PathListener;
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
	 * One fragment instance shows one preference screen. A null or empty root key gives the
	 * top-level screen, and "pinLockSettings" gives the PIN lock subscreen with its own listeners.
	 */
	public static class SettingsFragment extends PreferenceFragmentCompat {
		public PermissionRequester permissionHelper;

		public PreferenceBridge preferenceBridge;

		@Override
		public void onAttach(final Context context) {
			super.onAttach(context);
			// Created on attach so that onRequestPermissionsResult can always check request codes
			// against this fragment's helper.
			permissionHelper = new PermissionRequester(context, this);
		}

		/**
		 * Inflates R.xml.settings and then narrows it to the screen named by rootKey. Throws
		 * IllegalArgumentException when that key names anything other than a PreferenceScreen.
		 */
		@Override
		public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
			// Inflates the settings hierarchy and selects the screen given by rootKey
			final PreferenceManager preferenceManager = d_4;
			// The preference manager exists only after super.onCreate, so calling this earlier
			// throws.
			if (preferenceManager == null) {
				throw new RuntimeException("This should be called after super.onCreate.");
			}
			final Context context = getContext();
			// This flag is true only while the XML is inflated and attached, and it is reset once
			// pending edits are applied.
			preferenceManager.e = true;
			final PreferenceInflater inflater = new PreferenceInflater(context, preferenceManager);
			final XmlResourceParser parser = context.getResources().getXml(R.xml.settings);
			final Preference inflated;
			try {
				inflated = inflater.inflate(parser, null);
			} finally {
				// Closed in finally so the parser is released even when inflation throws.
				parser.close();
			}
			final PreferenceScreen xmlRoot = (PreferenceScreen) inflated;
			Preference root = xmlRoot;
			root.onAttachedToHierarchy(preferenceManager);
			final SharedPreferences.Editor editor = preferenceManager.d;
			if (editor != null) {
				editor.apply();
			}
			preferenceManager.e = false;
			if (rootKey != null) {
				// An unknown key gives null, which also fails the instanceof check and so throws
				// the same exception.
				root = xmlRoot.findPreference(rootKey);
				if (!(root instanceof PreferenceScreen)) {
					throw new IllegalArgumentException("Preference object with key " + rootKey
							+ " is not a PreferenceScreen");
				}
			}
			final PreferenceScreen screen = (PreferenceScreen) root;
			final PreferenceGroup currentScreen = d_4.g;
			final boolean screenChanged;
			// Setting the same screen again changes nothing and queues no message.
			if (screen != currentScreen) {
				if (currentScreen != null) {
					currentScreen.A();
				}
				d_4.g = screen;
				screenChanged = true;
			} else {
				screenChanged = false;
			}
			if (screenChanged && screen != null) {
				f_4 = true;
				// At most one message 1 is queued at a time, because hasMessages stops duplicates.
				if (g && !i.hasMessages(1)) {
					i.obtainMessage(1).sendToTarget();
				}
			}

			// An empty key is treated like null: both mean the top-level screen.
			if (rootKey == null || rootKey.isEmpty()) {
				// Storage volumes are loaded on first use
				final BaseStrategy strategy = (BaseStrategy) StorageManager.getInstance().strategy;
				if (strategy.volumes == null) {
					strategy.volumes = strategy.volumeSource.loadVolumes();
				}
				// The SD card choice is kept only when there are two or more storage volumes.
				// Otherwise it is taken out of the hierarchy.
				if (strategy.volumes.size() >= 2) {
					final Preference backupPreference = findPreference("selectSdCard");
					backupPreference.L(StoragePaths.getDownloadDirectory());
					backupPreference.g = new BackupPreferenceClickListener(this);
				} else {
					final Pair preference =
							MediaUtils.findPreference("selectSdCard",
									d_4.g, null);
					// A null result means the preference was not found, and removal is skipped.
					if (preference != null) {
						final Object parent = preference.b;
						if (parent != null) {
							final PreferenceGroup group = (PreferenceGroup) parent;
							final Preference sdCardPreference = (Preference) preference.a_4;
							// Removes the SD card preference from its parent group
							synchronized (group) {
								sdCardPreference.O();
								if (sdCardPreference.J == group) {
									sdCardPreference.J = null;
								}
								// Only a preference that was really in the list is recorded under
								// its key. Any pending post of the runnable is removed first, so
								// it runs once.
								if (group.Q.remove(sdCardPreference)) {
									final String sdCardKey = sdCardPreference.m;
									if (sdCardKey != null) {
										group.O.put(sdCardKey, sdCardPreference.e());
										group.P.removeCallbacks(group.V);
										group.P.post(group.V);
									}
									if (group.T) {
										sdCardPreference.A();
									}
								}
							}
							group.u();
						}
					}
				}

				// These two preferences are looked up only on the top-level screen.
				Preference pref = findPreference("contactUs");
				pref.g = new ContactUsClickListener();
				pref = findPreference("requestFeature");
				pref.g = new FeatureRequestClickListener();
			} else if (rootKey.equals("pinLockSettings")) {
				// These keys exist only on the pinLockSettings screen, so they are looked up only
				// there.
				d_4.g
						.findPreference("pinLockChangePin")
						.g = new PinSetupPreferenceListener(this);
				d_4.g
						.findPreference("pinLockRecoveryQuestion")
						.g = new PinChangePreferenceListener(this);
			}
		}

		@Override
		public void onRequestPermissionsResult(final int requestCode,
		                                       final String[] permissions,
		                                       final int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// Only this helper's request codes are handled, and 0 equals
			// PackageManager.PERMISSION_GRANTED. On a grant the waiting action runs once and is
			// cleared. On a denial it stays pending.
			if (permissionHelper.isOwnRequestCode(requestCode)) {
				if (grantResults.length > 0 && grantResults[0] == 0) {
					final BaseDownloadScreen screen = preferenceBridge;
					if (screen != null) {
						final PermissionCallback callback = screen.permissionCallback;
						if (callback != null) {
							// Runs the action that was waiting for the permission
							((FolderChooser.PermissionAction) callback).processPermission();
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

		@Override
		public boolean onPreferenceClick(final Preference preference) {
			final Context context =
					preference.c;
			ActivityLauncher.sendEmail(
					context,
					"support@mail.example",
					null,
					null,
					context.getString(R.string.contactUsSubject),
					null
			);
			// Returning true marks the click as handled.
			return true;
		}
	}

	/**
	 * A click listener opening email app for a feature request action.
	 */
	public static class FeatureRequestClickListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(final Preference preference) {
			final Context context =
					preference.c;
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
	 * Lets a Preference act as a download screen for the folder chooser. The chosen folder is
	 * passed on to the preference.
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
		public Context getContext2() {
			return preference.c;
		}

		@Override
		public void onFolderSelected(final String newFolder) {
			preference.L(newFolder);
		}
	}

	/**
	 * Adds no behaviour of its own and is used where a PathListener is required.
	 */
	public static class NullListener implements PathListener {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SettingsFragment fragment = new SettingsFragment();
		setContentView(R.layout.settings_activity);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.n(true);
		actionBar.o(false);
		actionBar.m(true);
		FragmentManager fragmentManager = getSupportFragmentManager();
		final BackStackRecord facadeBuilder = new BackStackRecord(fragmentManager);
		// The top-level fragment is not put on the back stack, so Back from the top screen leaves
		// the activity.
		facadeBuilder.e(R.id.settingsContentFrame, fragment);
		facadeBuilder.h();

		// Registered here and unregistered in onDestroy. This pairing must be kept, or the
		// preferences keep calling a destroyed activity.
		MediaUtils.sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		MediaUtils.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Each subscreen opens in a new SettingsFragment rooted at that screen's key. The transaction
	 * goes on the back stack under the same key, so Back returns to the previous screen.
	 */
	@Override
	public boolean onPreferenceStartScreen(final PreferenceFragmentCompat caller, final PreferenceScreen pref) {
		// Instantiate the new Fragment
		final Fragment fragment = new SettingsFragment();
		final String key = pref.m;
		Bundle args = fragment.getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, key);
		fragment.setArguments(args);

		// Replace the existing Fragment with the new Fragment
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
		fragmentTransaction.doAddOp(R.id.settingsContentFrame, fragment, key, 2);
		// Add the transaction to the back stack under the screen key
		if (!fragmentTransaction.h_3) {
			throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
		}
		fragmentTransaction.g = true;
		fragmentTransaction.i = key;
		fragmentTransaction.h();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean homeHandled;
		// The Up arrow behaves like Back, so subscreens are popped before the activity closes.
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
		if (key.equals("pinLockEnable")) {
			// When enabling: if the check passes, the storage check runs. Otherwise, if a store
			// exists without a PIN, PIN entry starts under request code 1001, and onActivityResult
			// handles the result.
			if (PinLockPrefs.isPinLockEnabled()) {
				e.d.b.c.a.o();
				if (e.d.b.c.a.A()) {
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

				final NullListener listener = new NullListener();
				final CacheManager cacheManager = MyApplication.instance.getCacheManager();
				final String directory = StoragePaths.getDownloadDirectory();
				final PlcPathStripper pathStripper = new PlcPathStripper(listener);
				final DirectoryCoder coder = new DirectoryCoder(
						this,
						cacheManager,
						directory,
						pathStripper);
				final DirectoryCoder.EncodeOperation operation =
						new DirectoryCoder.EncodeOperation(cacheManager, directory, pathStripper);
				new DirectoryCoder.OperationTask(coder.context, coder.directory, operation, coder.listener)
						.executeOnExecutor(ExecutorPools.DEFAULT_EXECUTOR, new Void[0]);
			}
		} else if (key.equals("pinLockTimeout")) {
			if (PinManager.getInstance().hasStore()) {
				final PinStore store = PinManager.store;
				// Seconds become milliseconds through an int multiplication before widening to
				// long, so 30 becomes 30000.
				final long timeoutMillis = PinLockPrefs.preferences.getInt("pinLockTimeout",
						PinLockPrefs.DEFAULT_TIMEOUT_SECONDS) * 1000;
				((SharedPreferencesPinStore) store).preferences.edit()
						.putLong("TIMEOUT_MILLIS_PREFERENCE_KEY", timeoutMillis).apply();
			}
		} else if (key.equals("updateGallery")
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			final CacheManager cacheManager = MyApplication.instance.getCacheManager();
			cacheManager.setMediaScanEnabled(
					StoragePaths.getDownloadDirectory(),
					StoragePaths.shouldUpdateGallery());

			// Enabling gallery updates also scans the download directory at once.
			if (StoragePaths.shouldUpdateGallery()) {
				cacheManager.scanFile(StoragePaths.getDownloadDirectory());
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful PIN entry the storage check runs. The tip is shown once, because its
		// flag is saved before the dialog appears.
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
				startStorageCheck();
				final Context appContext = getApplicationContext();
				final PinLockDialogState pinLockDialogState =
						new PinLockDialogState(appContext
								.getSharedPreferences("pinLockDialogStateSettings", 0));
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
			// On success of request 1002, the recovery question setup dialog is shown.
			if (resultCode == RESULT_OK) {
				final DismissAwareAlertBuilder builder = new DismissAwareAlertBuilder(this);
				final View rootView =
						LayoutInflater
								.from(this).inflate(R.layout.pin_lock_dialog_recovery_question_setup, null);

				final TextInputLayout answerInputLayout =
						rootView.findViewById(R.id.answerInputLayout);
				final EditText answerEditText = rootView.findViewById(R.id.answer);

				final ArrayAdapter<CharSequence> adapter =
						ArrayAdapter.createFromResource(this,
								R.array.pinLockRecoveryQuestions, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				final Spinner questionsSpinner = rootView.findViewById(R.id.questions);
				questionsSpinner.setAdapter(adapter);

				builder.setDialogTitle(R.string.pinLockRecoveryQuestionDialogTitle);
				builder.animateOnDismiss = true;
				builder.setView(rootView);
				final int pinLockRecoveryQuestionDialogPositiveButton =
						R.string.pinLockRecoveryQuestionDialogPositiveButton;
				builder.setPositiveButton(pinLockRecoveryQuestionDialogPositiveButton,
						new NoOpClickListener());
				builder.setNegativeButton(R.string.pinLockRecoveryQuestionDialogNegativeButton,
						new NoOpClickListener());

				AlertDialog dialog = builder.create();
				// Both buttons have no-op listeners. The show listener receives the dialog, the
				// answer field, its layout and the question spinner.
				dialog.setOnShowListener(new PinLockRecoveryQuestionDialogOnShowListener(
						dialog, this, answerEditText, answerInputLayout, questionsSpinner
				));

				dialog.show();
			}
		}
	}

	/**
	 * Runs the decode operation over the download directory on the default executor. This is the
	 * counterpart of the encode run done when PIN lock is turned off.
	 */
	public final void startStorageCheck() {
		final NullListener listener = new NullListener();
		final CacheManager cacheManager = MyApplication.instance.getCacheManager();
		final String directory = StoragePaths.getDownloadDirectory();
		final RemotePathResolver pathResolver = new RemotePathResolver(listener);
		final DirectoryCoder coder = new DirectoryCoder(
				this,
				cacheManager,
				directory,
				pathResolver);
		final DirectoryCoder.DecodeOperation operation =
				new DirectoryCoder.DecodeOperation(cacheManager, directory, pathResolver);
		new DirectoryCoder.OperationTask(coder.context, coder.directory, operation, coder.listener)
				.executeOnExecutor(ExecutorPools.DEFAULT_EXECUTOR, new Void[0]);
	}
}

/*
 * Static helpers. PIN lock setup reads the pinLockEnable and pinLockTimeout settings through
 * PinLockPrefs and puts a SharedPreferencesPinStore into PinManager's static store.
 * isPinLockActive stays false until a store has been put there, as initPinLock does. The other
 * methods wrap intents, assets and the clipboard, and the asset and store code use the shared
 * MediaUtils.application.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.common.pinlock.prefs.PinLockPrefs;
import app.core.common.pinlock.store.SharedPreferencesPinStore;
import app.media.util.MediaUtils;
import app.pinlock.PinLockObserver;
import app.pinlock.PinManager;

import valnonix.apps.instavd.R;

/**
 * The app's own helpers: the PIN lock's store, asset drawables, the clipboard, sharing and
 * starting other apps.
 */
public class AppHelpers {

	/**
	 * Creates the PIN store, with the timeout of the pinLockTimeout setting.
	 */
	public static void createPinStore(PinManager pinManager) {
		SharedPreferencesPinStore store = new SharedPreferencesPinStore(MediaUtils.application);
		// Seconds to milliseconds: the default 30 gives 30000. The 1000L makes the product a long,
		// so large settings don't overflow int.
		long timeoutMillis = PinLockPrefs.preferences.getInt("pinLockTimeout", PinLockPrefs.DEFAULT_TIMEOUT_SECONDS) * 1000L;
		// Written into the store's own preferences file, replacing any earlier value each time a
		// store is created.
		store.preferences.edit().putLong("TIMEOUT_MILLIS_PREFERENCE_KEY", timeoutMillis).apply();
		// PinManager.store is static, so this replaces the store for every PinManager user.
		PinManager.store = store;
	}

	/**
	 * PIN lock init: while PIN lock is on, the store exists and the lock watches the activities.
	 */
	public static void initPinLock() {
		if (PinLockPrefs.isPinLockEnabled()) {
			// A store made earlier is kept, so the timeout setting is read only when no store
			// exists yet.
			if (!PinManager.getInstance().hasStore()) {
				createPinStore(PinManager.getInstance());
			}
			// Registration happens on every call while the lock is enabled, whether or not the
			// store was just made.
			PinLockObserver.register();
		}
	}

	/**
	 * PIN lock active: a store holds a PIN.
	 */
	public static boolean isPinLockActive() {
		// hasStore is checked first, so the cast runs only on an existing store. That store must
		// be a SharedPreferencesPinStore, which is what createPinStore makes.
		return PinManager.getInstance().hasStore() && ((SharedPreferencesPinStore) PinManager.store).isPinSet();
	}

	/** img_image_file.png, loaded by loadAssetDrawable() on first use by the history list. */
	public static Drawable imageFileDrawable;
	/** img_broken_file.png, loaded by loadAssetDrawable() on first use by the history list and the gallery. */
	public static Drawable brokenFileDrawable;

	/**
	 * Loads a drawable from the app's assets; null when the asset can't be read.
	 */
	public static Drawable loadAssetDrawable(String asset) {
		// try-with-resources closes the stream after decoding, on failure too.
		try (InputStream stream = MediaUtils.application.getAssets().open(asset)) {
			return Drawable.createFromStream(stream, asset);
		} catch (IOException e) {
			// Only an IOException, such as a missing asset, turns into null here.
			return null;
		}
	}

	/**
	 * Copies text to the clipboard, labelled with the package name so that the app's own
	 * clipboard listener skips it, then shows the toast.
	 */
	public static void copyToClipboard(Context context, String text, int toastRes) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(context.getPackageName(), text));
		// The toast is shown after the clip is set; toastRes must be a string resource id.
		Toast.makeText(context, toastRes, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reposts a file: hands it to the Instagram app, or shows a toast when that app is missing.
	 */
	public static void repostToInstagram(Context context, File file) {
		String name = file.getName();
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The extension is taken after the last dot, so "clip.mp4" gives "mp4". With no dot,
		// lastIndexOf gives -1 and the whole name is passed.
		intent.setType(MediaUtils.getMimeType(name.substring(name.lastIndexOf('.') + 1)));
		intent.putExtra(Intent.EXTRA_STREAM, MediaUtils.getFileUri(context, file));
		// Grants the receiving app read access to the file's content URI for this intent.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// setPackage limits the intent to that app, so a missing app throws
		// ActivityNotFoundException instead of opening a chooser.
		intent.setPackage("com.instagram.android");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.instagramAppNotFound, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shares files with the post's text and link through the system chooser.
	 */
	public static void shareFiles(Context context, String url, String text, List<File> files) {
		ArrayList<Uri> uris = new ArrayList<>(files.size());
		for (File file : files) {
			uris.add(MediaUtils.getFileUri(context, file));
		}
		// One file uses ACTION_SEND with a single Uri extra. Zero or several files use
		// ACTION_SEND_MULTIPLE with a list, since each action expects its own extra type.
		Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		if (uris.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		// The text and the link go on two lines.
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		// The wildcard type covers files of different types in one share.
		intent.setType("*/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// A null title leaves the chooser with its default title.
		context.startActivity(Intent.createChooser(intent, null));
	}

	/**
	 * Starts an installed app; false when it is not installed.
	 */
	public static boolean launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity.
		if (intent == null) {
			return false;
		}
		// NEW_TASK lets a non-activity context, such as the application, start the app.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}

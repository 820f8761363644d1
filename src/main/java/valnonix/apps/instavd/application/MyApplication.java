/*
 * Sets up process-wide state when the app process starts, and pauses or resumes WebView timers as
 * the app goes to the background or foreground. The constructor stores the instance in a static
 * field before onCreate runs, so code such as AppDatabase.getInstance can use it as a context.
 * onCreate fills the shared MediaUtils and DbOperationQueue statics and registers one
 * ActivityTracker lifecycle listener. It then adds a TrackerImpl whose listener is this
 * application. After that it starts the ads SDK with a test-device configuration, sets up the pin
 * lock and starts an asynchronous security provider install.
 */
package valnonix.apps.instavd.application;

import android.app.Application;
import android.os.Build;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import app.common.AppHelpers;
import app.ads.init.AdInitLogger;
import app.ads.init.AdsHolder;
import app.media.util.MediaUtils;
import app.media.util.TempFileCleaner;
import app.constants.PreferenceKeys;
import app.db.DbOperationQueue;
import app.lifecycle.ActivityTracker;
import app.lifecycle.adapter.TrackerImpl;
import app.lifecycle.observer.ActivityObserver;
import app.lifecycle.observer.ForegroundObserver;
import app.log.Logger;
import app.media.MediaScanner;
import app.ads.core.AppModule;
import app.ads.core.DefaultListener;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Class MyApplication.
 *
 * Extends Application class in order to provide Custom Implementations
 */
public class MyApplication extends Application implements ForegroundObserver {

	/** app-tag for Logging purpose */
	public static final String TAG = MyApplication.class.getSimpleName();

	public MediaScanner cacheManager;
	public ActivityTracker activityTracker;

	/**
	 * Assigned in the constructor, so it is already set when onCreate and any later caller read
	 * it.
	 */
	public static MyApplication instance;

	public MyApplication() {
		instance = this;
	}

	@Override
	public void onForegrounded() {
		Logger.debug(TAG, "### ENTERING FOREGROUND ###");
		Logger.warning(PreferenceKeys.KEY, "====> WebView.resumeTimers");
		// A throwaway WebView is built only to reach resumeTimers; Android documents these timers
		// as global, so every WebView in the process resumes.
		new WebView(this).resumeTimers();
	}

	@Override
	public void onBackgrounded() {
		Logger.debug(TAG, "### ENTERING BACKGROUND ###");
		Logger.warning(PreferenceKeys.KEY, "====> WebView.pauseTimers");
		new WebView(this).pauseTimers();
	}

	public static class NoOpCacheListener implements MediaScanner.MediaHost {
		public NoOpCacheListener() {
		}
	}

	/**
	 * Builds the MediaScanner on first call with the empty NoOpCacheListener host, then returns
	 * that same object; the public field can also be assigned directly.
	 */
	public MediaScanner getCacheManager() {
		if (cacheManager == null) {
			cacheManager = new MediaScanner(this, new NoOpCacheListener());
		}
		return cacheManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Turns off HTTP keep-alive for HttpURLConnection across the whole process, so each
		// request opens a new connection.
		System.setProperty("http.keepAlive", "false");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Below Lollipop, a CookieSyncManager must be created once before WebView cookie
			// syncing is used.
			@SuppressWarnings("deprecation") CookieSyncManager scm = CookieSyncManager.createInstance(this);
		}
		Logger.PREFIX = "IVD_";
		// Keep the application context and its default preferences for shared helpers
		if (MediaUtils.application == null) {
			MediaUtils.application = this;
			// Uses the same file name as Android's default shared preferences; mode 0 is
			// MODE_PRIVATE.
			MediaUtils.preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
		}

		// The static null check stops the lifecycle listener from being registered twice.
		if (ActivityTracker.listener == null) {
			registerActivityLifecycleCallbacks(ActivityTracker.listener = new ActivityTracker.TrackerListener());
		}
		new Thread(TempFileCleaner.INSTANCE).start();
		DefaultListener defaultListener = DefaultListener.INSTANCE;
		String queueTag = DbOperationQueue.TAG;
		// Under the class lock, sets the default database access only when none has been set yet.
		synchronized (DbOperationQueue.class) {
			if (DbOperationQueue.databaseAccess == null) {
				DbOperationQueue.databaseAccess = defaultListener;
			}
		}

		activityTracker = new ActivityTracker();
		// Register this application as an observer only once
		ActivityTracker.TrackerListener trackerListener = ActivityTracker.listener;
		ActivityObserver existingObserver = null;
		// Looks for a TrackerImpl already bound to this instance, so repeated setup adds no
		// duplicate observer.
		for (ActivityObserver observer : trackerListener.observers) {
			if (observer instanceof TrackerImpl && ((TrackerImpl) observer).listener == this) {
				existingObserver = observer;
				break;
			}
		}
		if (existingObserver == null) {
			trackerListener.observers.add(new TrackerImpl(this));
		}

		// Initialize the mobile ads SDK
		String adsTag = AdsHolder.TAG;
		AdsHolder adsHolder = AdsHolder.INSTANCE;
		AdInitLogger initListener = new AdInitLogger(adsHolder);
		MobileAds.initialize(this, initListener);

		ArrayList<String> deviceList = new ArrayList<>();
		// Exactly one test device id goes into a new mutable list, which is then passed to the
		// request configuration.
		List<String> devices = Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB");
		deviceList.clear();
		if (devices != null) {
			deviceList.addAll(devices);
		}
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(deviceList).build());

		AppHelpers.initPinLock();

		AppModule installListener = new AppModule(this);
		// Updates the security provider off the main thread; AppModule receives the success or
		// failure callback.
		ProviderInstaller.installIfNeededAsync(this, installListener);
	}


}

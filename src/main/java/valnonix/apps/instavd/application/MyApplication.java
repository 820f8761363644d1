package valnonix.apps.instavd.application;

import android.app.Application;
import android.os.Build;
import android.os.RemoteException;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import app.ads.init.AdInitLogger;
import app.ads.init.AdsHolder;
import app.base.core.MediaUtils;
import app.base.core.TempFileCleaner;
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

import e.d.b.b.a.p;
import e.d.b.b.d.f_2;
import e.d.b.b.g.a.bb;
import e.d.b.b.g.a.bn2;
import e.d.b.b.g.a.dn2;
import e.d.b.b.g.a.en2;
import e.d.b.b.g.a.gn2;
import e.d.b.b.g.a.l0;
import e.d.b.b.g.a.lk;
import e.d.b.b.g.a.nk2;
import e.d.b.b.g.a.ua;
import e.d.b.b.g.a.y;
import e.d.b.b.g.a.yl2;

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

	/**
	 * Created on the first getCacheManager() call and reused afterwards.
	 */
	public MediaScanner cacheManager;
	public ActivityTracker activityTracker;

	/**
	 * Set in the constructor, so it is non-null before onCreate() runs; AppDatabase.getInstance()
	 * reads it to open the database.
	 */
	public static MyApplication instance;

	public MyApplication() {
		instance = this;
	}

	@Override
	public void onForegrounded() {
		Logger.debug(TAG, "### ENTERING FOREGROUND ###");
		Logger.warning(PreferenceKeys.KEY, "====> WebView.resumeTimers");
		// resumeTimers() and pauseTimers() act on every WebView in the process, so a new throwaway
		// WebView is enough to reach them.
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

	public MediaScanner getCacheManager() {
		if (cacheManager == null) {
			cacheManager = new MediaScanner(this, new NoOpCacheListener());
		}
		return cacheManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Turns off persistent HTTP connections for HttpURLConnection; it is set first so that
		// connections opened later in startup follow it.
		System.setProperty("http.keepAlive", "false");
		// Below API 21, CookieSyncManager has to be created before CookieManager is used. Only the
		// call matters; the variable is never read.
		if (Build.VERSION.SDK_INT < 21) {
			@SuppressWarnings("deprecation") CookieSyncManager scm = CookieSyncManager.createInstance(this);
		}
		Logger.PREFIX = "IVD_";
		// Keep the application context and its default preferences for shared helpers
		if (MediaUtils.context == null) {
			MediaUtils.context = this;
			MediaUtils.preferences = getSharedPreferences(getPackageName() + "_preferences", 0);
		}

		// The static field guards registration, so the callbacks are registered only once per
		// process.
		if (ActivityTracker.lifecycleCallbacks == null) {
			registerActivityLifecycleCallbacks(ActivityTracker.lifecycleCallbacks = new ActivityTracker.TrackerListener());
		}
		new Thread(TempFileCleaner.INSTANCE).start();
		DefaultListener defaultListener = DefaultListener.INSTANCE;
		String queueTag = DbOperationQueue.TAG;
		// Under the class lock, an existing helper is never replaced, only filled in when it is
		// still null.
		synchronized (DbOperationQueue.class) {
			if (DbOperationQueue.helper == null) {
				DbOperationQueue.helper = defaultListener;
			}
		}

		activityTracker = new ActivityTracker();
		// Register this application as an observer only once
		ActivityTracker.TrackerListener trackerListener = ActivityTracker.lifecycleCallbacks;
		ActivityObserver existingObserver = null;
		// Matching by identity on the listener keeps a second TrackerImpl for this application
		// from being added.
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
		bn2 adsManager = bn2.e();
		Object lock = adsManager.b;
		// If d is already set, the listener is only queued in a_4. If e_4 is set, it is called at
		// once with a(). Otherwise d is set and the full setup below runs.
		synchronized (lock) {
			if (adsManager.d) {
				bn2.e().a_4.add(initListener);
			} else if (adsManager.e_4) {
				initListener.a(adsManager.a());
			} else {
				adsManager.d = true;
				bn2.e().a_4.add(initListener);
				try {
					if (ua.b == null) {
						ua.b = new ua();
					}
					ua.b.a(this, null);
					adsManager.d(this);
					adsManager.c.H0(adsManager.new a(null));
					adsManager.c.K4(new bb());
					adsManager.c.N();
					yl2 manager = adsManager.c;
					en2 initTask = new en2(adsManager, this);
					manager.y6(null, new e.d.b.b.e.b<>(initTask));
					adsManager.g.getClass();
					adsManager.g.getClass();
					l0.a(this);
					y<Boolean> flag = l0.R2;
					if (!nk2.j.f.a(flag).booleanValue() && !adsManager.b().endsWith("0")) {
						e.d.b.b.c.a.s2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
						adsManager.h = new gn2(adsManager);
						lk.b.post(new dn2(adsManager, initListener));
					}
				} catch (RemoteException ex) {
					e.d.b.b.c.a.i2("MobileAdsSettingManager initialization failed", ex);
				}
			}
		}

		ArrayList<String> deviceList = new ArrayList<>();
		List<String> devices = Collections.singletonList("B3EEABB8EE11C2BE770B684D95219ECB");
		deviceList.clear();
		if (devices != null) {
			deviceList.addAll(devices);
		}
		p configuration = new p(-1, -1, null, deviceList, null);
		bn2 settings = bn2.e();
		settings.getClass();
		Object settingsLock = settings.b;
		// Uses the same lock b as the block above, so the swap of g cannot interleave with it.
		synchronized (settingsLock) {
			p previous = settings.g;
			settings.g = configuration;
			if (settings.c != null) {
				previous.getClass();
			}
		}

		e.d.b.c.a.o();

		AppModule installListener = new AppModule(this);
		f_2 availability = e.d.b.b.i.a.a_4;
		e.d.b.b.c.a.k(this, "Context must not be null");
		e.d.b.b.c.a.k(installListener, "Listener must not be null");
		// g() requires the UI thread; onCreate() is called on the main thread.
		e.d.b.b.c.a.g("Must be called on the UI thread");
		new e.d.b.b.i.b(this, installListener).execute(new Void[0]);
	}


}

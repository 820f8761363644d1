/*
 * Takes the application and implements both provider install callbacks with empty bodies, so
 * success and failure are handled alike and nothing is stored.
 */
package app.ads.core;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

import valnonix.apps.instavd.application.MyApplication;

public class AppModule implements ProviderInstaller.ProviderInstallListener {
	public AppModule(final MyApplication app) {
	}

	@Override
	public void onProviderInstalled() {
	}

	@Override
	public void onProviderInstallFailed(final int errorCode, final Intent recoveryIntent) {
	}
}

package app.ads.core;

import valnonix.apps.instavd.application.MyApplication;

public class AppModule implements e.d.b.b.i.a.a_2 {
	/**
	 * Construction takes the application instance; the class holds no state of its own.
	 */
	public AppModule(final MyApplication app) {
	}
}

/*
 * A remote notification bound to the application instance and a fixed new-version endpoint.
 */
package app.update;

import app.notification.RemoteNotification;

import valnonix.apps.instavd.application.MyApplication;

public class NewVersionNotifier extends RemoteNotification {

    public NewVersionNotifier() {
        super(MyApplication.instance, "https://vendor.example/notification/new_version_ivd");
    }
}

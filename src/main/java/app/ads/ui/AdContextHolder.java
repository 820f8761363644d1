/*
 * Base that wraps the given context in a DeviceInfo when constructed.
 */
package app.ads.ui;

import android.content.Context;

import app.device.DeviceInfo;

public abstract class AdContextHolder {
    public DeviceInfo contextHelper;

    public AdContextHolder(Context context) {
        this.contextHelper = new DeviceInfo(context);
    }
}

/*
 * Adds nothing beyond passing the context up to AdContextHolder.
 */
package app.ads.ui;

import android.content.Context;

public abstract class ContextBoundAd extends AdContextHolder {
    public ContextBoundAd(Context context) {
        super(context);
    }
}

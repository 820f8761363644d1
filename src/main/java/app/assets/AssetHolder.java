package app.assets;

import android.content.res.AssetManager;

import app.media.util.MediaUtils;

/**
 * Asset file helper
 */
public class AssetHolder {
    // the app's asset manager
    public AssetManager assetManager;
    // asset file name
    public static final String assetName = "a";

    /**
     * MediaUtils.application must be set before construction.
     */
    public AssetHolder() {
        assetManager = MediaUtils.application.getAssets();
    }

}

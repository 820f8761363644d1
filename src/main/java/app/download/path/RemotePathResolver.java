/*
 * Passes every stored file name that lacks the .plc_ prefix to MediaUtils.addPlcPrefix; names
 * already starting with it are skipped.
 */
package app.download.path;

import app.media.util.MediaUtils;

public class RemotePathResolver extends MediaPathMigrator {
    public RemotePathResolver(PathConfig config) {
        super(config);
    }

    @Override
    public String convertPath(String input) {
        return MediaUtils.addPlcPrefix(input);
    }

    @Override
    public boolean needsConversion(String input) {
        return !input.startsWith(".plc_");
    }
}

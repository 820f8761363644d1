/*
 * Strips the five-character .plc_ prefix from stored file names, so .plc_clip.mp4 becomes
 * clip.mp4; names without it are left alone.
 */
package app.download.path;

public class PlcPathStripper extends MediaPathMigrator {
    public PlcPathStripper(PathConfig config) {
        super(config);
    }

    @Override
    public String convertPath(String input) {
        if (input.startsWith(".plc_")) {
            return input.substring(5);
        }
        return input;
    }

    @Override
    public boolean needsConversion(String input) {
        return input.startsWith(".plc_");
    }
}

/*
 * Shared single-instance filename filter that accepts only names beginning with "MediaDataBox".
 * The directory argument is ignored, and a null name returns false before startsWith could throw.
 */
package app.media.filter;

import java.io.File;
import java.io.FilenameFilter;

public final class MediaDataBoxFilter implements FilenameFilter {

	public static final MediaDataBoxFilter INSTANCE = new MediaDataBoxFilter();

	@Override
    public final boolean accept(final File dir, final String name) {
		return name != null && name.startsWith("MediaDataBox");
    }
}

/*
 * Visitor action that hides one file. A non-empty name that is not .nomedia and lacks the ".plc_"
 * prefix is renamed in place through MediaUtils.addPlcPrefix. The old path is then removed from
 * the media store.
 */
package app.storage;

import app.media.util.MediaUtils;
import file.ops.FileMover;
import file.util.PathUtils;
import app.media.MediaScanner;

import java.io.File;

public final class NoMediaFileMover implements DirectoryCoder.FileScanner.FileVisitorAction {

	public static final NoMediaFileMover INSTANCE = new NoMediaFileMover();

	@Override
	public final void visit(final File file, final MediaScanner msr) {
        String fileName = file.getName();
        boolean hidable = !fileName.isEmpty() && !PathUtils.getFileName(fileName).equals(".nomedia");

        // Names that already carry the prefix are skipped, so a repeated walk does not prefix them
        // twice.
        if (hidable && !fileName.startsWith(".plc_")) {
            fileName = MediaUtils.addPlcPrefix(fileName);
            File newFile = new File(PathUtils.getParentPath(file.getAbsolutePath()), fileName);
            FileMover mover = new FileMover(file, newFile);
            mover.move();
            // The old absolute path is passed, not newFile's.
            msr.removeFromMediaStore(file.getAbsolutePath());
        }
	}
}

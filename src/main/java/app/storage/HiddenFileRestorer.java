/*
 * Visitor action that un-hides one file. For a name MediaUtils.isPlcKey accepts, it strips a
 * leading ".plc_" if present, moves the file to that name in the same directory, and asks the
 * MediaScanner to scan the new path.
 */
package app.storage;

import app.media.util.MediaUtils;
import file.ops.FileMover;
import file.util.PathUtils;
import app.media.MediaScanner;

import java.io.File;

public final class HiddenFileRestorer implements DirectoryCoder.FileScanner.FileVisitorAction {

	public static final HiddenFileRestorer INSTANCE = new HiddenFileRestorer();

	@Override
	public final void visit(final File file, final MediaScanner msr) {
        String fileName = file.getName();

        if (!MediaUtils.isPlcKey(fileName)) {
            return;
        }

        int prefixLen = ".plc_".length();
        boolean startsWith = fileName.startsWith(".plc_");

        // For example, ".plc_a.jpg" becomes "a.jpg"; an accepted name without the prefix keeps its
        // own path.
        fileName = startsWith ? fileName.substring(prefixLen) : fileName;
        File newFile = new File(PathUtils.getParentPath(file.getAbsolutePath()), fileName);
        FileMover mover = new FileMover(file, newFile);
        mover.move();

        msr.scanFile(newFile.getAbsolutePath());
	}
}

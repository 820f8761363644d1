/*
 * Moves the contents of one directory into another, then updates the media index for both
 * locations. moveDirectory builds a FileCopier with resource messages, loads the source
 * directory's entries into its secondary list and moves them with GENERATE_UNIQUE_FILENAME, so a
 * clashing name gets a new name instead of overwriting. Afterwards it optionally rescans the
 * destination through MediaScanner and always removes the source path and its children from the
 * MediaStore.
 */
package app.media;

import android.content.Context;

import file.ops.OverwritePolicy;
import lib.shared.app.files.copy.FileCopier;
import app.files.listener.TransferListener;
import app.files.messages.ResourceMessages;
import file.util.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DirectoryMover {

    public Context context;
    public MediaScanner mediaScanner;

    public DirectoryMover(Context context, MediaScanner mediaScanner) {
        this.context = context;
        this.mediaScanner = mediaScanner;
    }

    public void moveDirectory(String srcDirPath, String dstDirPath, boolean rescanDestination) {
        // Equal paths skip only the file transfer; the media steps below still run.
        if (!srcDirPath.equals(dstDirPath)) {
            FileCopier copier = new FileCopier(new ResourceMessages(context));
            File dstDir = new File(dstDirPath);
            dstDir.mkdirs();

            File[] files = new File(srcDirPath).listFiles();
            // listFiles returns null for a missing or unreadable source; an empty list then makes
            // both transfer passes do nothing.
            List<File> fileList = files == null ? new ArrayList<File>() : Arrays.asList(files);

            // Move the directory's contents, renaming on name clashes
            copier.primaryFiles.clear();
            copier.secondaryFiles.clear();
            copier.secondaryFiles.addAll(fileList);
            TransferListener listener = new TransferListener();
            OverwritePolicy policy = OverwritePolicy.GENERATE_UNIQUE_FILENAME;
            copier.transferFiles(copier.primaryFiles, dstDir, policy, copier.new CopyHandler(listener));
            copier.transferFiles(copier.secondaryFiles, dstDir, policy, copier.new MoveHandler(listener));
            copier.primaryFiles.clear();
            copier.secondaryFiles.clear();

            // File.delete removes only an empty directory, so the source stays if any entry failed
            // to move.
            new File(srcDirPath).delete();
        }
        if (rescanDestination) {
            mediaScanner.scanFile(dstDirPath);
        }
        mediaScanner.removeFromMediaStore(srcDirPath);

    }
}

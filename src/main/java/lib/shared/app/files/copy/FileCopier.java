/*
 * Transfers a list of files into a destination directory, deciding per file whether to skip,
 * overwrite or rename, and handing the actual work to a TransferCallback. CopyHandler copies
 * through file.ops.FileCopier and MoveHandler moves through FileMover, both passing the shared
 * messages and a TransferListener. primaryFiles and secondaryFiles are working lists that callers
 * fill and clear around transferFiles, as DirectoryMover does for its copy and move passes.
 */
package lib.shared.app.files.copy;

import file.ops.FileMover;
import file.ops.FileOperationException;
import file.ops.OverwritePolicy;
import app.files.listener.TransferListener;
import app.files.messages.FileMessages;
import file.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileCopier {

    public List<File> primaryFiles = new ArrayList<File>();
    public List<File> secondaryFiles = new ArrayList<File>();

    public FileMessages messages;

    public FileCopier(FileMessages messages) {
        this.messages = messages;
    }

    /**
     * The target for each file is destinationDir plus its name: the same absolute path goes to
     * skip, a missing target or OVERRIDE_ALL transfers with overwrite true, and
     * GENERATE_UNIQUE_FILENAME transfers to a fresh name with overwrite false; any other policy
     * leaves an existing target untouched.
     */
    public final void transferFiles(List<File> files, File destinationDir, OverwritePolicy overwritePolicy, TransferCallback transferCallback) {
        for (File srcFile : files) {
            File destFile = new File(destinationDir, srcFile.getName());

            // Moving /a/x.jpg into /a makes the target /a/x.jpg itself, so the file is handed to
            // skip.
            if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
                transferCallback.skip(srcFile);
            }
            else if (!destFile.exists() || overwritePolicy == OverwritePolicy.OVERRIDE_ALL) {
                transferCallback.transfer(srcFile, destFile, true);
            }
            else if (overwritePolicy == OverwritePolicy.GENERATE_UNIQUE_FILENAME) {
                transferCallback.transfer(srcFile, generateUniqueFile(destinationDir.getPath(), srcFile.getName()), false);
            }
        }
    }

    public interface TransferCallback {
        void skip(File file);
        void transfer(File srcFile, File destFile,boolean overwrite);
    }

    public class CopyHandler implements TransferCallback {

        public TransferListener listener;

        public CopyHandler(TransferListener listener) {
            this.listener = listener;
        }

        @Override
        public void skip(File srcFile) {
            // Create copy of file with a new generated name
            File destFile = generateUniqueFile(srcFile.getParent(), srcFile.getName());
            new file.ops.FileCopier(srcFile, destFile, false, listener, messages).execute();
        }

        @Override
        public void transfer(File srcFile, File destFile, boolean overwrite) {
            // Copy file to the given destination
            new file.ops.FileCopier(srcFile, destFile, overwrite, listener, messages).execute();
        }
    }

    public class MoveHandler implements TransferCallback {

        public TransferListener listener;

        public MoveHandler(TransferListener listener) {
            this.listener = listener;
        }

        @Override
        public void skip(File file) {
            // Do nothing, no need to move a file in the same directory, where it already exists
        }

        @Override
        public void transfer(File srcFile, File destFile, boolean overwriteExisting) {
            new FileMover(srcFile, destFile, overwriteExisting, listener, messages).move();
        }
    }

    /**
     * Turns the checked IOException into an unchecked FileOperationException whose text is the
     * format message with the file name filled in, so the failure ends the surrounding
     * transferFiles loop.
     */
    public final File generateUniqueFile(String dirPath, String forFilename) {
        try {
            return PathUtils.createUniqueFile(dirPath, forFilename);
        } catch (IOException e) {
            String errMsg = String.format(messages.getGenerateUniqueErrorMessage(), forFilename);
            throw new FileOperationException(errMsg);
        }
    }
}

/*
 * Runs FileTreeWalker over a small temporary tree with a recording visitor. The tree holds a.txt
 * at the root, plus skip/x.txt and keep/y.txt. The recorder skips the directory whose name it was
 * given and returns a fixed result for every file. The first test shows that skipping hides both
 * the files and the leave callback of that directory; the second shows that STOP from a file ends
 * the walk at once and is returned to walk's caller.
 */
package file.ops;

import static org.junit.Assert.assertEquals;

import app.files.visitor.FileVisitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTreeWalkerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * visitFailed is where the walker reports leaving a directory, after its children, so the
     * recorder logs those names as left directories.
     */
    static class Recorder implements FileVisitor {
        final List<String> files = new ArrayList<>();
        final List<String> leftDirectories = new ArrayList<>();
        final String skipped;
        final VisitResult onFile;

        Recorder(String skipped, VisitResult onFile) {
            this.skipped = skipped;
            this.onFile = onFile;
        }

        @Override
        public VisitResult preVisitDirectory(File directory) {
            return directory.getName().equals(skipped) ? VisitResult.SKIP_DIRECTORY : VisitResult.CONTINUE;
        }

        @Override
        public VisitResult visitFile(File file) {
            files.add(file.getName());
            return onFile;
        }

        @Override
        public VisitResult visitFailed(File file) {
            leftDirectories.add(file.getName());
            return VisitResult.CONTINUE;
        }
    }

    File tree() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "skip").mkdir();
        new File(root, "keep").mkdir();
        new File(root, "a.txt").createNewFile();
        new File(root, "skip/x.txt").createNewFile();
        new File(root, "keep/y.txt").createNewFile();
        return root;
    }

    @Test
    public void aSkippedDirectoryIsNeitherEnteredNorLeft() throws Exception {
        File root = tree();
        Recorder recorder = new Recorder("skip", FileVisitor.VisitResult.CONTINUE);
        assertEquals(FileVisitor.VisitResult.CONTINUE, new FileTreeWalker(root, recorder).walk(root));
        // The listing order of a directory is not fixed, so the file names are sorted before
        // comparing.
        Collections.sort(recorder.files);
        assertEquals(Arrays.asList("a.txt", "y.txt"), recorder.files);
        // A directory is left after its children.
        assertEquals(Arrays.asList("keep", "root"), recorder.leftDirectories);
    }

    @Test
    public void stopEndsTheWholeWalk() throws Exception {
        File root = tree();
        Recorder recorder = new Recorder(null, FileVisitor.VisitResult.STOP);
        assertEquals(FileVisitor.VisitResult.STOP, new FileTreeWalker(root, recorder).walk(root));
        // Only the first file reached is recorded, and no directory is ever left.
        assertEquals(1, recorder.files.size());
        assertEquals(Collections.emptyList(), recorder.leftDirectories);
    }
}

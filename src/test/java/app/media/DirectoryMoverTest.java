/*
 * Moves a folder with DirectoryMover and checks three things: the source is gone, the files
 * arrive, and the media scanner is told about moved paths except those under a folder that holds
 * .nomedia. It then turns scanning off and on for the destination through the application's
 * MediaScanner and counts the paths reported to the shadow MediaScannerConnection.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;

import valnonix.apps.instavd.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class DirectoryMoverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates any missing parent folders first. createNewFile leaves an existing file as it is.
     */
    File file(File dir, String path) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void movesTheFolderAndRescansAllButNoMediaTrees() throws Exception {
        File src = folder.newFolder("old");
        File dst = new File(folder.getRoot(), "new");
        file(src, "a.jpg");
        file(src, "clip/b.mp4");
        file(src, "hidden/.nomedia");
        file(src, "hidden/c.jpg");
        // The destination already holds a file with the same name as one in the source. Afterwards
        // the destination lists four top-level entries.
        file(dst, "a.jpg");
        MediaScanner scanner = MyApplication.instance.getCacheManager();

        new DirectoryMover(MyApplication.instance, scanner).moveDirectory(src.getPath(), dst.getPath(), true);

        assertFalse(src.exists());
        assertEquals(4, dst.list().length);
        assertTrue(new File(dst, "hidden/c.jpg").exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dst, "clip/b.mp4").getAbsolutePath()));
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dst, "hidden/c.jpg").getAbsolutePath()));

        // Clears the paths saved by the move, so that only the scans below are counted.
        ShadowMediaScannerConnection.reset();
        scanner.setMediaScanEnabled(dst.getPath(), false);
        scanner.scanFile(dst.getPath());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        scanner.setMediaScanEnabled(dst.getPath(), true);
        scanner.scanFile(dst.getPath());
        // With scanning turned off for the folder, scanFile reports nothing. Turned back on, the
        // same call reports three paths.
        assertEquals(3, ShadowMediaScannerConnection.getSavedPaths().size());
    }
}

/*
 * Exercises moves and copies at two levels. One is FileCopier.transferFiles with a MoveHandler,
 * which applies an OverwritePolicy to each top-level entry; the other is the file.ops FileMover
 * and FileCopier. A move within one mount keeps timestamps; a move across mounts copies through
 * the caller's listener and then deletes the source. Failures surface as FileOperationException
 * with a message from DefaultFileMessages. MountPointResolver.mountPoints is shared static state,
 * so the test that fills it clears it again.
 */
package lib.shared.app.files.copy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.files.listener.TransferListener;
import app.files.messages.DefaultFileMessages;
import app.storage.mount.MountPointResolver;
import file.ops.FileMover;
import file.ops.FileOperationException;
import file.ops.OverwritePolicy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCopierTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes and reads as UTF-8 so that contents compare exactly with the literals in the tests.
     */
    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The folder move of the storage chooser: every entry moves, a clash gets a unique name. */
    @Test
    public void movesAFoldersEntriesRenamingOnClashes() throws Exception {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        write(new File(src, "a.jpg"), "new");
        write(new File(dst, "a.jpg"), "old");
        new File(src, "album").mkdir();
        write(new File(src, "album/b.mp4"), "video");
        // A rename on the same mount keeps the modification time; a copy would not.
        new File(src, "album/b.mp4").setLastModified(1000000000000L);

        FileCopier copier = new FileCopier(new DefaultFileMessages());
        // MoveHandler is an inner class, so it is created through the copier instance it belongs
        // to.
        copier.transferFiles(Arrays.asList(src.listFiles()), dst, OverwritePolicy.GENERATE_UNIQUE_FILENAME,
                copier.new MoveHandler(new TransferListener()));

        assertEquals("old", read(new File(dst, "a.jpg")));
        // The clashing a.jpg is stored under a name with _1 before the extension, while the
        // existing file keeps its content.
        assertEquals("new", read(new File(dst, "a_1.jpg")));
        assertEquals("video", read(new File(dst, "album/b.mp4")));
        assertEquals(1000000000000L, new File(dst, "album/b.mp4").lastModified());
        // The source folder ends empty: both the file and the whole album folder have moved.
        assertArrayEquals(new String[0], src.list());
    }

    @Test
    public void aClashWithoutUniqueNamesIsPassedOver() throws Exception {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        write(new File(src, "a.jpg"), "new");
        write(new File(dst, "a.jpg"), "old");
        FileCopier copier = new FileCopier(new DefaultFileMessages());
        // With OVERRIDE_NONE the clash leaves both files as they were. The same call with
        // OVERRIDE_ALL then replaces the target and removes the source.
        copier.transferFiles(Arrays.asList(src.listFiles()), dst, OverwritePolicy.OVERRIDE_NONE,
                copier.new MoveHandler(new TransferListener()));
        assertEquals("new", read(new File(src, "a.jpg")));
        assertEquals("old", read(new File(dst, "a.jpg")));

        copier.transferFiles(Arrays.asList(src.listFiles()), dst, OverwritePolicy.OVERRIDE_ALL,
                copier.new MoveHandler(new TransferListener()));
        assertFalse(new File(src, "a.jpg").exists());
        assertEquals("new", read(new File(dst, "a.jpg")));
    }

    @Test
    public void moveErrorsCarryTheirMessage() throws Exception {
        File dir = tmp.newFolder("dir");
        File missing = new File(dir, "missing.jpg");
        try {
            new FileMover(missing, new File(dir, "x.jpg")).move();
            fail();
        } catch (FileOperationException e) {
            assertEquals("File " + missing.getPath() + " does not exist", e.getMessage());
        }
        File source = new File(dir, "a.jpg");
        File target = new File(dir, "b.jpg");
        write(source, "a");
        write(target, "b");
        try {
            // FileMover never replaces an existing target, and the source stays in place, as
            // checked after the catch.
            new FileMover(source, target).move();
            fail();
        } catch (FileOperationException e) {
            assertEquals("File " + target.getPath() + " already exists", e.getMessage());
        }
        assertTrue(source.exists());
        // A folder can't be renamed into itself.
        File inside = new File(dir, "sub/moved");
        inside.getParentFile().mkdir();
        try {
            new FileMover(dir, inside).move();
            fail();
        } catch (FileOperationException e) {
            // This failure has no specific message, so the generic unknown-error text is used.
            assertEquals(new DefaultFileMessages().getUnknownErrorMessage(), e.getMessage());
        }
    }

    /** What a move across mounts does before it deletes the source: a recursive copy. */
    @Test
    public void copiesAFolderRecursively() throws Exception {
        File src = tmp.newFolder("src");
        new File(src, "sub").mkdir();
        write(new File(src, "sub/c.txt"), "text");
        File dst = new File(tmp.getRoot(), "copy");
        // The name is qualified because this test's own package has a FileCopier too. The target
        // folder does not exist yet and is created by the copy, while the source stays.
        new file.ops.FileCopier(src, dst, false, new TransferListener(), new DefaultFileMessages()).execute();
        assertEquals("text", read(new File(dst, "sub/c.txt")));
        assertTrue(new File(src, "sub/c.txt").exists());
    }

    /** Across mounts the caller's listener hears of the copy before it starts, then the source goes. */
    @Test
    public void aMoveAcrossMountsCopiesAfterTellingTheListener() throws Exception {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        write(new File(src, "a.jpg"), "a");
        List<String> heard = new ArrayList<>();
        // Registering src as a mount point puts source and target on different mounts, so the move
        // cannot be a rename.
        MountPointResolver.mountPoints.add(src.getPath() + File.separator);
        try {
            new FileMover(new File(src, "a.jpg"), new File(dst, "a.jpg"), false, new TransferListener() {
                @Override
                public void onBefore(File source, File target) {
                    heard.add("before");
                }

                @Override
                public void onAfter(File source, File target) {
                    heard.add("after");
                }
            }, new DefaultFileMessages()).move();
        } finally {
            // Cleared in finally so the static list does not leak into other tests, even when the
            // move throws.
            MountPointResolver.mountPoints.clear();
        }
        // Only onBefore was heard; onAfter is not called on this path, yet the copy completes and
        // the source is deleted.
        assertEquals(Arrays.asList("before"), heard);
        assertEquals("a", read(new File(dst, "a.jpg")));
        assertFalse(new File(src, "a.jpg").exists());
    }
}

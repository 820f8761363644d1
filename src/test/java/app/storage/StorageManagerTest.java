/*
 * Checks which volume strategy StorageManager picks for the SDK level Robolectric reports, and
 * what that strategy lists. At the default level the singleton holds an AndroidRStrategy whose
 * only emulated path is the public Downloads folder. With SDK_INT forced to Q or KITKAT, a newly
 * built manager yields a MarshmallowStrategy over the external storage root; on KitKat it also
 * lists the app's files folder as a private path. findContainingRoot maps a path to the listed
 * root that holds it, and StoragePaths turns a chosen folder into Downloads plus the default
 * album.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import app.storage.volume.strategy.AndroidRStrategy;
import app.storage.volume.strategy.BaseStrategy;
import app.storage.volume.strategy.MarshmallowStrategy;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import valnonix.apps.instavd.R;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsTheVolumesAndFindsThePathsRoot() {
        BaseStrategy strategy = (BaseStrategy) StorageManager.getInstance().strategy;
        assertTrue(strategy instanceof AndroidRStrategy);
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        assertEquals(Collections.singletonList(downloads), strategy.emulatedPaths);
        // A file two levels under Downloads resolves to Downloads itself, the listed root that
        // contains it.
        assertEquals(downloads, strategy.findContainingRoot(downloads + "/Album/a.jpg", strategy.allPaths));
        // A path under no listed root falls back to "/".
        assertEquals("/", strategy.findContainingRoot("/elsewhere/a.jpg", strategy.allPaths));
        // From R on, no choice asks for the storage permission.
        assertFalse(strategy.accept(downloads));
    }

    @Test
    public void belowAndroidRTheStorageRootsAreListedAndNeedPermission() {
        // Both paths are read first and reused as the expected values at both forced levels below.
        String root = Environment.getExternalStorageDirectory().getPath();
        String appRoot = RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        // A fresh manager is built instead of the singleton, so its strategy reflects the SDK_INT
        // set just above.
        BaseStrategy strategy = (BaseStrategy) new StorageManager(RuntimeEnvironment.getApplication()).strategy;
        assertTrue(strategy instanceof MarshmallowStrategy);
        assertEquals(Collections.singletonList(root), strategy.emulatedPaths);
        assertTrue(strategy.accept(root));
        // Inside the app's own external files folder no permission is needed, so accept is false
        // there.
        assertFalse(strategy.accept(appRoot + "/files"));

        // KitKat also lists the app's own folders, as private ones.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        strategy = (BaseStrategy) new StorageManager(RuntimeEnvironment.getApplication()).strategy;
        assertEquals(Collections.singletonList(root), strategy.emulatedPaths);
        assertEquals(Collections.singletonList(appRoot), strategy.privatePaths);
        // A file under files/ resolves to the private root, not to the public one.
        assertEquals(appRoot, strategy.findContainingRoot(appRoot + "/files/a.jpg", strategy.allPaths));
    }

    /** A chosen root gets the Downloads folder and the album once. */
    @Test
    public void theDownloadFolderIsBuiltOnTheChosenRoot() throws Exception {
        File root = tmp.newFolder("0");
        // Pointing both the storage root and the public directory at the temporary folder makes
        // Downloads resolve to 0/Download, as the next assertion checks.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(root.toPath());
        String album = RuntimeEnvironment.getApplication().getString(R.string.defaultAlbumName);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(new File(root, "Download"), downloads);
        // Saving the bare root still yields Downloads plus the album, so 0 becomes
        // 0/Download/<album>. Saving Downloads itself gives the same path, so the album is never
        // appended twice.
        StoragePaths.saveDownloadDirectory(root.getPath());
        assertEquals(new File(downloads, album).getPath(), StoragePaths.getDownloadDirectory());
        StoragePaths.saveDownloadDirectory(downloads.getPath());
        assertEquals(new File(downloads, album).getPath(), StoragePaths.getDownloadDirectory());
    }
}

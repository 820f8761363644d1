/*
 * Sends text/plain ACTION_SEND intents to LinkShareHandlingActivity and checks the outcome. The
 * activity finishes during create either way. When the text holds a post link, it starts
 * AppService with ACTION_START_DOWNLOAD and only that link as DOWNLOAD_URL_PARAM. Otherwise it
 * shows a not-found toast and starts no service.
 */
package valnonix.apps.instavd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.service.AppService;

@RunWith(RobolectricTestRunner.class)
public class LinkShareHandlingActivityTest {
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedTextStartsTheDownloadOfItsLinkOnly() {
        // The link is cut out of the surrounding words, with its query string kept.
        assertTrue(share("Look at this https://www.instagram.com/p/ABC/?igsh=1 from today").isFinishing());
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), download.getComponent().getClassName());
        assertEquals("ACTION_START_DOWNLOAD", download.getAction());
        assertEquals("https://www.instagram.com/p/ABC/?igsh=1", download.getStringExtra("DOWNLOAD_URL_PARAM"));

        // A capitalised host still matches, and the line break ends the link.
        share("https://www.Instagram.com/p/XYZ/\nshared via the app");
        assertEquals("https://www.Instagram.com/p/XYZ/", shadowOf(app).getNextStartedService().getStringExtra("DOWNLOAD_URL_PARAM"));
    }

    @Test
    public void textWithoutPostLinkShowsTheToast() {
        // A /p/ path on another host does not count as a post link.
        assertTrue(share("https://example.org/p/ABC/").isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.appServiceErrorInstagramLinkNotFoundInSharedMsg), ShadowToast.getTextOfLatestToast());
    }

    LinkShareHandlingActivity share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // Only create runs, which is enough because the activity finishes there.
        return Robolectric.buildActivity(LinkShareHandlingActivity.class, send).create().get();
    }
}

/*
 * Checks link clean-up and link detection. filterQueryParams drops query parameters whose names
 * start with a given prefix, buildUrl puts the parts back together, and isHttpUrl accepts only
 * strings that begin with an http or https scheme.
 */
package app.media.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.common.DefaultCallback;

import java.net.URI;
import java.net.URL;
import java.util.Collections;

import org.junit.Test;

public class MediaUtilsTest {

    /** The service's clean-up of a link before it downloads it. */
    static String clean(String link) throws Exception {
        // URL.getPort gives -1 when the link names no port, so buildUrl receives -1 for the first
        // link and 8080 for the second.
        URL url = new URI(link).normalize().toURL();
        String query = MediaUtils.filterQueryParams(url.getQuery(), Collections.singletonList("utm_"), new DefaultCallback(null));
        return MediaUtils.buildUrl(url.getProtocol(), url.getHost(), url.getPort(), url.getPath(), query);
    }

    @Test
    public void dropsUtmParametersAndRebuildsTheLink() throws Exception {
        assertEquals("https://www.instagram.com/p/ABC123/?igshid=x1",
                clean("https://www.instagram.com/p/ABC123/?utm_source=ig_web_copy_link&igshid=x1"));
        assertTrue(MediaUtils.isHttpUrl("https://www.instagram.com/p/ABC123/"));
        assertTrue(MediaUtils.isHttpUrl("http://instagram.com/p/ABC123/"));
        assertFalse(MediaUtils.isHttpUrl("ftp://instagram.com/p/ABC123/"));
        // Text before the scheme makes the whole string fail, so the scheme must begin the string.
        assertFalse(MediaUtils.isHttpUrl("see https://instagram.com/p/ABC123/"));
    }

    @Test
    public void queryAndPortEdgeCases() throws Exception {
        // Only utm_ parameters: no '?' is left.
        assertEquals("http://host:8080/p/x/", clean("http://host:8080/p/x/?UTM_medium=a&utm_source=b"));
        // A null query gives an empty string, and a null callback is accepted.
        assertEquals("", MediaUtils.filterQueryParams(null, Collections.singletonList("utm_"), null));
        // Empty values lose their '=', later '=' stay in the value.
        assertEquals("a=1&b&c=x=y", MediaUtils.filterQueryParams("a=1&b=&c=x=y", Collections.singletonList("utm_"), null));
    }
}

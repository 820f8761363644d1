/*
 * Checks that UrlMatcher.findPrefix finds the post-path prefix inside free text whatever its
 * letter case, and returns null when the host is different.
 */
package app.download.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.core.util.Pair;

import org.junit.Test;

public class UrlMatcherTest {
    @Test
    public void findsThePostPrefixCaseInsensitively() {
        Pair<Integer, Integer> match = UrlMatcher.findPrefix("see https://www.Instagram.com/P/ABC123/ now");
        assertEquals(16, (int) match.first);
        assertEquals("instagram.com/p/".length(), (int) match.second);
        assertNull(UrlMatcher.findPrefix("https://example.com/p/ABC123/"));
    }
}

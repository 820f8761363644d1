/*
 * Locates a known post-link prefix in a URL so that PageParser can cut the post id after it.
 */
package app.download.page;

import androidx.core.util.Pair;

import java.util.Arrays;
import java.util.List;

public class UrlMatcher {
    public static final List<String> prefixes =
            Arrays.asList("instagram.com/p/", "instagram.com/tv/", "ig.me/");

    /**
     * Lowercases first so the match ignores case; the first listed prefix found wins, and null
     * means none matched.
     */
    public static Pair<Integer, Integer> findPrefix(String url) {
        url = url.toLowerCase();
        for (String prefix : prefixes) {
            int pos = url.indexOf(prefix);
            if (pos != -1) {
                return new Pair<>(pos, prefix.length());
            }
        }
        return null;
    }
}

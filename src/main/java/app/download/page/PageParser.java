/*
 * Turns a fetched post page into an InstagramItem. parsePage finds the first script whose data
 * mentions display_resources and cuts the JSON object out of it. It then gathers every value
 * stored under a "node" key, falling back to "shortcode_media" values when none of them carries
 * media. From these it builds one MediaData per distinct video or image, plus a description from
 * the first text node. The shortcode comes from extractPageId, which relies on UrlMatcher to
 * locate the post prefix, and every parse failure surfaces as a PageParseException carrying a URL.
 */
package app.download.page;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import androidx.core.util.Pair;

import app.common.AppHelpers;
import app.media.util.MediaUtils;
import app.media.model.InstagramItem;
import app.media.model.MediaData;

public class PageParser {
    public String extractPageId(String url) {
        Pair<Integer, Integer> pair = UrlMatcher.findPrefix(url);
        String id = url.substring(pair.first + pair.second);
        if (!id.isEmpty()) {
            int pos = id.indexOf('/');
            if (pos == -1) pos = id.length();
            url = id.substring(0, pos);
        }

        return url;
    }

    /**
     * Walks the JSON tree depth first and appends every value whose key equals type. A matched
     * value is not searched further, and array elements are searched only when they are objects.
     */
    public final void collectNodes(JSONObject json, String type, List<Object> result) throws JSONException {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = json.get(key);
            if (key.equals(type)) {
                result.add(value);
                continue;
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); ++i) {
                    Object o = array.get(i);
                    if (o instanceof JSONObject) {
                        collectNodes((JSONObject) o, type, result);
                    }
                }
                continue;
            }
            if (value instanceof JSONObject) {
                collectNodes((JSONObject) value, type, result);
            }
        }
    }

    /**
     * Returns true when no collected node is an object with a video_url or display_resources key;
     * an empty list also gives true.
     */
    public final boolean hasNoMedia(String pageUrl, List<Object> nodes) throws PageParseException {
        for (Object node : nodes) {
            if (!(node instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) node;
            if (item.has("video_url")) {
                return false;
            }
            if (item.has("display_resources")) {
                return false;
            }
        }
        return true;
    }

    public InstagramItem parsePage(String pageUrl, String json) throws PageParseException {
        // The second argument sets the base URI that script.baseUri() returns below.
        Document page = Jsoup.parse(json, pageUrl);
        // :containsData matches script data rather than visible text, and only the first matching
        // script is used.
        Element script = page.selectFirst("script:containsData(" + "display_resources" + ")");
        if (script == null) {
            throw new PageParseException(pageUrl);
        }

        String data = script.data();
        // Keeps everything from the first '{' to the last '}', dropping any surrounding script
        // text around the embedded JSON.
        int start = data.indexOf('{');
        int end = data.lastIndexOf('}');
        if (start == -1 || end == -1) {
            throw new PageParseException(pageUrl);
        }
        String feed = data.substring(start, end + 1);
        String url = script.baseUri();
        JSONObject feedRoot;
        try {
            feedRoot = new JSONObject(feed);
        } catch (JSONException ex) {
            throw new PageParseException(url);
        }

        List<Object> nodes;
        try {
            nodes = new ArrayList<>(16);
            collectNodes(feedRoot, "node", nodes);
        } catch (JSONException ex) {
            throw new PageParseException(pageUrl);
        }

        // When no node carries media, the shortcode_media objects are added as a second source;
        // the check is then repeated, and the page fails if still nothing qualifies.
        if (hasNoMedia(pageUrl, nodes)) {
            try {
                List<Object> mediaItems = new ArrayList<>(16);
                collectNodes(feedRoot, "shortcode_media", mediaItems);
                nodes.addAll(mediaItems);
            } catch (JSONException ex) {
                throw new PageParseException(pageUrl);
            }
        }

        if (hasNoMedia(pageUrl, nodes)) {
            throw new PageParseException(pageUrl);
        }

        String shortcode = extractPageId(pageUrl);

        List<MediaData> mediaList = new ArrayList<>(8);
        String description = "";
        // Checks run in order: a node with video_url is a video even if it also has text, text is
        // checked only on nodes without video_url, and display_resources is used only on nodes
        // that have neither.
        for (Object node : nodes) {
            if (!(node instanceof JSONObject)) {
                continue;
            }
            JSONObject item = (JSONObject) node;
            if (item.has("video_url")) {
                String imageUrl = null;
                String videoUrl = null;
                try {
                    // A video also keeps its largest display resource as its image, and a missing
                    // key in either one throws.
                    imageUrl = pickLargestResource(pageUrl, item);
                    videoUrl = item.getString("video_url");
                } catch (JSONException ex) {
                    throw new PageParseException(pageUrl);
                }
                MediaData media = new MediaData(shortcode, imageUrl, videoUrl);
                // Duplicates are dropped by MediaData equality, so the first occurrence keeps its
                // place in the list.
                if (!mediaList.contains(media)) {
                    mediaList.add(media);
                }
                continue;
            }

            if (item.has("text")) {
                // Only the first text node becomes the description.
                if (description.isEmpty()) {
                    try {
                        description = item.getString("text");
                    } catch (JSONException ex) {
                        throw new PageParseException(pageUrl);
                    }
                    try {
                        // Java escapes are undone first, then HTML entities, then blank and
                        // punctuation-only lines are removed; if any step throws, the raw text is
                        // kept because the assignment never happens.
                        String unescaped = StringEscapeUtils.unescapeJava(description);
                        description = normalizeText(StringEscapeUtils.unescapeHtml4(unescaped));
                    } catch (Exception ignored) {
                    }
                }
                continue;
            }

            if (item.has("display_resources")) {
                String imageUrl = pickLargestResource(pageUrl, item);
                MediaData media = new MediaData(shortcode, imageUrl, null);
                if (!mediaList.contains(media)) {
                    mediaList.add(media);
                }
            }
        }

        // This can still happen after the media check passed, for example when every media node
        // also has a text key and was taken as text.
        if (mediaList.isEmpty()) {
            throw new PageParseException(pageUrl);
        }

        // With pin lock active, the name of the file actually downloaded (video if present,
        // otherwise image) gets addPlcPrefix once, and names already passing isPlcKey are left
        // alone.
        if (AppHelpers.isPinLockActive()) {
            for (MediaData media : mediaList) {
                String fileName = media.hasVideo() ? media.videoFileName : media.imageFileName;
                if (AppHelpers.isPinLockActive() && !MediaUtils.isPlcKey(fileName)) {
                    fileName = MediaUtils.addPlcPrefix(fileName);
                    if (media.hasVideo()) {
                        media.videoFileName = fileName;
                    } else {
                        media.imageFileName = fileName;
                    }
                }
            }
        }

        return new InstagramItem(shortcode, pageUrl, description, mediaList);
    }

    /**
     * Returns the src of the entry with the largest config_width, and because of >= a later entry
     * wins a tie. Widths 640, 750 and 1080 give the 1080 src. Entries that are not objects are
     * skipped, while a missing key or an empty result throws.
     */
    public final String pickLargestResource(String url, JSONObject node) throws PageParseException {
        int maxSize = 0;
        String result = "";
        try {
            JSONArray resources = node.getJSONArray("display_resources");
            for (int j = 0; j < resources.length(); ++j) {
                Object o = resources.get(j);
                if (o instanceof JSONObject) {
                    JSONObject resource = resources.getJSONObject(j);
                    int size = resource.getInt("config_width");
                    if (size >= maxSize) {
                        result = resource.getString("src");
                        maxSize = size;
                    }
                }
            }
        } catch (JSONException ex) {
            throw new PageParseException(url);
        }

        if (result.isEmpty()) {
            throw new PageParseException(url);
        }
        return result;
    }

    /**
     * Splits on runs of CR and LF, trims each line and keeps only lines holding some character
     * other than dot, comma, space or tab, each ending in '\n'. For example, Hi, a blank line, ' .
     * .' and Bye become Hi\nBye\n, and empty input gives an empty string.
     */
    public final String normalizeText(String text) {
        StringBuilder result = new StringBuilder(text.length());
        String[] lines = text.split("[\\r\\n]+");
        for (String line : lines) {
            line = line.trim();
            boolean hasText = false;
            for (int i = 0; i < line.length(); ++i) {
                if (!"., \t".contains(String.valueOf(line.charAt(i)))) {
                    hasText = true;
                    break;
                }
            }
            if (hasText) {
                result.append(line);
                result.append('\n');
            }
        }
        return result.toString();
    }

    /**
     * The message embeds whatever URL is passed to the constructor.
     */
    public static class PageParseException extends Exception {
        public PageParseException(String pageUrl) {
            super("Can't parse instagram page: " + pageUrl);
        }
    }
}

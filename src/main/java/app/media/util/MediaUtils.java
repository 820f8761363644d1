/*
 * Collects static helpers used around a media player and its screens: query-string filtering, URL
 * building and scheme detection, file name, extension and MIME lookups, dialog building, view
 * tweaks and argument checks. The volume and orientation helpers read and write the shared player
 * state in PlayerState, namely the player, the loudness enhancer and the boost level. createDialog
 * and createDialogWithButtons both set titles through setDialogTitle. isHttpUrl relies on
 * getUrlScheme, setDrawableStart relies on isLeftToRight, and normalize builds on toLowerLocale.
 */
package app.media.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.core.widget.ImageViewCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;

import com.google.android.material.textfield.TextInputLayout;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;

import app.ui.storage.NoOpClickListener;
import file.util.MimeTypes;
import file.util.PathUtils;
import app.base.common.player.state.PlayerState;
import app.core.common.player.ui.OrientationMode;
import app.common.Callback;

import org.jsoup.nodes.Node;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import valnonix.apps.instavd.R;
import valnonix.apps.libcommon.mediaplayer.internal.CustomStyledPlayerView;

public final class MediaUtils {

    /**
     * Both fields start as null, and no method in this class reads them.
     */
    public static SharedPreferences preferences = null;
    public static Application application = null;

    /**
     * Removes every parameter whose name starts, ignoring case, with any of the prefixes, and
     * keeps the rest in their original order. For "utm_a=1&id=5&Utm_b" with prefix "UTM_" only
     * "id=5" survives. A parameter with an empty value is written back as just its name, so "x="
     * becomes "x". An empty prefix matches every name. A null or empty query gives "".
     */
    public static String filterQueryParams(String query, List<String> prefixes, Callback callback) {
        if (query != null && !query.isEmpty()) {
            StringBuilder sb = new StringBuilder(128);
            // Prefixes are lowercased once here, so each parameter name needs only one lowercasing
            // inside the loop.
            ArrayList<String> lowerPrefixes = new ArrayList<>(prefixes.size());
            for (String prefix : prefixes) {
                lowerPrefixes.add(prefix.toLowerCase());
            }
            ArrayList<Pair<String, String>> params = new ArrayList<>(8);
            for (String param : query.split("&")) {
                // The limit of 2 keeps any further '=' in the value, so "a=b=c" gives name "a" and
                // value "b=c".
                String[] split = param.split("=", 2);
                if (split.length != 0) {
                    params.add(new Pair<>(split[0], split.length > 1 ? split[1] : ""));
                }
            }
            for (Pair<String, String> param : params) {
                boolean dropped = false;
                String lowerName = param.first.toLowerCase();
                Iterator<String> iterator = lowerPrefixes.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    if (lowerName.startsWith(iterator.next())) {
                        dropped = true;
                        break;
                    }
                }
                if (!dropped) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(param.first);
                    String value = param.second;

                    if (!value.isEmpty()) {
                        sb.append('=');
                        sb.append(value);
                    }
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Nothing is set when title is null. An icon of -1 leaves the icon as it is.
     */
    public static void setDialogTitle(AlertDialog.Builder builder, String title, int icon) {
        if (title != null) {
            builder.setTitle(title);
            if (icon != -1) {
                builder.setIcon(icon);
            }
        }
    }

    /**
     * Alpha comes from percentage integer resources, so a resource value of 40 gives an alpha of
     * 0.4.
     */
    public static void setButtonEnabled(Context context, ImageButton imageButton, boolean enabled) {
        imageButton.setEnabled(enabled);
        imageButton.setAlpha(enabled ? ((float) context.getResources().getInteger(R.integer.exo_media_button_opacity_percentage_enabled)) / 100.0f : ((float) context.getResources().getInteger(R.integer.exo_media_button_opacity_percentage_disabled)) / 100.0f);
    }

    /**
     * Depends on the declaration order of OrientationMode. Ordinal 0 picks sensor portrait for a
     * portrait video and sensor landscape otherwise, including when there is no player or no
     * format. Ordinal 1 picks full sensor. Any other ordinal leaves the orientation unchanged.
     */
    public static void setOrientationLock(Activity activity, OrientationMode mode) {
        int ordinal = mode.ordinal();
        if (ordinal == 0) {
            ExoPlayer player = PlayerState.player;
            if (player != null) {
                Format videoFormat = player.getVideoFormat();
                if (videoFormat != null && isPortraitVideo(videoFormat)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    return;
                }
            }
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (ordinal == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * The start slot is index 0 (left) when the system is left-to-right and 2 (right) otherwise.
     * The top, end and bottom drawables are kept. An id of -1, or a drawable that fails to load,
     * changes nothing.
     */
    public static void setDrawableStart(TextView textView, int drawableRes) {
        if (drawableRes != -1) {
            Drawable drawable = AppCompatResources.getDrawable(textView.getContext(), drawableRes);
            if (drawable != null) {
                int startIndex = isLeftToRight() ? 0 : 2;
                Drawable[] compoundDrawables = textView.getCompoundDrawables();
                compoundDrawables[startIndex] = drawable;
                textView.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
            }
        }
    }

    /**
     * A single color is applied for every view state.
     */
    public static void tintImage(ImageView imageView, int color) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color));
    }

    // Depth-first walk that calls head on entering and tail on leaving each node
    public static void traverseTree(NodeVisitor visitor, Node root) {
        NodeTraversor.traverse(visitor, root);
    }

    /**
     * Steps the music stream one notch up or down and mirrors the result on the player view. Below
     * the maximum, the system volume changes and the view shows the new level, or nothing when
     * muted. At the maximum, raising adds to PlayerState.volumeBoost (capped at 10) when
     * allowBoost holds and an enhancer exists. Lowering removes boost before any volume. The view
     * then shows max plus boost, so a max of 15 with a boost of 3 shows " 18". The highlight and
     * the enhancer's enabled state follow whether any boost remains.
     */
    public static void adjustVolume(AudioManager audioManager, CustomStyledPlayerView customStyledPlayerView, boolean raise, boolean allowBoost) {
        // allowBoost allows boosting beyond the maximum.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // In the boost branch this keeps the starting level; in the other branch it is recomputed
        // from the new level unless a retry happened.
        boolean audible = streamVolume != 0;
        boolean hasEnhancer = PlayerState.loudnessEnhancer != null;
        // Without an enhancer there is nothing to boost with, so the caller's flag is overridden.
        if (!hasEnhancer) {
            allowBoost = false;
        }
        // At max volume, raising it or an already set boost goes through the LoudnessEnhancer
        if (streamVolume == streamMaxVolume && (raise || PlayerState.volumeBoost != 0)) {
            if (allowBoost && raise && PlayerState.volumeBoost < 10) {
                PlayerState.volumeBoost++;
            } else if (!raise && PlayerState.volumeBoost > 0) {
                PlayerState.volumeBoost--;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (PlayerState.loudnessEnhancer != null) {
                    // Target gain is in millibels, so each boost step adds 200 mB (2 dB) and a
                    // boost of 10 gives 2000.
                    PlayerState.loudnessEnhancer.setTargetGain(200 * PlayerState.volumeBoost);
                }
            }
            customStyledPlayerView.setCustomErrorMessage(" " + (streamMaxVolume + PlayerState.volumeBoost));
        } else {
            if (hasEnhancer) {
                // The enhancer is switched off while the system volume moves; at the end it is
                // enabled again only if volumeBoost is still above 0.
                PlayerState.loudnessEnhancer.setEnabled(false);
            }
            boolean retried = false;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, raise ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            int newVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (raise && streamVolume == newVolume) {
                int minVolume;
                // getStreamMinVolume exists from API 28; before that the minimum is taken as 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    minVolume = 0;
                } else {
                    minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
                }
                // The volume did not rise: try again with the system volume UI
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != minVolume) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE | AudioManager.FLAG_SHOW_UI);
                    retried = true;
                }
            }
            // After a retry the message text is not updated and audible keeps its starting value.
            if (!retried) {
                audible = newVolume != 0;
                StringBuilder sb = new StringBuilder();
                // A muted stream gives an empty message.
                if (audible) {
                    sb.append(" ");
                    sb.append(newVolume);

                }

                customStyledPlayerView.setCustomErrorMessage(sb.toString());
            }
        }
        customStyledPlayerView.setIconVolume(audible);
        if (hasEnhancer) {
            PlayerState.loudnessEnhancer.setEnabled(PlayerState.volumeBoost > 0);
        }
        customStyledPlayerView.setHighlight(PlayerState.volumeBoost > 0);
    }

    public static String buildUrl(String scheme, String host, int port, String path, String query) {
        String queryPart;
        if (query.isEmpty() || query.charAt(0) == '?') {
            queryPart = query;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            sb.append(query);

            queryPart = sb.toString();
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(scheme);
        sb2.append("://");
        sb2.append(host);
        sb2.append(port != -1 ? ":" + port : "");
        sb2.append(path);
        sb2.append(queryPart);

        return sb2.toString();
    }

    /**
     * Uses the system display density and truncates, so 3 dp at density 2.625 gives 7 rather than
     * 7.875.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Repeated calls are harmless: a name that already has the prefix is returned unchanged, so
     * "a" and ".plc_a" both give ".plc_a".
     */
    public static String addPlcPrefix(String name) {
        if (name.startsWith(".plc_")) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(".plc_");
        sb.append(name);

        return sb.toString();
    }

    /**
     * Two nulls count as equal; otherwise a's equals decides.
     */
    public static boolean equalsSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * File URIs are judged only by whether the path exists on disk. Other schemes are judged by
     * opening and closing a stream through the content resolver. Any exception counts as
     * unreadable, including one caused by a null stream.
     */
    public static boolean isUriReadable(Context context, Uri uri) {
        boolean readable;
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).exists();
        }
        try {
            context.getContentResolver().openInputStream(uri).close();
            readable = true;
        } catch (Exception e) {
            readable = false;
        }
        return readable;
    }

    /**
     * Searches depth first and returns the first match on the preference key, paired with its direct
     * parent group. A match at the top returns the group that was passed in.
     */
    public static Pair<Preference, PreferenceGroup> findPreference(String key, Preference preference, PreferenceGroup parent) {
        Pair<Preference, PreferenceGroup> found;
        if (preference.getKey() != null && preference.getKey().equals(key)) {
            return new Pair<>(preference, parent);
        }
        if (!(preference instanceof PreferenceGroup)) {
            return null;
        }
        PreferenceGroup group = (PreferenceGroup) preference;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            found = findPreference(key, group.getPreference(i), group);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Gives "MM:SS" under an hour and "H:MM:SS" from an hour up. So 65,000 ms gives "01:05" and
     * 3,725,000 ms gives "1:02:05": 3725 s, 125 s past the hour is 2 minutes, and 5 seconds
     * remain. Negative input is formatted as its absolute value. String.format uses the default
     * locale.
     */
    public static String formatDuration(long millis) {
        long seconds = Math.abs((long) (((int) millis) / 1000));
        long minutes = Math.abs((long) (((int) (seconds % 3600)) / 60));
        long hours = Math.abs((long) (((int) seconds) / 3600));
        if (hours > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("%d:%02d:%02d");
            sb.append("");
            return String.format(sb.toString(), Arrays.copyOf(new Object[]{Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds % 60)}, 3));
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("%02d:%02d");
        sb2.append("");
        return String.format(sb2.toString(), Arrays.copyOf(new Object[]{Long.valueOf(minutes), Long.valueOf(seconds % 60)}, 2));
    }

    /**
     * Returns the first run of letters and digits in the extension of the URL path, so
     * ".../123_456_n.jpg?x=1" gives "jpg". A malformed URL is treated as an empty path. A name with
     * no extension gives "".
     */
    public static String extractFileName(String url) {
        String path;
        String empty = "";
        try {
            path = new URL(url).getPath();
        } catch (MalformedURLException unused) {
            path = empty;
        }
        String name = PathUtils.getExtensionWithoutDot(path);
        if (name.length() == 0) {
            return empty;
        }
        // When the extension holds no letter or digit, start stops at its length and the result is
        // empty.
        int start = 0;
        while (true) {
            if (start >= name.length()) {
                start = name.length();
                break;
            } else if (Character.isLetterOrDigit(name.charAt(start))) {
                break;
            } else {
                start++;
            }
        }
        int end = -1;
        if (start != -1) {
            // The scan for the end begins one past start, whose character is already known to be a
            // letter or digit.
            int i = start + 1;
            while (true) {
                if (i >= name.length()) {
                    i = name.length();
                    break;
                } else if (!Character.isLetterOrDigit(name.charAt(i))) {
                    break;
                } else {
                    i++;
                }
            }
            end = i;
        }
        if (start != -1) {
            return name.substring(start, end);
        }
        return empty;
    }

    /**
     * For content URIs the display name column of the provider's first row is used. Otherwise, or
     * when there is no cursor, no row or a null name, the last path segment is used. Text after
     * the last dot is then cut off unless the name starts with a dot. So "clip.final.mp4" gives
     * "clip.final" and ".nomedia" stays as it is.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String name;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    } else {
                        name = null;
                    }
                } catch (Throwable th) {
                    // The cursor is closed on both paths: here before rethrowing, and after the
                    // block on normal exit.
                    cursor.close();
                    throw th;
                }
            } else {
                name = null;
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            name = null;
        }
        if (name == null) {
            name = uri.getPath();
            int lastSlash = name.lastIndexOf('/');
            if (lastSlash != -1) {
                name = name.substring(lastSlash + 1);
            }
        }
        return name.indexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name;
    }

    /**
     * Tries the platform MimeTypeMap first, then maps the extension to a FileCategory and returns
     * a type for that category. An unknown extension becomes ARCHIVE when it matches one of the
     * versioned patterns, and OTHER otherwise.
     */
    public static String getMimeType(String extension) {
        MimeTypes.FileCategory fileCategory;
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeTypeFromExtension != null) {
            return mimeTypeFromExtension;
        }
        MimeTypes.FileCategory knownCategory = MimeTypes.typesByExtension.get(extension.toLowerCase());
        if (knownCategory == null) {
            String lowerExtension = extension.toLowerCase();
            Iterator<Pattern> it = MimeTypes.versionPatterns.iterator();
            boolean versioned = false;
            while (true) {
                if (it.hasNext()) {
                    if (it.next().matcher(lowerExtension).matches()) {
                        versioned = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (versioned) {
                fileCategory = MimeTypes.FileCategory.ARCHIVE;
            } else {
                fileCategory = MimeTypes.FileCategory.OTHER;
            }
        } else {
            fileCategory = knownCategory;
        }
        switch (fileCategory.ordinal()) {
            case 0:
            case 4:
            case 5:
                return "application/*";
            case 1:
                return "image/*";
            case 2:
                return "audio/*";
            case 3:
                return "video/*";
            case 6:
                return "application/x-bittorrent";
            default:
                return null;
        }
    }

    public static String getUrlScheme(String link) {
        try {
            URL url = new URL(link);
            if (url.getProtocol() != null) {
                return url.getProtocol();
            }
        } catch (MalformedURLException unused) {
        }
        if (link.startsWith("about:")) {
            return "about";
        }
        if (link.startsWith("data:")) {
            return "data";
        }
        if (link.startsWith("blob:")) {
            return "blob";
        }
        if (link.startsWith("market://")) {
            return "market";
        }
        int colon = link.indexOf(':');
        if (colon == -1 || link.startsWith("://", colon)) {
            return null;
        }
        return link.substring(0, colon);
    }

    /**
     * Returns the field's text, or sets the error string on the layout and returns null when the
     * text is empty. Whitespace-only text counts as present, and an earlier error is not cleared
     * on success.
     */
    public static String getTextOrError(Context context, EditText editText, TextInputLayout textInputLayout, int errorRes) {
        String text = editText.getText().toString();
        if (!text.isEmpty()) {
            return text;
        }
        textInputLayout.setError(context.getString(errorRes));
        return null;
    }

    /**
     * From API 24 a content URI is built through the FileProvider whose authority is the package
     * name plus ".fileProvider". That authority must match the provider declared for the app.
     * Older versions get a plain file URI.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getApplicationContext().getPackageName());
            sb.append(".fileProvider");
            return FileProvider.getUriForFile(context.getApplicationContext(), sb.toString(), file);
        }
        return Uri.fromFile(file);
    }

    public static boolean isHttpUrl(String url) {
        String scheme;
        boolean match = true;
        if (url.startsWith("http://") && (scheme = getUrlScheme(url)) != null && scheme.equals("http")) {
            match = true;
        } else {
            match = false;
        }
        if (!match) {
            if (url.startsWith("https://") && (scheme = getUrlScheme(url)) != null && scheme.equals("https")) {
                match = true;
            } else {
                match = false;
            }
        }
        return match;
    }

    /**
     * This is the same prefix test addPlcPrefix uses to avoid adding the prefix twice.
     */
    public static boolean isPlcKey(String name) {
        return name.startsWith(".plc_");
    }

    public static boolean isLeftToRight() {
        // Uses the system configuration. Below API 17 the result is always left-to-right.
        return !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && Resources.getSystem().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    // Taller than wide once the rotation is applied
    public static boolean isPortraitVideo(Format format) {
        // A 90 or 270 degree rotation swaps the sides, so a 1920x1080 frame rotated by 90 counts
        // as portrait.
        boolean rotated = format.rotationDegrees == 90 || format.rotationDegrees == 270;
        if (rotated) {
            if (format.width > format.height) {
                return true;
            }
            return false;
        } else if (format.height > format.width) {
            return true;
        } else {
            return false;
        }
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException("Must be true");
        }
    }

    /**
     * A fixed English locale keeps lowercasing the same on every device, avoiding locale rules
     * such as the Turkish dotless i.
     */
    public static String toLowerLocale(String text) {
        return text.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The title is set only when its id is not -1, and icon is passed to setDialogTitle. The
     * message and the single positive button are always set.
     */
    public static AlertDialog createDialog(Context context, int icon, int title, int message, int buttonText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != -1) {
            setDialogTitle(builder, builder.getContext().getString(title), icon);
        }

        String messageText = context.getString(message);
        builder.setMessage(messageText);

        String text = context.getString(buttonText);

        builder.setPositiveButton(text, listener);
        return builder.create();

    }

    /**
     * Unlike createDialog, there is no -1 check on the title id, since every string is resolved up
     * front. The negative button gets a NoOpClickListener.
     */
    public static AlertDialog createDialogWithButtons(Context context, int icon, int title, int message,
                                            int positiveText, int negativeText, DialogInterface.OnClickListener listener) {
        NoOpClickListener noOpClickListener = new NoOpClickListener();
        String titleText = context.getString(title);
        String messageText = context.getString(message);
        String positiveButtonText = context.getString(positiveText);
        String negativeButtonText = context.getString(negativeText);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        setDialogTitle(builder, titleText, icon);
        builder.setMessage(messageText);
        builder.setPositiveButton(positiveButtonText, listener);
        builder.setNegativeButton(negativeButtonText, noOpClickListener);

        return builder.create();
    }

    /**
     * Prepares a Looper for the calling thread if it has none, then returns it. The method is
     * synchronized on the class, so calls from different threads run one at a time, though each
     * thread still gets its own looper.
     */
    public static synchronized Looper getOrCreateLooper() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            return myLooper;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Can't create looper for thread ");
        sb.append(Thread.currentThread());

        throw new RuntimeException(sb.toString());
    }

    /**
     * English lowercasing comes first, then leading and trailing whitespace is trimmed, so "  Foo
     * " gives "foo".
     */
    public static String normalize(String text) {
        return toLowerLocale(text).trim();
    }

    /**
     * Null and "" both fail, while whitespace-only text passes.
     */
    public static void checkNotEmpty(String text) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }

    /**
     * Same test as checkNotEmpty, but the caller supplies the exception message.
     */
    public static void checkNotEmptyWithMessage(String text, String message) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Reports null as an IllegalArgumentException rather than a NullPointerException.
     */
    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }
}

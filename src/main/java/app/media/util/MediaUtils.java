package app.media.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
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

/**
 * Static helpers. The two static fields start null.
 */
public final class MediaUtils {

    public static SharedPreferences preferences = null;
    public static Application application = null;

    /**
     * Drops each query parameter whose name starts with any listed prefix, ignoring case, and
     * keeps the rest in order. A parameter with an empty value is written without "=". For
     * example, "a=1&utm_x=2&b=" with ["UTM_"] gives "a=1&b". Null or empty input gives "".
     */
    public static String filterQueryParams(String str, List<String> list, Callback callback) {
        if (str != null && !str.isEmpty()) {
            StringBuilder sb = new StringBuilder(128);
            ArrayList<String> arrayList = new ArrayList<>(list.size());
            for (String t : list) {
                arrayList.add(t.toLowerCase());
            }
            ArrayList<Pair<String, String>> arrayList2 = new ArrayList<>(8);
            for (String str2 : str.split("&")) {
                // A limit of 2 keeps later '=' in the value, so "x=a=b" has name "x" and value
                // "a=b".
                String[] split = str2.split("=", 2);
                if (split.length != 0) {
                    arrayList2.add(new Pair<>(split[0], split.length > 1 ? split[1] : ""));
                }
            }
            for (Pair<String, String> t2 : arrayList2) {
                boolean z = false;
                String lowerLocale = t2.first.toLowerCase();
                Iterator<String> iterator = arrayList.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    // This is a prefix match, so "utm" also drops "utmost". An empty prefix in the
                    // list drops every parameter.
                    if (lowerLocale.startsWith(iterator.next())) {
                        z = true;
                        break;
                    }
                }
                if (!z) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(t2.first);
                    String t3 = t2.second;

                    if (!t3.isEmpty()) {
                        sb.append('=');
                        sb.append(t3);
                    }
                }
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * Nothing is set when str is null. An i of -1 leaves the icon as it is.
     */
    public static void setDialogTitle(AlertDialog.Builder builder, String str, int i) {
        if (str != null) {
            builder.setTitle(str);
            if (i != -1) {
                builder.setIcon(i);
            }
        }
    }

    public static void setButtonEnabled(Context context, ImageButton imageButton, boolean z) {
        imageButton.setEnabled(z);
        // The opacity resources are percentages, so 100 gives alpha 1.0 and 33 gives 0.33.
        imageButton.setAlpha(z ? ((float) context.getResources().getInteger(R.integer.exo_media_button_opacity_percentage_enabled)) / 100.0f : ((float) context.getResources().getInteger(R.integer.exo_media_button_opacity_percentage_disabled)) / 100.0f);
    }

    /**
     * Depends on the declaration order of OrientationMode. Ordinal 0 picks sensor portrait (7) for
     * a portrait video and sensor landscape (6) otherwise, including when there is no player or no
     * format. Ordinal 1 picks full sensor (4). Any other ordinal leaves the orientation unchanged.
     */
    public static void setOrientationLock(Activity activity, OrientationMode mode) {
        int ordinal = mode.ordinal();
        if (ordinal == 0) {
            ExoPlayer player = PlayerState.player;
            if (player != null) {
                Format videoFormat = player.getVideoFormat();
                if (videoFormat != null && isPortraitVideo(videoFormat)) {
                    activity.setRequestedOrientation(7);
                    return;
                }
            }
            activity.setRequestedOrientation(6);
        } else if (ordinal == 1) {
            activity.setRequestedOrientation(4);
        }
    }

    public static void setDrawableStart(TextView textView, int i) {
        if (i != -1) {
            Drawable drawable = AppCompatResources.getDrawable(textView.getContext(), i);
            if (drawable != null) {
                // getCompoundDrawables uses index 0 for left and 2 for right, so the start side is
                // 2 in right-to-left layouts. The other three drawables are kept.
                int i2 = isLeftToRight() ? 0 : 2;
                Drawable[] compoundDrawables = textView.getCompoundDrawables();
                compoundDrawables[i2] = drawable;
                textView.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
            }
        }
    }

    public static void tintImage(ImageView imageView, int i) {
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(i));
    }

    // Depth-first walk that calls head on entering and tail on leaving each node
    public static void traverseTree(NodeVisitor visitor, Node root) {
        NodeTraversor.traverse(visitor, root);
    }

    public static void adjustVolume(AudioManager audioManager, CustomStyledPlayerView customStyledPlayerView, boolean z, boolean z2) {
        boolean z3;
        boolean z4;
        // Stream 3 is AudioManager.STREAM_MUSIC. z raises the volume when true, and z2 allows
        // boosting beyond the maximum.
        int streamVolume = audioManager.getStreamVolume(3);
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        if (streamVolume != 0) {
            z3 = true;
        } else {
            z3 = false;
        }
        if (PlayerState.loudnessEnhancer != null) {
            z4 = true;
        } else {
            z4 = false;
        }
        // Boosting is possible only when a LoudnessEnhancer exists.
        if (!z4) {
            z2 = false;
        }
        // At max volume, raising it or an already set boost goes through the LoudnessEnhancer
        if (streamVolume == streamMaxVolume && (z || PlayerState.volumeBoost != 0)) {
            // The boost stays within 0 to 10. Gain is in millibels, so a boost of 3 gives 600 mB,
            // which is 6 dB.
            if (z2 && z && PlayerState.volumeBoost < 10) {
                PlayerState.volumeBoost++;
            } else if (!z && PlayerState.volumeBoost > 0) {
                PlayerState.volumeBoost--;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (PlayerState.loudnessEnhancer != null) {
                    PlayerState.loudnessEnhancer.setTargetGain(200 * PlayerState.volumeBoost);
                }
            }
            // Shows the maximum plus the boost, so a maximum of 15 with a boost of 3 shows " 18".
            customStyledPlayerView.setCustomErrorMessage(" " + (streamMaxVolume + PlayerState.volumeBoost));
        } else {
            if (z4) {
                // The enhancer is off during a plain step and is turned back on at the end only if
                // the boost is above 0.
                PlayerState.loudnessEnhancer.setEnabled(false);
            }
            boolean retried = false;
            // Flag 8 is FLAG_REMOVE_SOUND_AND_VIBRATE, and 9 adds FLAG_SHOW_UI.
            audioManager.adjustStreamVolume(3, z ? 1 : -1, 8);
            int newVolume = audioManager.getStreamVolume(3);
            if (z && streamVolume == newVolume) {
                int i;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    i = 0;
                } else {
                    i = audioManager.getStreamMinVolume(3);
                }
                // The volume did not rise: try again with the system volume UI
                if (audioManager.getStreamVolume(3) != i) {
                    audioManager.adjustStreamVolume(3, 1, 9);
                    retried = true;
                }
            }
            // After the retry the message is left as it was, and the icon follows the volume from
            // before the step.
            if (!retried) {
                if (newVolume != 0) {
                    z3 = true;
                } else {
                    z3 = false;
                }
                StringBuilder sb = new StringBuilder();
                // At volume 0 the message is an empty string.
                if (z3) {
                    sb.append(" ");
                    sb.append(newVolume);

                }

                customStyledPlayerView.setCustomErrorMessage(sb.toString());
            }
        }
        customStyledPlayerView.setIconVolume(z3);
        if (z4) {
            PlayerState.loudnessEnhancer.setEnabled(PlayerState.volumeBoost > 0 ? true : false);
        }
        customStyledPlayerView.setHighlight(PlayerState.volumeBoost > 0 ? true : false);
    }

    public static String buildUrl(String str, String str2, int i, String str3, String str4) {
        String str5;
        if (str4.isEmpty() || str4.charAt(0) == '?') {
            str5 = str4;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            sb.append(str4);

            str5 = sb.toString();
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(str);
        sb2.append("://");
        sb2.append(str2);
        sb2.append(i != -1 ? ":" + i : "");
        sb2.append(str3);
        sb2.append(str5);

        return sb2.toString();
    }

    public static int dpToPx(int i) {
        // Truncates toward zero, so 10 dp at density 2.75 gives 27 px. Uses the system density,
        // not an activity's.
        return (int) (((float) i) * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String addPlcPrefix(String str) {
        // Returns a string that already has the prefix unchanged, so the call is idempotent.
        if (str.startsWith(".plc_")) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(".plc_");
        sb.append(str);

        return sb.toString();
    }

    public static boolean equalsSafe(Object obj, Object obj2) {
        return obj == null ? obj2 == null : obj.equals(obj2);
    }

    public static boolean isUriReadable(Context context, Uri uri) {
        boolean z;
        if ("file".equals(uri.getScheme())) {
            // For file URIs this only checks that the file exists. For other URIs any exception
            // while opening counts as unreadable.
            return new File(uri.getPath()).exists();
        }
        try {
            context.getContentResolver().openInputStream(uri).close();
            z = true;
        } catch (Exception e) {
            z = false;
        }
        return z;
    }

    /**
     * Searches depth first and returns the first match on the preference key, paired with its direct
     * parent group. A match at the top returns the group that was passed in.
     */
    public static Pair<Preference, PreferenceGroup> findPreference(String str, Preference preference, PreferenceGroup preferenceGroup) {
        Pair<Preference, PreferenceGroup> found;
        if (preference.getKey() != null && preference.getKey().equals(str)) {
            return new Pair<>(preference, preferenceGroup);
        }
        if (!(preference instanceof PreferenceGroup)) {
            return null;
        }
        PreferenceGroup preferenceGroup2 = (PreferenceGroup) preference;
        for (int i = 0; i < preferenceGroup2.getPreferenceCount(); i++) {
            found = findPreference(str, preferenceGroup2.getPreference(i), preferenceGroup2);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String formatDuration(long j) {
        // The input is cast to int first, so it must fit in an int of milliseconds. The sign is
        // dropped. For example, 3723000 gives "1:02:03" and 65000 gives "01:05".
        long abs = Math.abs((long) (((int) j) / 1000));
        long abs2 = Math.abs((long) (((int) (abs % 3600)) / 60));
        long abs3 = Math.abs((long) (((int) abs) / 3600));
        if (abs3 > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("%d:%02d:%02d");
            sb.append("");
            return String.format(sb.toString(), Arrays.copyOf(new Object[]{Long.valueOf(abs3), Long.valueOf(abs2), Long.valueOf(abs % 60)}, 3));
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("%02d:%02d");
        sb2.append("");
        return String.format(sb2.toString(), Arrays.copyOf(new Object[]{Long.valueOf(abs2), Long.valueOf(abs % 60)}, 2));
    }

    /**
     * Returns the first run of letters and digits in the extension of the URL path, so
     * ".../123_456_n.jpg?x=1" gives "jpg". A malformed URL is treated as an empty path. A name with
     * no extension gives "".
     */
    public static String extractFileName(String str) {
        String path;
        String str2 = "";
        try {
            path = new URL(str).getPath();
        } catch (MalformedURLException unused) {
            path = str2;
        }
        String name = PathUtils.getExtensionWithoutDot(path);
        if (name.length() == 0) {
            return str2;
        }
        int i = 0;
        while (true) {
            if (i >= name.length()) {
                i = name.length();
                break;
            } else if (Character.isLetterOrDigit(name.charAt(i))) {
                break;
            } else {
                i++;
            }
        }
        int i2 = -1;
        if (i != -1) {
            int i4 = i + 1;
            while (true) {
                if (i4 >= name.length()) {
                    i4 = name.length();
                    break;
                } else if (!Character.isLetterOrDigit(name.charAt(i4))) {
                    break;
                } else {
                    i4++;
                }
            }
            i2 = i4;
        }
        if (i != -1) {
            return name.substring(i, i2);
        }
        return str2;
    }

    public static String getDisplayName(Context context, Uri uri) {
        String str;
        if (uri.getScheme().equals("content")) {
            Cursor query = context.getContentResolver().query(uri, null, null, null, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        str = query.getString(query.getColumnIndex("_display_name"));
                    } else {
                        str = null;
                    }
                } catch (Throwable th) {
                    query.close();
                    throw th;
                }
            } else {
                str = null;
            }
            if (query != null) {
                query.close();
            }
        } else {
            str = null;
        }
        if (str == null) {
            str = uri.getPath();
            int lastIndexOf = str.lastIndexOf('/');
            if (lastIndexOf != -1) {
                str = str.substring(lastIndexOf + 1);
            }
        }
        // Strips only the part after the last dot, and only when a dot appears after the first
        // character. So ".nomedia" is kept and "a.b.mp4" gives "a.b".
        return str.indexOf(".") > 0 ? str.substring(0, str.lastIndexOf(".")) : str;
    }

    /**
     * The platform map is tried first, then MimeTypes, then the version patterns, which count as
     * ARCHIVE.
     */
    public static String getMimeType(String str) {
        MimeTypes.FileCategory fileCategory;
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(str);
        if (mimeTypeFromExtension != null) {
            return mimeTypeFromExtension;
        }
        MimeTypes.FileCategory fileCategory2 = MimeTypes.typesByExtension.get(str.toLowerCase());
        if (fileCategory2 == null) {
            String toLowerCase = str.toLowerCase();
            Iterator<Pattern> it = MimeTypes.versionPatterns.iterator();
            boolean z = false;
            while (true) {
                if (it.hasNext()) {
                    if (it.next().matcher(toLowerCase).matches()) {
                        z = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (z) {
                fileCategory = MimeTypes.FileCategory.ARCHIVE;
            } else {
                fileCategory = MimeTypes.FileCategory.OTHER;
            }
        } else {
            fileCategory = fileCategory2;
        }
        // Depends on the declaration order of FileCategory. Ordinals above 6 return null.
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

    public static String getUrlScheme(String str) {
        try {
            URL url = new URL(str);
            if (url.getProtocol() != null) {
                return url.getProtocol();
            }
        } catch (MalformedURLException unused) {
        }
        if (str.startsWith("about:")) {
            return "about";
        }
        if (str.startsWith("data:")) {
            return "data";
        }
        if (str.startsWith("blob:")) {
            return "blob";
        }
        if (str.startsWith("market://")) {
            return "market";
        }
        // Falls back to the text before the first ':', so "intent:#x" gives "intent". There is no
        // scheme when the colon is absent or is followed by "//".
        int indexOf = str.indexOf(58);
        if (indexOf == -1 || str.startsWith("://", indexOf)) {
            return null;
        }
        return str.substring(0, indexOf);
    }

    public static String getTextOrError(Context context, EditText editText, TextInputLayout textInputLayout, int i) {
        String obj = editText.getText().toString();
        if (!obj.isEmpty()) {
            return obj;
        }
        // The error is set only on empty input and is never cleared here.
        textInputLayout.setError(context.getString(i));
        return null;
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getApplicationContext().getPackageName());
            sb.append(".fileProvider");
            // From API 24 the URI comes from a FileProvider with the authority
            // "<package>.fileProvider". Older versions use a plain file URI.
            return FileProvider.getUriForFile(context.getApplicationContext(), sb.toString(), file);
        }
        return Uri.fromFile(file);
    }

    public static boolean isHttpUrl(String url) {
        String getUrlScheme;
        boolean match = true;
        if (url.startsWith("http://") && (getUrlScheme = getUrlScheme(url)) != null && getUrlScheme.equals("http")) {
            match = true;
        } else {
            match = false;
        }
        if (!match) {
            if (url.startsWith("https://") && (getUrlScheme = getUrlScheme(url)) != null && getUrlScheme.equals("https")) {
                match = true;
            } else {
                match = false;
            }
        }
        return match;
    }

    public static boolean isPlcKey(String str) {
        return str.startsWith(".plc_");
    }

    public static boolean isLeftToRight() {
        // Layout direction 1 is right-to-left. Uses the system configuration. Below API 17 the
        // result is always left-to-right.
        return !(Build.VERSION.SDK_INT >= 17 && Resources.getSystem().getConfiguration().getLayoutDirection() == 1);
    }

    // Taller than wide once the rotation is applied
    public static boolean isPortraitVideo(Format p0Var) {
        boolean z;
        if (p0Var.rotationDegrees == 90 || p0Var.rotationDegrees == 270) {
            z = true;
        } else {
            z = false;
        }
        if (z) {
            if (p0Var.width > p0Var.height) {
                return true;
            }
            return false;
        } else if (p0Var.height > p0Var.width) {
            return true;
        } else {
            return false;
        }
    }

    public static void checkArgument(boolean z) {
        if (!z) {
            throw new IllegalArgumentException("Must be true");
        }
    }

    public static String toLowerLocale(String str) {
        // English avoids locale-specific case rules such as the Turkish dotless i.
        return str.toLowerCase(Locale.ENGLISH);
    }

    public static AlertDialog createDialog(Context context, int icon, int title, int message, int buttonText, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A title of -1 skips both the title and the icon.
        if (title != -1) {
            setDialogTitle(builder, builder.getContext().getString(title), icon);
        }

        String string = context.getString(message);
        builder.setMessage(string);

        String text = context.getString(buttonText);

        builder.setPositiveButton(text, listener);
        return builder.create();

    }

    public static AlertDialog createDialogWithButtons(Context context, int icon, int title, int message,
                                            int positiveText, int negativeText, DialogInterface.OnClickListener listener) {
        // The negative button only dismisses. Unlike createDialog, the title is always read.
        NoOpClickListener noOpClickListener = new NoOpClickListener();
        String string = context.getString(title);
        String string2 = context.getString(message);
        String string3 = context.getString(positiveText);
        String string4 = context.getString(negativeText);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        setDialogTitle(builder, string, icon);
        builder.setMessage(string2);
        builder.setPositiveButton(string3, listener);
        builder.setNegativeButton(string4, noOpClickListener);

        return builder.create();
    }

    public static synchronized Looper getOrCreateLooper() {
        // Looper.prepare throws if the thread already has a looper, so the looper is created only
        // when it is missing.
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

    public static String normalize(String str) {
        return toLowerLocale(str).trim();
    }

    public static void checkNotEmpty(String str) {
        // Only null and "" fail. Whitespace passes.
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }

    public static void checkNotEmptyWithMessage(String str, String str2) {
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException(str2);
        }
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }
}

/*
 * Launches other apps through implicit intents: viewing a file by its MIME type, opening a web or
 * store link, and composing an email. Each method catches ActivityNotFoundException and shows a
 * short Toast instead of crashing, choosing the message by the kind of target. openFile and its
 * catch block share getNoAppMessageId, which picks a video-specific message when the extension
 * maps to the VIDEO category.
 */
package app.intent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.media.util.MediaUtils;
import file.util.MimeTypes;
import file.util.PathUtils;

import java.io.File;

import valnonix.apps.instavd.R;

public class ActivityLauncher {

    /**
     * Looks up the lowercased argument in MimeTypes.typesByExtension, and openFile passes the
     * extension without its dot, such as "mp4"; an extension with no entry yields null and falls
     * to the generic message.
     */
    public static int getNoAppMessageId(String filename) {
        MimeTypes.FileCategory videoType = MimeTypes.FileCategory.VIDEO;
        MimeTypes.FileCategory fileType = MimeTypes.typesByExtension.get(filename.toLowerCase());
        boolean isVideo = fileType != null && fileType == videoType;

        if (isVideo) {
            return R.string.noVideoPlayerForFileMsg;
        }
        else {
            return R.string.noAppForFileMsg;
        }
    }

    public static void openFile(Context context, File file) {
        try {
            String ext = PathUtils.getExtensionWithoutDot(file.getName());

            String mimeType = MediaUtils.getMimeType(ext);

            // A null MIME type leaves the intent null, which routes to the Toast below instead of
            // launching anything.
            Intent intent = null;
            if (mimeType != null) {
                intent = new Intent(Intent.ACTION_VIEW);
                // Grants the receiving app read access to the data Uri, which it needs in order to
                // open the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(MediaUtils.getFileUri(context, file), mimeType);
            }

            if (intent != null) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, getNoAppMessageId(ext), Toast.LENGTH_SHORT).show();
            }

        } catch (ActivityNotFoundException e) {
            // Recomputed because the extension from the try block is out of scope here.
            String ext = PathUtils.getExtensionWithoutDot(file.getName());
            Toast.makeText(context, getNoAppMessageId(ext), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openUrl(Context context, String url) {
        // Store links get their own failure message; every other URL goes through a plain
        // ACTION_VIEW.
        if (url.startsWith("market://")) {
            try {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.googlePlayNotFound, Toast.LENGTH_SHORT).show();
            }

        } else {
            // Becomes true only if startActivity returns without throwing, so the Toast appears
            // just when no activity handled the URL.
            boolean launchedWebBrowser = false;
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(webIntent);
                launchedWebBrowser = true;
            } catch (ActivityNotFoundException ignored) {

            }

            if (!launchedWebBrowser) {
                Toast.makeText(context, R.string.webBrowserNotFound, Toast.LENGTH_SHORT).show();
            }

        }
    }


    public static void sendEmail(Context context, String recepient, String[] cc, String[] bcc, String subject, String message) {
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: Uri limits the match to apps that handle mailto;
            // the single recipient goes in EXTRA_EMAIL as a one-element array.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recepient});

            // A null or empty subject or body is left out rather than sent as a blank extra; cc
            // and bcc are checked only for null.
            if (subject != null && !subject.isEmpty()) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (cc != null) {
                emailIntent.putExtra(Intent.EXTRA_CC, cc);
            }
            if (bcc != null) {
                emailIntent.putExtra(Intent.EXTRA_BCC, bcc);
            }
            if (message != null && !message.isEmpty()) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            }

            context.startActivity(emailIntent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.noEmailAppMsg, Toast.LENGTH_SHORT).show();
        }
    }

}

/*
 * Resolves the download state and error texts from app resources once, when the class is first
 * loaded, and keeps them as constants. Every field calls resolveString, which reads through
 * MyApplication.instance, so that instance must already be set before any field here is first
 * used. The fields fall into paused-state messages and error messages, plus one format string.
 */
package app.download;

import valnonix.apps.instavd.R;
import valnonix.apps.instavd.application.MyApplication;

public class DownloadErrorMessages {

    public static final String errorMessageFormat = resolveString(R.string.downloadErrorMsgFormat);


    public static final String pausedWaitingToRetry = resolveString(R.string.downloadPausedWaitingToRetry);
    public static final String pausedWaitingForNetwork = resolveString(R.string.downloadPausedWaitingForNetwork);
    public static final String pausedWaitingForWifi = resolveString(R.string.downloadPausedWaitingForWiFi);
    public static final String pausedUnknownReason = resolveString(R.string.downloadPausedUnknownReason);


    public static final String errorUnknown = resolveString(R.string.downloadErrorUnknown);
    public static final String errorUnknownFileError = resolveString(R.string.downloadErrorUnknownFileError);
    public static final String errorUnhandledHttpCode = resolveString(R.string.downloadErrorUnhandledHttpCode);
    public static final String errorHttpResponse = resolveString(R.string.downloadErrorHttpErrorResponse);
    public static final String errorHttpData = resolveString(R.string.downloadErrorHttpDataError);
    public static final String errorTooManyRedirects = resolveString(R.string.downloadErrorTooManyRedirects);
    public static final String errorInsufficientSpace = resolveString(R.string.downloadErrorInsufficientSpace);
    public static final String errorDeviceNotFound = resolveString(R.string.downloadErrorDeviceNotFound);
    public static final String errorCannotResume = resolveString(R.string.downloadErrorCannotResume);
    public static final String errorFileAlreadyExists = resolveString(R.string.downloadErrorFileAlreadyExists);



    /**
     * Looks up the resource through the application context. Because the constants above are
     * static final, they keep whatever text was resolved at class load, and later changes to the
     * resources or locale do not reach them.
     */
    public static String resolveString(int stringRes) {
        return MyApplication.instance.getString(stringRes);
    }
}

/*
 * Supplies the file-operation messages that FileMessages requires by reading string resources from
 * the Context given at construction. Several of the strings are format patterns that callers fill
 * in, as FileCopier does with String.format and a file name.
 */
package app.files.messages;

import android.content.Context;
import android.content.res.Resources;

import valnonix.apps.instavd.R;

public class ResourceMessages implements FileMessages {

    /**
     * Resolved once in the constructor; each getter looks its string up again on every call.
     */
    public Resources resources;

    public ResourceMessages(Context context) {
        resources = context.getResources();
    }

    @Override
    public String getDestinationExistsMessage() {
        return resources.getString(R.string.destinationFileExistsMsgFormat);
    }

    @Override
    public String getUnknownErrorMessage() {
        return resources.getString(R.string.unknownFileErrorMsg);
    }

    @Override
    public String getSourceReadOnlyMessage() {
        return resources.getString(R.string.sourceFolderReadOnlyMsgFormat);
    }

    @Override
    public String getGenerateUniqueErrorMessage() {
        return resources.getString(R.string.generateUniqueFileErrorMsgFormat);
    }

    @Override
    public String getDestinationReadOnlyMessage() {
        return resources.getString(R.string.destinationFolderReadOnlyMsgFormat);
    }

    @Override
    public String getSourceNotFoundMessage() {
        return resources.getString(R.string.sourceFileDoesNotExistMsgFormat);
    }
}

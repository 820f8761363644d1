/*
 * Fixed English patterns for FileMessages; String.format fills each %s with the path or name. The
 * source and destination read-only texts are identical, so the message alone doesn't tell which
 * side failed.
 */
package app.files.messages;

/**
 * English texts, for file operations that run without a Context.
 */
public class DefaultFileMessages implements FileMessages {

    @Override
    public String getDestinationExistsMessage() {
        return "File %s already exists";
    }

    @Override
    public String getUnknownErrorMessage() {
        return "Unknown file error";
    }

    @Override
    public String getSourceReadOnlyMessage() {
        return "Folder %s is read-only";
    }

    @Override
    public String getGenerateUniqueErrorMessage() {
        return "Can't create unique name for %s";
    }

    @Override
    public String getDestinationReadOnlyMessage() {
        return "Folder %s is read-only";
    }

    @Override
    public String getSourceNotFoundMessage() {
        return "File %s does not exist";
    }
}

/*
 * Lets file operations get their texts from any implementation, such as the English
 * DefaultFileMessages, without tying them to one text source.
 */
package app.files.messages;

/**
 * User-facing texts of the file operations. Each is a String.format pattern with one %s (a path,
 * a folder or a file name), except getUnknownErrorMessage, which takes none.
 */
public interface FileMessages {

    String getDestinationExistsMessage();

    String getUnknownErrorMessage();

    String getSourceReadOnlyMessage();

    String getGenerateUniqueErrorMessage();

    String getDestinationReadOnlyMessage();

    String getSourceNotFoundMessage();
}

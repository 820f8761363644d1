/*
 * Base for file operations: it holds the FileMessages used to build exception texts and the
 * precondition checks that subclasses run before they change anything.
 */
package file.ops;

import app.files.messages.FileMessages;
import file.util.PathUtils;
import java.io.File;

abstract public class FileOperation
{
	public FileMessages messages;

	public FileOperation(FileMessages messages)
	{
		this.messages = messages;
	}

	public void checkWritable(File file)
	{
		// Can't write to the parent dir.
		String parentPath = PathUtils.getParentPath(file.getAbsolutePath());
		if (!new File(parentPath).canWrite())
		{
			throw new FileOperationException(String.format(this.messages.getDestinationReadOnlyMessage(),
			    PathUtils.getParentPath(file.getAbsolutePath())));
		}
	}

	public void checkExists(File file)
	{
		boolean sourceExist = file.exists();
		if (!sourceExist)
		{
			throw new FileOperationException(
			    String.format(this.messages.getSourceNotFoundMessage(), file.getPath()));
		}
	}

	/**
	 * An existing target is removed recursively when delete is true and otherwise aborts with the
	 * destination-exists message; a missing target passes with no effect.
	 */
	public void prepareTarget(File target, boolean delete)
	{
		if (target.exists())
		{
			if (delete)
			{
				new FileDeleter(target).deleteRecursive(target);
			}
			else
			{
				String message = String.format(this.messages.getDestinationExistsMessage(),
				    target.getPath());
				throw new FileOperationException(message);
			}
		}
	}
}

/*
 * Unchecked exception that file operations throw with a formatted message.
 */
package file.ops;

@SuppressWarnings("serial")
public class FileOperationException extends RuntimeException
{
	public FileOperationException(String message)
	{
		super(message);
	}
}

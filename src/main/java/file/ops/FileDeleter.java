/*
 * Deletes a file or directory tree depth-first, children before their parent; a directory whose
 * listing returns null is left in place.
 */
package file.ops;

import app.files.listener.TransferListener;
import java.io.File;

public class FileDeleter
{
	public File target;
	public TransferListener listener = new TransferListener();

	public FileDeleter(File target)
	{
		this.target = target;
	}

	public final void deleteRecursive(File file)
	{
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files == null)
			{
				return;
			}
			for (File sub : files)
			{
				deleteRecursive(sub);
			}
		}
		file.delete();
	}
}

/*
 * Copies a file or directory tree to a target path after FileOperation's checks. execute returns
 * at once when both absolute paths match; otherwise the source must exist and the target's parent
 * must be writable. copyRecursive creates each missing directory and sends each regular file to
 * copyFile. copyFile tells the listener before it streams the bytes through file channels.
 */
package file.ops;

import app.files.listener.TransferListener;
import app.files.messages.FileMessages;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileCopier extends FileOperation
{
	public File target;
	public File source;
	public TransferListener listener;
	public boolean move;

	public FileCopier(File source,
	    File target,
	    boolean move,
	    TransferListener listener,
	    FileMessages messages)
	{
		super(messages);
		this.source = source;
		this.target = target;
		this.move = move;
		this.listener = listener;
	}

	public void execute()
	{
		if (source.getAbsolutePath().equals(this.target.getAbsolutePath()))
		{
			return;
		}

		checkExists(source);
		checkWritable(target);
		// The move flag becomes prepareTarget's delete argument: true removes an existing target
		// first, and false makes an existing target an error.
		prepareTarget(target, move);

		if (source.isDirectory())
		{
			copyRecursive(source, this.target);
		}
		else
		{
			copyFile(source, this.target);
		}
	}

	public final void copyRecursive(File source, File target)
	{
		if (source.isDirectory())
		{
			if (!target.exists())
			{
				target.mkdir();
			}
			String[] names = source.list();
			if (names == null)
			{
				return;
			}
			for (String name : names)
			{
				copyRecursive(new File(source, name), new File(target, name));
			}
		}
		else
		{
			copyFile(source, target);
		}
	}

	public final void copyFile(File src, File dst)
	{
		try
		{
			if (!dst.exists())
			{
				dst.createNewFile();
			}
			FileInputStream inputStream = new FileInputStream(src);
			try
			{
				FileOutputStream outputStream = new FileOutputStream(dst);
				try
				{
					FileChannel inChannel = inputStream.getChannel();
					FileChannel outChannel = outputStream.getChannel();

					this.listener.onBefore(src, dst);

					outChannel.transferFrom(inChannel, 0, inChannel.size());
				}
				finally
				{
					outputStream.close();
				}
			}
			finally
			{
				inputStream.close();
			}
		}
		catch (Exception ex)
		{
			throw new FileOperationException(messages.getUnknownErrorMessage());
		}
	}
}

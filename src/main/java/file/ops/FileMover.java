/*
 * Moves a file or directory. The source must exist, and the parent directories of both source and
 * target must be writable. An existing target is removed when overwrite is set and is otherwise an
 * error. The file is renamed when both paths resolve to the same mount point; otherwise FileCopier
 * copies it and the source tree is then deleted. The caller's listener is wrapped in
 * ForwardingListener, which passes both callbacks on unchanged.
 */
package file.ops;

import app.storage.mount.MountPointResolver;
import app.files.listener.TransferListener;
import app.files.messages.DefaultFileMessages;
import app.files.messages.FileMessages;
import file.util.PathUtils;
import java.io.File;

public class FileMover extends FileOperation
{
	public File source;
	public File target;
	public TransferListener listener;
	public boolean overwrite;

	public FileMover(File source,
	    File target,
	    boolean overwrite,
	    TransferListener listener,
	    FileMessages messages)
	{
		super(messages);
		this.source = source;
		this.target = target;
		this.overwrite = overwrite;
		this.listener = new ForwardingListener(listener);
	}

	/**
	 * Short form: no overwrite, a default listener and default messages.
	 */
	public FileMover(File source, File target)
	{
		this(source,
		    target,
		    false,
		    new TransferListener(),
		    new DefaultFileMessages());
	}

	public void move()
	{
		if (source.getAbsolutePath().equals(target.getAbsolutePath()))
		{
			return;
		}

		checkExists(this.source);
		// The source's parent dir must be writable to remove the source.
		String sourceParentPath = PathUtils.getParentPath(this.source.getAbsolutePath());
		if (!new File(sourceParentPath).canWrite())
		{
			throw new FileOperationException(String.format(messages.getSourceReadOnlyMessage(),
			    PathUtils.getParentPath(this.source.getAbsolutePath())));
		}
		checkWritable(this.target);
		prepareTarget(target, overwrite);

		String sourceMountPoint = MountPointResolver
		    .findMountPoint(this.source);
		String targetMountPoint = MountPointResolver.findMountPoint(target);

		if (sourceMountPoint.equals(targetMountPoint))
		{
			if (!this.source.renameTo(target))
			{
				throw new FileOperationException(messages.getUnknownErrorMessage());
			}
			// onAfter fires only on the rename path; on the copy path the listener hears onBefore
			// once for each copied file.
			this.listener.onAfter(this.source, target);
		}
		else
		{
			// Passing false is fine because prepareTarget above has already cleared or rejected
			// the target. The source is deleted only after the copy returns without throwing.
			new FileCopier(source, target, false, this.listener, messages)
			    .execute();
			new FileDeleter(source).deleteRecursive(source);
		}
	}

	public static class ForwardingListener extends TransferListener
	{
		public TransferListener delegate;

		public ForwardingListener(TransferListener delegate)
		{
			super();
			this.delegate = delegate;
		}

		@Override
		public void onBefore(File source, File target)
		{
			this.delegate.onBefore(source, target);
		}

		@Override
		public void onAfter(File source, File target)
		{
			this.delegate.onAfter(source, target);
		}

	}
}

/*
 * Walks a file tree depth-first and asks a FileVisitor at each step. walk calls preVisitDirectory
 * on directories and visitFile on regular files, recurses into children while the result stays
 * CONTINUE, and then calls visitFailed on directories. SKIP_DIRECTORY becomes CONTINUE on return,
 * so it prunes only that directory; any other result stops the parents' loops as well.
 */
package file.ops;

import static app.files.visitor.FileVisitor.VisitResult.CONTINUE;
import static app.files.visitor.FileVisitor.VisitResult.SKIP_DIRECTORY;

import app.files.visitor.FileVisitor;
import app.files.visitor.FileVisitor.VisitResult;
import java.io.File;

public class FileTreeWalker
{
	public File root;
	public FileVisitor visitor;

	public FileTreeWalker(File root, FileVisitor visitor)
	{
		this.root = root;
		this.visitor = visitor;
	}

	public final VisitResult walk(File file)
	{
		VisitResult result = CONTINUE;

		boolean isDir = file.isDirectory();
		if (isDir)
		{
			result = this.visitor.preVisitDirectory(file);
		}
		if (result == CONTINUE && file.isFile())
		{
			result = this.visitor.visitFile(file);
		}
		if (result == CONTINUE && isDir)
		{
			String[] children = file.list();
			if (children == null)
			{
				result = CONTINUE;
				// list() may return null if an I/O error occurs
			}
			else
			{
				for (int i = 0; i < children.length && result == CONTINUE; i++)
				{
					result = walk(new File(file, children[i]));
				}
			}
		}
		if (result == CONTINUE && isDir)
		{
			result = this.visitor.visitFailed(file);
		}
		if (result == SKIP_DIRECTORY)
		{
			result = CONTINUE;
		}
		return result;
	}
}

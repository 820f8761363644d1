/*
 * String helpers for file paths, splitting on the platform separator taken from file.separator.
 * The name, extension and parent helpers work on the text alone; getRelativePath and
 * createUniqueFile also query the disk.
 */
package file.util;

import app.log.Logger;
import java.io.File;
import java.io.IOException;

public class PathUtils
{
	public static final String TAG = "PathUtils";

	public static final String SEPARATOR = System.getProperty("file.separator");
	public static final String EXTENSION_SEPARATOR = Character.toString('.');

	public static String addTrailingSeparator(String path)
	{
		if (!path.endsWith(SEPARATOR))
		{
			return path + SEPARATOR;
		}
		return path;
	}

	public static String removeTrailingSeparator(String path)
	{
		if (path.endsWith(SEPARATOR))
		{
			if (path.length() > SEPARATOR.length())
			{
				return path.substring(0, path.length() - SEPARATOR.length());
			}
		}
		return path;
	}

	public static String getExtensionWithoutDot(String path)
	{
		String ext = getExtension(path);
		// getExtension keeps the dot, so one separator length is cut: "a.tar.gz" gives ".gz", then
		// "gz".
		return ext.length() > 0 ? ext.substring(EXTENSION_SEPARATOR.length()) : "";
	}

	public static String getExtension(String path)
	{
		String file = getFileName(path);
		int dotIndex = file.lastIndexOf('.');
		// dotIndex > 0 ignores a leading dot, so ".profile" has no extension.
		return dotIndex > 0 ? file.substring(dotIndex) : "";
	}

	public static String getFileName(String path)
	{
		int sepIndex = path.lastIndexOf(SEPARATOR);
		return (sepIndex != -1 ? path.substring(sepIndex + SEPARATOR.length()) : path);
	}

	public static String getParentPath(String path)
	{
		int len = path.length();

		// trim trailing slash
		if (path.endsWith(SEPARATOR))
		{
			len -= SEPARATOR.length();
		}

		int index = path.lastIndexOf(SEPARATOR, len - 1);
		// With '/': "/a/b/" trims to length 4, finds '/' at 2 and returns "/a". "/a" finds index 0
		// and returns the root, as does a path with no separator.
		if (index <= 0)
		{
			return SEPARATOR;
		}

		return path.substring(0, index);
	}

	public static String getRelativePath(File file, File parent)
	{
		String firstPlacePath = null;
		try
		{
			String filePath = addTrailingSeparator(file.getCanonicalFile().getPath());
			String parentPath = addTrailingSeparator(parent.getCanonicalFile().getPath());

			// Both paths end in a separator, so "/data/ab" does not count as inside "/data/a". A
			// file equal to its parent yields "", and a file outside it or an IOException yields
			// null.
			if (filePath.startsWith(parentPath))
			{
				firstPlacePath = removeTrailingSeparator(filePath.substring(parentPath.length()));
			}
		}
		catch (IOException e)
		{
			Logger.error(TAG, "Exception in getPathAfterParent", e);
		}
		return firstPlacePath;
	}

	public static File createUniqueFile(String parent, String filename)
	    throws IOException
	{
		File file = new File(parent, filename);
		if (!file.exists())
		{
			return file;
		}
		String prefix = getFileName(filename);
		int dotIndex = prefix.lastIndexOf('.');
		if (dotIndex > 0)
		{
			prefix = prefix.substring(0, dotIndex);
		}

		String suffix = "";
		if (getFileName(filename).lastIndexOf('.') > 0)
		{
			suffix = getExtension(filename);
		}

		// Tries prefix_1 through prefix_1024 with the original extension, so "report.pdf" becomes
		// "report_1.pdf"; if all are taken, IOException is thrown.
		for (int index = 1; index <= 1024; index++)
		{
			String indexedFileName = String.format("%s_%d%s", prefix, index, suffix);
			File indexedFile = new File(parent, indexedFileName);
			if (!indexedFile.exists())
			{
				return indexedFile;
			}
		}
		throw new IOException("Unable to create unique filename for: "
		    + new File(parent, filename));
	}
}

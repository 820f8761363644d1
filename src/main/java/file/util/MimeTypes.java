/*
 * Static lookup tables: a read-only map from file extensions to a broad FileCategory, and a list
 * of compiled regular expressions. The map is filled once, when the class initializes, and is
 * wrapped unmodifiable, so put or remove on it throws UnsupportedOperationException.
 */
package file.util;

import android.annotation.SuppressLint;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class MimeTypes {

	/**
	 * OTHER has no key in the map below; get on an unlisted extension returns null, not OTHER.
	 */
	public enum FileCategory
	{
		ARCHIVE, IMAGE, AUDIO, VIDEO, DOCUMENT, APPLICATION, TORRENT, OTHER
	}

	/**
	 * Keys are lower-case extensions without the leading dot, the form
	 * PathUtils.getExtensionWithoutDot returns. Lookup is case-sensitive, so "JPG" gives null
	 * unless the caller lowercases it first. A repeated put of a key would replace its earlier
	 * category.
	 */
	public static Map<String, FileCategory> typesByExtension = Collections.unmodifiableMap(new HashMap<String, FileCategory>()
	{{
		// Each local alias only shortens the run of put calls in its group.
		FileCategory archive = FileCategory.ARCHIVE;
		put("bz2", archive);
		put("bzip2", archive);
		put("gz", archive);
		put("gzip", archive);
		put("tar", archive);
		put("tgz", archive);
		put("tbz2", archive);
		put("7z", archive);
		put("z", archive);
		put("zip", archive);
		put("sit", archive);
		put("ace", archive);
		put("iso", archive);
		put("cab", archive);

		FileCategory image = FileCategory.IMAGE;
		put("jpg", image);
		put("jpeg", image);
		put("gif", image);
		put("png", image);
		put("svg", image);
		put("psd", image);
		put("pdd", image);
		put("tif", image);
		put("tiff", image);
		put("bmp", image);
		put("ai", image);
		put("dib", image);
		put("dwg", image);
		put("ico", image);

		FileCategory audio = FileCategory.AUDIO;
		put("3ga", audio);
		put("aa", audio);
		put("aa3", audio);
		put("aax", audio);
		put("ra", audio);
		put("ram", audio);
		put("rax", audio);
		put("aif", audio);
		put("aiff", audio);
		put("aifc", audio);
		put("mp2", audio);
		put("mp3", audio);
		put("mpa", audio);
		put("mpc", audio);
		put("mp_", audio);
		put("mpu", audio);
		put("m1a", audio);
		put("m2a", audio);
		put("m4a", audio);
		put("m4p", audio);
		put("m4r", audio);
		put("wav", audio);
		put("aac", audio);
		put("vob", audio);
		put("ogg", audio);
		put("weba", audio);
		put("dvf", audio);
		put("wma", audio);
		put("mid", audio);
		put("midi", audio);
		put("flac", audio);
		put("snd", audio);
		put("pcast", audio);
		put("caff", audio);

		FileCategory video = FileCategory.VIDEO;
		put("3gp", video);
		put("3gpp", video);
		put("wmv", video);
		put("avi", video);
		put("mpg", video);
		put("mpeg", video);
		put("mp4", video);
		put("m15", video);
		put("m1v", video);
		put("m21", video);
		put("m2v", video);
		put("m2t", video);
		put("m2ts", video);
		put("m2p", video);
		put("m4v", video);
		put("m4u", video);
		put("m4e", video);
		put("m4s", video);
		put("mov", video);
		put("mkv", video);
		put("ts", video);
		put("tp", video);
		put("qt", video);
		put("rm", video);
		put("rmvb", video);
		put("flv", video);
		put("divx", video);
		put("xvid", video);
		put("webm", video);
		put("m3u", video);
		put("m3u8", video);
		put("mpd", video);

		FileCategory document = FileCategory.DOCUMENT;
		put("dat", document);
		put("pdf", document);
		put("doc", document);
		put("dot", document);
		put("docx", document);
		put("docm", document);
		put("dotx", document);
		put("xl", document);
		put("xlc", document);
		put("xls", document);
		put("xlsx", document);
		put("xlsm", document);
		put("xlt", document);
		put("xltx", document);
		put("xltm", document);
		put("ppt", document);
		put("pptx", document);
		put("pps", document);
		put("ppsx", document);
		put("txt", document);
		put("rtf", document);
		put("chm", document);
		put("ps", document);
		put("eps", document);
		put("pub", document);
		put("md", document);
		put("wp", document);
		put("csv", document);
		put("pxl", document);
		put("psw", document);
		put("odt", document);
		put("odm", document);
		put("ott", document);
		put("odp", document);
		put("odf", document);
		put("log", document);
		put("conf", document);

		FileCategory application = FileCategory.APPLICATION;
		put("app", application);
		put("apk", application);
		put("exe", application);
		put("msi", application);
		put("bat", application);
		put("sh", application);
		put("pkg", application);
		put("jar", application);
		put("swf", application);

		// TORRENT has a single extension, so it is put directly without an alias.
		put("torrent", FileCategory.TORRENT);
	}});

	/**
	 * Holds one pattern, the letter r followed by one or more digits. Arrays.asList gives a
	 * fixed-size list, so add or remove throws, though set still works.
	 */
	public static List<Pattern> versionPatterns = Arrays.asList(Pattern.compile("r\\d+"));
}

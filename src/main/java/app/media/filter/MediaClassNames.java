/*
 * Holds the simple class name of MediaDataBox as a shared string constant.
 */
package app.media.filter;

public class MediaClassNames {

	public static final String MEDIA_DATA_BOX_NAME = MediaDataBox.class.getSimpleName();
}

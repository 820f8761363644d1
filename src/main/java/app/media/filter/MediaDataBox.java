/*
 * Empty subclass of MediaBase; MediaClassNames exposes its simple name as a constant.
 */
package app.media.filter;

import app.media.MediaBase;

public class MediaDataBox extends MediaBase {
}

/*
 * Empty abstract base type; MediaDataBox extends it and adds no members.
 */
package app.media;

public abstract class MediaBase {
}

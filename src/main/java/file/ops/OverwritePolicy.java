/*
 * Lists three overwrite choices named by its constants.
 */
package file.ops;

public enum OverwritePolicy
{
	OVERRIDE_ALL, OVERRIDE_NONE, GENERATE_UNIQUE_FILENAME
}

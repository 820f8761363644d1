/*
 * A plain indexed row list, read only by size and position.
 */
package app.list.source;

/**
 * The rows an AdMixedList mixes its ad slots into.
 */
public interface ItemSource {
    int getSize();

    Object getItem(int position);
}

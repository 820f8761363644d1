/*
 * Contract for a row list that interleaves ad slots with source items by position.
 */
package app.ads.list;

/**
 * The rows of a list with ad slots mixed in. Positions count both; getItem maps a row position
 * back to the item of the source.
 */
public interface AdMixedList {
    int getItemCount();

    boolean isAdPosition(int position);

    Object getItem(int position);
}

/*
 * Places ads at fixed row offsets over an ItemSource. getAdCount works out how many slots the
 * current source size supports. isAdPosition and getItem both rest on the same period of interval
 * + 1 rows, so all three methods must change together. Nothing is cached: every call reads the
 * source size again.
 */
package app.ads.list;

import app.list.source.ItemSource;

/**
 * The first ad slot follows the first firstAdPosition items, then one follows every interval
 * items. With 2 and 4: item, item, ad, 4 items, ad, ... An ad slot is shown only after the items
 * it follows, so an empty or short source shows none.
 */
public class IntervalAdMixedList implements AdMixedList {
    public final int firstAdPosition;
    public final int interval;
    public final ItemSource source;

    public IntervalAdMixedList(int firstAdPosition, int interval, ItemSource source) {
        this.firstAdPosition = firstAdPosition;
        this.interval = interval;
        this.source = source;
    }

    private int getAdCount() {
        int size = source.getSize();
        if (size == 0 || size < firstAdPosition) {
            return 0;
        }
        // Size 6, firstAdPosition 2, interval 4: 1 + 4 / 4 = 2 ads; size 5 gives 1. interval must
        // be above zero, since it is a divisor here.
        return 1 + (size - firstAdPosition) / interval;
    }

    @Override
    public int getItemCount() {
        return source.getSize() + getAdCount();
    }

    @Override
    public boolean isAdPosition(int position) {
        // Rows repeat every interval + 1 from firstAdPosition on, and the last test drops slots
        // past getAdCount. With size 6 the ads are rows 2 and 7 only; row 12 fails the count test.
        return position >= firstAdPosition && (position - firstAdPosition) % (interval + 1) == 0
                && (position - firstAdPosition) / (interval + 1) < getAdCount();
    }

    /**
     * The source item at a row position, or null at an ad slot.
     */
    @Override
    public Object getItem(int position) {
        if (isAdPosition(position)) {
            return null;
        }
        // Row 6 with 2 and 4: (6 - 2) / 5 + 1 = 1 ad before it, so this returns source item 5.
        int adsBefore = position < firstAdPosition ? 0 : (position - firstAdPosition) / (interval + 1) + 1;
        return source.getItem(position - adsBefore);
    }
}

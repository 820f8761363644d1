/*
 * Tests how IntervalAdMixedList places rows over an ItemSource: where the ad rows fall, how list
 * positions map back to source rows, and how the count follows a source that changes after the
 * list is made.
 */
package app.ads.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.list.source.ItemSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IntervalAdMixedListTest {
    /**
     * Keeps a mutable copy, so the second test can add rows after the list exists.
     */
    private static final class ListSource implements ItemSource {
        final List<String> items;

        ListSource(String... items) {
            this.items = new ArrayList<>(Arrays.asList(items));
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }
    }

    /** HistoryAdapter's mix: first ad after 2 rows, then one after every 4 rows. */
    @Test
    public void mixesAdRowsAtTheIntervalAndMapsPositionsBackToTheRows() {
        ListSource source = new ListSource("a", "b", "c", "d", "e", "f", "g");
        AdMixedList list = new IntervalAdMixedList(2, 4, source);

        StringBuilder rows = new StringBuilder();
        for (int position = 0; position < list.getItemCount(); position++) {
            rows.append(list.isAdPosition(position) ? "AD" : (String) list.getItem(position)).append(' ');
        }
        // Seven rows plus two ads give nine positions: ads at 2 (after a and b) and at 7 (after
        // four more, c to f), with g at 8.
        assertEquals("a b AD c d e f AD g ", rows.toString());
        // An ad position maps to no source row.
        assertNull(list.getItem(2));
    }

    @Test
    public void showsNoAdsForAnEmptyOrShortListAndFollowsTheSourceAsItChanges() {
        ListSource source = new ListSource();
        AdMixedList list = new IntervalAdMixedList(2, 5, source);
        assertEquals(0, list.getItemCount());

        source.items.add("a");
        assertEquals(1, list.getItemCount());
        assertFalse(list.isAdPosition(0));
        // One row is below the first interval, so no ad is counted, even past the end.
        assertFalse(list.isAdPosition(2));

        source.items.add("b");
        // With two rows, the first ad follows b even at the end of the list: 2 rows + 1 ad = 3.
        assertEquals(3, list.getItemCount());
        assertEquals("b", list.getItem(1));
    }
}

/*
 * List item source that reads size and items from the owning history adapter's filtered list, so
 * it always reflects the current filter.
 */
package app.gallery.ui;

import app.list.source.ItemSource;

public class DownloadListSource implements ItemSource {
    public final HistoryAdapter owner;

    public DownloadListSource(HistoryAdapter historyAdapter) {
        this.owner = historyAdapter;
    }

    public int getSize() {
        return this.owner.filteredItems.size();
    }

    public Object getItem(int position) {
        return this.owner.filteredItems.get(position);
    }
}

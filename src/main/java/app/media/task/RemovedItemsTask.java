/*
 * Only a constructor: all behaviour comes from UpdateItemTask, given the removed items.
 */
package app.media.task;

import app.media.model.InstagramItem;

import java.util.Collection;

/**
 * Undo of a delete: stores the removed items and their media again.
 */
public class RemovedItemsTask extends UpdateItemTask {
    public RemovedItemsTask(Collection<InstagramItem> items) {
        super(items);
    }
}

/*
 * Download priorities, ordered by ordinal from LOW to HIGH. PriorityComparator sorts by this
 * order.
 */
package com.telsator.downloads.queue;

public enum DownloadPriority {
    LOW,
    NORMAL,
    HIGH,
}

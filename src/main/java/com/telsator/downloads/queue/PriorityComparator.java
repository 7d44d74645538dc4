/*
 * Sorts queued downloads by descending priority ordinal, so HIGH comes first.
 */
package com.telsator.downloads.queue;

import java.util.Comparator;

final class PriorityComparator implements Comparator {
    
    @Override
    public final int compare(Object lhs, Object rhs) {
        QueuedDownload lhsInfo = (QueuedDownload) lhs;
        QueuedDownload rhsInfo = (QueuedDownload) rhs;
        int lhsOrdinal = lhsInfo.getPriority().ordinal();
        int rhsOrdinal = rhsInfo.getPriority().ordinal();
        // For example, lhs HIGH (2) and rhs LOW (0) give 0 - 2 = -2, so lhs sorts first.
        return rhsOrdinal - lhsOrdinal;
    }
}

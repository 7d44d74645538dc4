package com.telsator.issues;

import com.telsator.communication.rpc.jsonobjects.Issue;

import java.util.Comparator;

/**
 * 
 * Sorts child issues of the same parent by their child order and all other issues by
 * publish date, the latest one first.
 * 
 */
final class IssueComparator implements Comparator
{
    /**
     * Both arguments are cast to Issue, so sorting a list that holds any other type throws
     * ClassCastException.
     */
    @Override
    public final int compare(Object aArgOne, Object aArgTwo)
    {
        Issue issue1 = (Issue)aArgOne;
        Issue issue2 = (Issue)aArgTwo;
        int result;
        //	Children of the same parent are sorted by their order.
            if ((issue1.isChild() == true) && (issue2.isChild() == true) && (issue1.getParentId() == issue2.getParentId())) {
                // Lower child order comes first: orders 2 and 5 give -3, so the order-2 issue
                // sorts ahead.
                result = issue1.getChildOrder() - issue2.getChildOrder();
            }
            else {
                //	By default sort by publish date. The latest one comes first.
                //		dateA - dateB = sort ascending. dateB - dateA = sort descending 
                result = issue2.getPublishDate() - issue1.getPublishDate();
            }

        return result;
    }

}

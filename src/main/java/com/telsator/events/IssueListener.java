/*
 * Receives notice from EventBus when an issue has been deleted.
 */
package com.telsator.events;

import com.telsator.communication.rpc.jsonobjects.Issue;

public interface IssueListener {

    public void onIssueDeleted(Issue issue);
    
}

package com.telsator.events;

import com.telsator.communication.rpc.jsonobjects.Issue;

public interface IssueDownloadListener {

    public void onIssueStarted(Issue issue);

    public void onIssueFinished(Issue issue);

}

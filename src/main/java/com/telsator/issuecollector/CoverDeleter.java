package com.telsator.issuecollector;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.reader.FlipViewer;

import java.io.File;

/**
 * Delegates the deletion of Cover files for an Issue to a separate thread.
 */
final class CoverDeleter implements Runnable {
  private Issue issue;
  private IssueCollector collector;

  CoverDeleter(IssueCollector issueCollector, Issue issue) {
    this.collector = issueCollector;
    this.issue = issue;
  }

  @Override
  public final void run() {
    // delete the cover file of an issue in the background
    File coverFile = FlipViewer.coverFile(collector.readerContext.getContext(), issue.getId(), "cover_");
    if ((coverFile != null) && coverFile.exists()) coverFile.delete();
  }
}

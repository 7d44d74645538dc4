package com.telsator.issuecollector;

import com.telsator.communication.rpc.jsonobjects.Issue;
import com.telsator.downloads.queue.IssueDownloadManager;
import com.telsator.log.CustomObjectsReader;
import com.telsator.reader.FlipViewer;

import java.io.File;

/**
 * Delegates the deletion of files for an Issue to a separate thread.
 */
final class DirectoryDeleter implements Runnable {
  private String directory;
  private Issue issue;
  private IssueCollector collector;

  DirectoryDeleter(IssueCollector issueCollector, String dir, Issue issue) {
    this.collector = issueCollector;
    this.directory = dir;
    this.issue = issue;
  }

  @Override
  public final void run() {
    // delete all files of an issue in the background
    if (!IssueDownloadManager.deleteRecursive(directory)) {
      CustomObjectsReader.logDebug("IssueCollector", "Error deleting directory for issue: " + issue.getId());
    }
    File coverFile = FlipViewer.coverFile(collector.readerContext.getContext(), issue.getId(), "cover_");
    if ((coverFile != null) && coverFile.exists()) coverFile.delete();
  }
}

/*
 * Callbacks a host implements to show the library, report a reader issue and expose toolbar and
 * reader objects.
 */
package com.telsator.issuecallbacks;

public interface DownloadController {
	public void showLibrary();

	public boolean hasReaderIssue();

	public Object getToolBarInterface();
	public Object getReaderContext();

}

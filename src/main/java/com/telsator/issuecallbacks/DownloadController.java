package com.telsator.issuecallbacks;

public interface DownloadController {
	public void start();

	public boolean isDownloading();

	public Object getToolBarInterface();
	public Object getReaderContext();

}

package com.telsator.issuecallbacks;

public interface ProgressListener {
	public void setProgress(int value);
}

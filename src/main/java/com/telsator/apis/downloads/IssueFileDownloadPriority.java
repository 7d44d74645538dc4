package com.telsator.apis.downloads;

/**
 * All downloads are ordered based on a priority. A higher priority means that
 * the download will be executed before a download on a lower priority.
 */
public enum IssueFileDownloadPriority
{
	/**
	 * Declaration order sets the natural enum order, so LOW < NORMAL < HIGH under compareTo.
	 */
	LOW,	// Lowest priority
	NORMAL,	// The normal priority
	HIGH	// The highest priority
}

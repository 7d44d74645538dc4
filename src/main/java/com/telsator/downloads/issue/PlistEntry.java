/*
 * Mutable holder for one file entry's size, directory, name and story number, whose getPath joins
 * directory and name with the platform separator.
 */
package com.telsator.downloads.issue;

import java.io.File;

/** Data bean */
public final class PlistEntry {

    private long fileSize;
    private String directory;
	private String fileName;
    /**
     * Stays -1 until setStory is called.
     */
    private int story = -1;

	public final String getPath() {
		String path;

        // A null or empty directory yields the bare file name, so directory "" and name "a.pdf"
        // give "a.pdf".
        if (directory == null || "".equals(directory)) {
            path = fileName;
        } else {
            path = directory + File.separator + fileName;
        }

		return path;
	}

    public final void setStory(int story) {
		this.story = story;
	}

	public final void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public final void setDirectory(String directory) {
		this.directory = directory;
	}

	public final long getFileSize() {
		return fileSize;
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final int getStory() {
		return story;
	}
}

package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitMediaEndParameters implements EventParameters {

	/**
	 * All fields are stored as given. Nothing here checks the range or the unit of offset. The
	 * manager sends this object under the event name mediaEnd. It is mutable, and every module
	 * receives the same instance, so values set by one module reach the modules notified after it.
	 */
	private String issueId;
	private String section;
	private String storyId;
	private int storyIndex;
	private String title;
	private int pageIndex;
	private String url;
	private int offset;
	
	public HitMediaEndParameters(String aIssueId, String aSection, String aStoryId, int aStoryIndex, String aTitle, int aPageIndex, String aUrl, int aOffset){
		this.issueId = aIssueId;
		this.section = aSection;
		this.storyId = aStoryId;
		this.storyIndex = aStoryIndex;
		this.title = aTitle;
		this.pageIndex = aPageIndex;
		this.url = aUrl;
		this.offset = aOffset;
	}

	/**
	 * @return The issue id.
	 */
	public String getIssueId() {
		return this.issueId;
	}

	/**
	 * @return Offset at which the media ended.
	 */
	public int getOffset() {
		return this.offset;
	}

	/**
	 * @return Page index
	 */
	public int getPageIndex() {
		return this.pageIndex;
	}

	/**
	 * @return Section value
	 */
	public String getSection() {
		return this.section;
	}

	/**
	 * @return Story id.
	 */
	public String getStoryId() {
		return this.storyId;
	}

	/**
	 * @return Story index
	 */
	public int getStoryIndex() {
		return this.storyIndex;
	}

	/**
	 * @return Story title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * @return URL of the media
	 */
	public String getUrl() {
		return this.url;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	public void setStoryIndex(int storyIndex) {
		this.storyIndex = storyIndex;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String toString(){
		// This line shows the url and the offset; the page index is read through getPageIndex.
		return "HitMediaEndParameters issueId: " + this.issueId
				+ " - section: " + this.section
				+ " - storyId: " + this.storyId
				+ " - storyIndex: " + this.storyIndex
				+ " - title: " + this.title
				+ " - url: " + this.url
				+ " - offset: " + this.offset;
	}
}

package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitMediaOpenParameters implements EventParameters {

	private String issueId;
	private String section;
	private String storyId;
	private int storyIndex;
	private String title;
	private int pageIndex;
	private String url;
	private int offset;
	
	public HitMediaOpenParameters(String aIssueId, String aSection, String aStoryId, int aStoryIndex, String aTitle, int aPageIndex, String aUrl, int aOffset){
		this.issueId = aIssueId;
		this.section = aSection;
		this.storyId = aStoryId;
		this.storyIndex = aStoryIndex;
		this.title = aTitle;
		this.pageIndex = aPageIndex;
		this.url = aUrl;
		this.offset = aOffset;
	}
	
	@Override
	public String toString(){
		return "HitMediaOpenParameters issueId: " + this.issueId
				+ " - section: " + this.section
				+ " - storyId: " + this.storyId
				+ " - storyIndex: " + this.storyIndex
				+ " - title: " + this.title
				+ " - pageIndex: " + this.pageIndex
				+ " - url: " + this.url
				+ " - offset: " + this.offset;
	}
}

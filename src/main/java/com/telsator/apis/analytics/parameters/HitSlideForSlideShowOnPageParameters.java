package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitSlideForSlideShowOnPageParameters implements EventParameters {

	private String issueId;
	private String section;
	private String storyId;
	private int storyIndex;
	private String title;
	private int pageIndex;
	private int slideIndex;
	private boolean slide;
	
	/**
	 * Stores all values as given; nothing ties slideIndex or the slide flag to each other or to
	 * pageIndex.
	 */
	public HitSlideForSlideShowOnPageParameters(String aIssueId, String aSection, String aStoryId, int aStoryIndex, String aTitle, int aPageIndex, int aSlideIndex, boolean aSlide){
		this.issueId = aIssueId;
		this.section = aSection;
		this.storyId = aStoryId;
		this.storyIndex = aStoryIndex;
		this.title = aTitle;
		this.pageIndex = aPageIndex;
		this.slideIndex = aSlideIndex;
		this.slide = aSlide;
	}
	
	/**
	 * Lists every field in constructor order, the slide flag last, for logging.
	 */
	@Override
	public String toString(){
		return "HitSlideForSlideShowOnPageParameters issueId: " + this.issueId
				+ " - section: " + this.section
				+ " - storyId: " + this.storyId
				+ " - storyIndex: " + this.storyIndex
				+ " - title: " + this.title
				+ " - pageIndex: " + this.pageIndex
				+ " - slideIndex: " + this.slideIndex
				+ " - slide: " + this.slide;
	}
}

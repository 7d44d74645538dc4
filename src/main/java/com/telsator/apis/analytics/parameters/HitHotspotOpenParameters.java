/*
 * Carries the data for the hotspotOpen event that AnalyticsManager.fireHitHotspotOpen sends to
 * every registered module: the issue, section, story and page location plus the hotspot's id and
 * name. All eight values come from the constructor and can be replaced with setters. None is
 * validated, so strings may be null and the two indices may be any int. Modules receive it typed
 * as EventParameters and must cast it back to use the getters.
 */
package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitHotspotOpenParameters implements EventParameters {

	private String issueId;
	private String section;
	private String storyId;
	private int storyIndex;
	private String title;
	private int pageIndex;
	private String hotspotId;
	private String hotspotName;
	
	/**
	 * The argument order is issue id, section, story id, story index, title, page index, hotspot
	 * id, hotspot name; the adjacent hotspot Strings can be swapped without a compile error.
	 */
	public HitHotspotOpenParameters(String aIssueId, String aSection, String aStoryId, 
			int aStoryIndex, String aTitle, int aPageIndex, String aHotspotId, 
			String aHotspotName){
		this.issueId = aIssueId;
		this.section = aSection;
		this.storyId = aStoryId;
		this.storyIndex = aStoryIndex;
		this.title = aTitle;
		this.pageIndex = aPageIndex;
		this.hotspotId = aHotspotId;
		this.hotspotName = aHotspotName;
	}

	/**
	 * @return Id of the hotspot
	 */
	public String getHotspotId() {
		return this.hotspotId;
	}

	/**
	 * @return Name of the hotspot
	 */
	public String getHotspotName() {
		return this.hotspotName;
	}

	/**
	 * @return The issue id.
	 */
	public String getIssueId() {
		return this.issueId;
	}

	/**
	 * @return Page index.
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
	 * @return Story id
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

	public void setHotspotId(String hotspotId) {
		this.hotspotId = hotspotId;
	}

	public void setHotspotName(String hotspotName) {
		this.hotspotName = hotspotName;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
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
	
	@Override
	public String toString(){
		// Example: ("i1", "s", "st", 3, "T", 7, "h9", "Map") gives "HitHotspotOpenParameters
		// issueId: i1 - section: s - storyId: st - storyIndex: 3 - title: T - pageIndex: 7 -
		// hotspotId: h9 - hotspotName: Map", which is the line the manager logs before delivery.
		return "HitHotspotOpenParameters issueId: " + this.issueId
				+ " - section: " + this.section
				+ " - storyId: " + this.storyId
				+ " - storyIndex: " + this.storyIndex
				+ " - title: " + this.title
				+ " - pageIndex: " + this.pageIndex
				+ " - hotspotId: " + this.hotspotId
				+ " - hotspotName: "  + this.hotspotName;
	}
}

package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitVisitFreePreviewPageParameters implements EventParameters {

	private String path;
	private String pageIndex;
	
	public HitVisitFreePreviewPageParameters(String aPath, String aPageIndex){
		this.path = aPath;
		this.pageIndex = aPageIndex;
	}
	
	@Override
	public String toString(){
		return "HitVisitFreePreviewPageParameters path: " + this.path
				+ " - pageIndex: " + this.pageIndex;
	}
}

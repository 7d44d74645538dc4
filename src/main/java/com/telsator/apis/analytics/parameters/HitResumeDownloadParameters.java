package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitResumeDownloadParameters implements EventParameters {

	private String issueId;
	private float progress;
	
	public HitResumeDownloadParameters(String aIssueId, float aProgress){
		this.issueId = aIssueId;
		this.progress = aProgress;
	}
	
	@Override
	public String toString(){
		return "HitResumeDownloadParameters issueId: " + this.issueId
				+ " - progress: " + this.progress;
	}
}

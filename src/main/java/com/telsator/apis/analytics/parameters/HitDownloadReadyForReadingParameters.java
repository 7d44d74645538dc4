package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class HitDownloadReadyForReadingParameters implements EventParameters {

	private String issueId;
	
	public HitDownloadReadyForReadingParameters(String aIssueId){
		this.issueId = aIssueId;
	}
	
	@Override
	public String toString(){
		return "HitDownloadReadyForReadingParameters issueId: " + this.issueId;
	}
}

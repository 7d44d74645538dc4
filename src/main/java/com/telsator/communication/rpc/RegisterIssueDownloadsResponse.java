/*
 * Jackson bean for a registerIssueDownloads reply: the issues array is read into an ArrayList of
 * Issue, and getIssues returns null until that setter runs.
 */
package com.telsator.communication.rpc;

import com.telsator.communication.rpc.jsonobjects.Issue;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public class RegisterIssueDownloadsResponse {
	private List<Issue> issues;
	
	public List<Issue> getIssues() {
		return issues;
	}
	
	@JsonDeserialize(contentAs=Issue.class, as=ArrayList.class)
	public void setIssues(List<Issue> issues) {
		this.issues = issues;
	}
}

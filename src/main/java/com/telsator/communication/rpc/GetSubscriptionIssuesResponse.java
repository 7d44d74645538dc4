/*
 * Holds a getSubscriptionIssues reply as three issue lists plus an authentication map, and builds
 * such replies as JSON-RPC 2.0 strings. subscriptionJson sorts a flat collection into the lists by
 * issue type, then serializes a new instance as the result, with a null error and id 1. errorJson
 * builds the matching failure reply.
 */
package com.telsator.communication.rpc;

import com.telsator.communication.rpc.jsonobjects.Issue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.node.ObjectNode;

public class GetSubscriptionIssuesResponse {

	/**
	 * Filled only from a reply's "authentication" object, and getToken is its only reader.
	 */
	private Map<String, String> authentication = new HashMap<String, String>();
	private List<Issue> issues = new ArrayList<Issue>();	
	private List<Issue> subscriptionIssues = new ArrayList<Issue>();
	private List<Issue> subscriptionOnlyIssues = new ArrayList<Issue>();
	
	protected GetSubscriptionIssuesResponse(){}
	
	@JsonIgnore
	public static String errorJson(RPCException e) {
		ObjectNode subscriptionIssuesJsonRPC = DMRPC.mapper.createObjectNode();
		subscriptionIssuesJsonRPC.put("jsonrpc", "2.0");
		subscriptionIssuesJsonRPC.put("error", e.toJsonNode());
		subscriptionIssuesJsonRPC.putNull("result");
		subscriptionIssuesJsonRPC.put("id", 1);
		return subscriptionIssuesJsonRPC.toString();
	}
	
	@JsonIgnore
	public static String subscriptionJson(Collection<Issue> result){
		GetSubscriptionIssuesResponse subscriptionResponse = new GetSubscriptionIssuesResponse();
		
		// Issue type 2 is a subscription issue, type 3 a subscription-only issue
		for (Issue i: result){
			// Any type other than 2 or 3 falls into issues, so types 0 and 1 end up together; for
			// types 0, 2, 3, 1 in that order, issues holds the first and last, and each
			// subscription list holds one.
			if (i.getType() == 2){
				subscriptionResponse.subscriptionIssues.add(i);
			} else if (i.getType() == 3) {
				subscriptionResponse.subscriptionOnlyIssues.add(i);
			} else {
				subscriptionResponse.issues.add(i);
			}
		}
		
		ObjectNode subscriptionIssuesJsonRPC = DMRPC.mapper.createObjectNode();
		subscriptionIssuesJsonRPC.put("jsonrpc", "2.0");
		subscriptionIssuesJsonRPC.putNull("error");
		subscriptionIssuesJsonRPC.put("id", 1);
		// Serializing goes through the getters, so the result also gets a "token" key, which is an
		// empty string here because a fresh instance has no authentication.
		ObjectNode subscriptionIssuesJson = DMRPC.mapper.valueToTree(subscriptionResponse);
		subscriptionIssuesJsonRPC.put("result", subscriptionIssuesJson);
		return subscriptionIssuesJsonRPC.toString();

	}

	public List<Issue> getIssues() {
		return issues;
	}

	public List<Issue> getSubscriptionIssues() {
		return subscriptionIssues;
	}

	public List<Issue> getSubscriptionOnlyIssues(){
		return subscriptionOnlyIssues;
	}
	
	/**
	 * When the map has no "token" key, this returns an empty string rather than null.
	 */
	public String getToken() {
		String token = "";
		if (authentication.containsKey("token")){
			token = authentication.get("token");
		}
		return token;
	}

	@JsonDeserialize(as = HashMap.class, keyAs=String.class, contentAs=String.class)
	public void setAuthentication(Map<String, String> authentication){
		this.authentication = authentication;
	}
	
	@JsonDeserialize(contentAs=Issue.class, as=ArrayList.class)
	public void setIssues(List<Issue> issues) {
		this.issues = issues;
	}
	
	@JsonDeserialize(contentAs=Issue.class, as=ArrayList.class)
	public void setSubscriptionIssues(List<Issue> issues) {
		this.subscriptionIssues = issues;
	}
	
	@JsonDeserialize(contentAs=Issue.class, as=ArrayList.class)
	public void setSubscriptionOnlyIssues(List<Issue> issues) {
		this.subscriptionOnlyIssues = issues;
	}
	
}

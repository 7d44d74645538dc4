/*
 * Produces JSON-RPC 2.0 reply strings for a list of issues, and is also the Jackson bean that such
 * a reply's result is read into. errorJson puts the exception's code and message under "error"
 * with a null result. issuesJson wraps the list in a new instance and sets a null error. Both use
 * the shared DMRPC mapper and always set id to 1.
 */
package com.telsator.communication.rpc;

import com.telsator.communication.rpc.jsonobjects.Issue;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.node.ObjectNode;

public class GetIssuesResponse {

	private List<Issue> issues = new ArrayList<Issue>();
	
	protected GetIssuesResponse(){}
	
	@JsonIgnore
	public static String errorJson(RPCException e) {
		ObjectNode packagesJsonRPC = DMRPC.mapper.createObjectNode();
		packagesJsonRPC.put("jsonrpc", "2.0");
		packagesJsonRPC.put("error", e.toJsonNode());
		packagesJsonRPC.putNull("result");
		packagesJsonRPC.put("id", 1);
		return packagesJsonRPC.toString();
	}
	
	@JsonIgnore
	public static String issuesJson(List<Issue> result){
		GetIssuesResponse getIssuesResponse = new GetIssuesResponse();
		getIssuesResponse.setIssues(result);
		
		ObjectNode directoryJsonRPC = DMRPC.mapper.createObjectNode();
		directoryJsonRPC.put("jsonrpc", "2.0");
		directoryJsonRPC.putNull("error");
		directoryJsonRPC.put("id", 1);
		// Jackson turns the bean's getters into fields, so the result object has a single key,
		// "issues".
		ObjectNode directoryJson = DMRPC.mapper.valueToTree(getIssuesResponse);
		directoryJsonRPC.put("result", directoryJson);
		return directoryJsonRPC.toString();
	}

	public List<Issue> getIssues() {
		return issues;
	}

	@JsonDeserialize(contentAs=Issue.class, as=ArrayList.class)
	public void setIssues(List<Issue> issues) {
		this.issues = issues;
	}
	
}

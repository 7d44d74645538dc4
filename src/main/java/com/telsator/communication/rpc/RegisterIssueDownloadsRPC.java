/*
 * Prepares a registerIssueDownloads call whose params carry the given issue ids; execute parses
 * the reply into RegisterIssueDownloadsResponse.
 */
package com.telsator.communication.rpc;

import com.telsator.reader.auth.ReaderContext;

import java.util.List;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class RegisterIssueDownloadsRPC extends DMRPC {
	

	public RegisterIssueDownloadsRPC(ReaderContext readerContext, String serverUrl, List<Integer> ids) {
		super(readerContext, serverUrl, "registerIssueDownloads");
		
		ArrayNode issues = mapper.createArrayNode();
		
		// Each id becomes its own object, so ids 4 and 9 give issues [{"id":4},{"id":9}]; an empty
		// list sends an empty array.
		for (int id : ids) {
			ObjectNode issue = mapper.createObjectNode();
			issue.put("id", id);
			issues.add(issue);
		}
		
		params.put("issues", issues);
	}
	
	public final void execute(RPCCallback<RegisterIssueDownloadsResponse> callback){
		super.execute(RegisterIssueDownloadsResponse.class, callback);
	}	
}

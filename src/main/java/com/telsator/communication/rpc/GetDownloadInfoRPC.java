package com.telsator.communication.rpc;

import com.telsator.reader.auth.ReaderContext;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class GetDownloadInfoRPC extends DMRPC {
    
    /**
     * Constructor creates an instance of {@link GetDownloadInfoRPC}.
     *
     * @param context        the reader context
     * @param serverUrl      url of the server
     * @param issueId        id of the issue
     * @param nonProgressive whether a non-progressive download is requested
     */
    public GetDownloadInfoRPC(ReaderContext context,
                              String serverUrl,
                              int issueId, 
                              boolean nonProgressive) {

        super(context, serverUrl, "getIssueDownloadInfo");

        // Holds the token, or the email and password, from SubscriptionManager. The node is empty
        // when neither is set.
        ObjectNode paramsAuthentication = buildAuthentication();
        params.put("authentication", paramsAuthentication);

        params.put("nonProgressive", nonProgressive);

        // store the issue's id
        ObjectNode paramsIssueID = mapper.createObjectNode();
        ArrayNode issues = mapper.createArrayNode();
        paramsIssueID.put("id", issueId);
        issues.add(paramsIssueID);
        params.put("issues", issues);    
    }
    
    // CHECKSTYLE:OFF
    public final void sendGetDownloadInfo(RPCCallback<GetDownloadInfoResponse> callback) {
        super.execute(GetDownloadInfoResponse.class, callback);        
    }
    // CHECKSTYLE:ON
}

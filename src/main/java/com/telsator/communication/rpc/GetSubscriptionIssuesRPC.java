package com.telsator.communication.rpc;

public class GetSubscriptionIssuesRPC extends DMRPC {

	protected GetSubscriptionIssuesRPC(){
		super(null,null,null);
	}
	
}

/*
 * Builds the createTransaction JSON-RPC call for a store purchase. The constructor turns the
 * signed data and signature into an encoded receipt and puts it, with the purchase fields and the
 * store name, under params.transaction. sendCreateTransaction then runs the call, expecting a
 * CreateTransactionResponse.
 */
package com.telsator.communication.rpc;

import com.telsator.communication.Market;
import com.telsator.encoding.ByteEncoder;
import com.telsator.reader.auth.ReaderContext;

import org.codehaus.jackson.node.ObjectNode;

public class CreateTransactionRPC extends DMRPC {

    /**
     * Creates a new createTransaction request.
     */
    public CreateTransactionRPC(ReaderContext context, String serverUrl, Market market, String productId,
            String externalId, long date, String signedData, String signature) {

        super(context, serverUrl, "createTransaction");

        ObjectNode receiptNode = mapper.createObjectNode();
        // The encoding is two-stage. signedData is ByteEncoder-encoded inside the receipt object,
        // while signature is added as is; the whole object, such as
        // {"signedData":"…","signature":"…"}, is then encoded again from its string form. Both use
        // the platform default charset from getBytes.
        receiptNode.put("signedData", ByteEncoder.encode(signedData.getBytes()));
        receiptNode.put("signature", signature);

        String receipt = ByteEncoder.encode(receiptNode.toString().getBytes());

        final ObjectNode transaction = mapper.createObjectNode();

        transaction.put("externalId", externalId);
        transaction.put("date", date);
        transaction.put("receipt", receipt);
        transaction.put("productId", productId);
        transaction.put("store", market.storeName);

        params.put("transaction", transaction);
    }

    // CHECKSTYLE:OFF
    public final void sendCreateTransaction(RPCCallback<CreateTransactionResponse> callback) {
        super.execute(CreateTransactionResponse.class, callback);
    }
    // CHECKSTYLE:ON
}

/*
 * A bean that Jackson fills from the result of a createTransaction call through its setters, with
 * callers reading it back through the getters. The store arrives as a string and is kept only as a
 * Market.
 */
package com.telsator.communication.rpc;

import com.telsator.communication.Market;

public class CreateTransactionResponse {
    private int id;
    private String externalId;
    private long date;
    /**
     * Set only through setStore; it stays null when the reply has no store or an unknown one.
     */
    private Market market;
    private String state;
    private String receipt;
    /**
     * Error text carried inside the result itself. This is separate from JSON-RPC level errors,
     * which DMRPC.parseResponse raises as RPCException.
     */
    private String error;
    private String productId;

    /**
     * Get the transaction date.
     *
     * @return the date
     */
    public long getDate() {
        return date;
    }    
    
    public String getError() {
        return error;
    }

    public String getExternalId() {
        return externalId;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the market
     */
    public Market getMarket() {
        return market;
    }
    
    public String getProductId() {
        return productId;
    }
    
    public String getReceipt() {
        return receipt;
    }
    
    public String getState() {
        return state;
    }

    /**
     * Set the transaction date.
     *
     * @param date the date
     */    
    public void setDate(long date) {
        this.date = date;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public void setProductId(String productId) {
        this.productId = productId;
    }
    
    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
    
    public void setState(String state) {
        this.state = state;
    }

    public void setStore(String store) {
        // fromStoreName matches only "AndroidMarket". That value gives GOOGLE_MARKET; any other
        // value, including null, leaves market null.
        this.market = Market.fromStoreName(store);
    }
}

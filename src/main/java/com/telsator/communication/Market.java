package com.telsator.communication;

/**
 * Currently supported store markets.
 *
 */
public enum Market {
    GOOGLE_MARKET("AndroidMarket");

    private Market(String storeName) {
        this.storeName = storeName;
    }
    
    /**
     * Name of the store market.
     */
    public final String storeName;
    
    /**
     * Get the {@link Market} from its String name.
     *
     * @param name store name
     * @return the matching {@link Market}, null when none matches
     */
    public static Market fromStoreName(String name) {
        // Unknown and null names return null. Calling equals on the constant avoids a
        // NullPointerException.
        return (GOOGLE_MARKET.storeName.equals(name)) ? GOOGLE_MARKET : null;
    }
}

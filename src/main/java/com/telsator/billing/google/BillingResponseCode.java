package com.telsator.billing.google;

/**
 * Enumerates response codes from Android Market in
 * response to Google payment requests.
 */
enum BillingResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /**
     * Maps an ordinal to its response code, falling back to {@link #RESULT_ERROR}
     * for values out of range.
     */
    static BillingResponseCode fromOrdinal(int ordinal) {
        BillingResponseCode[] values = values();
        // Ordinals follow declaration order, so reordering or inserting constants changes which
        // incoming integer maps to which code.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : RESULT_ERROR;
    }
}

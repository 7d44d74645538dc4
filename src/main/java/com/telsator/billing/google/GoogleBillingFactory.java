package com.telsator.billing.google;

import android.content.Context;

import com.telsator.billing.BillingManager;

/**
 * Creates the billing manager for Android Market.
 */
public final class GoogleBillingFactory {

    private GoogleBillingFactory() {
    }

    public static BillingManager create(Context context) {
        return new BillingService(context);
    }
}

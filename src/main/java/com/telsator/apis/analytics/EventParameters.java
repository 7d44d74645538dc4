package com.telsator.apis.analytics;

/**
 * Generic type for the parameters of analytics events, so that every event can be
 * notified to all analytics modules.
 */
public interface EventParameters {
}

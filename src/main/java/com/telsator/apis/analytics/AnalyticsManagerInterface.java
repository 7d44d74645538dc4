package com.telsator.apis.analytics;

/**
 * Implemented by the AnalyticsManager and handed to the analytics modules so that they
 * can interact with it without access to its other methods.
*/
public interface AnalyticsManagerInterface {
    /**
     * Removes the Analytics Module from the list of modules which will be notified.
     * After unregistering the Analytics module from the AnalyticsManager, it wont be notified
     * when an event is triggered.
     *
     * @param analyticsModule Analytics Module to remove.
     */
    void unregisterModule(AnalyticsModuleInterface analyticsModule);
}

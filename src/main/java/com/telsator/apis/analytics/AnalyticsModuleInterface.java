package com.telsator.apis.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Analytics Module Interface to be implemented by all used analytics modules.
 */
public interface AnalyticsModuleInterface {

	/**
	 * Initializes the module with the parameters which are coming from the DMAnalytics.plist specification file.
	 *
	 * @return true if the module should be notified of events, false otherwise.
	 */
	boolean initialize(final Map<String, String> arguments, final Context context, final String pathOfInstalledModules, AnalyticsManagerInterface manager);

	/**
	 * Notify an event to this module with the given event parameters. If this module
	 * is not implementing such event it does nothing.
	 * If the event is implemented then it reads the parameters to fire an analytic hit.
	 *
	 * @param methodName name of the event
	 * @param parameters implementation of EventParameters class.
	 */
	void fireEvent(String methodName, EventParameters parameters);
}

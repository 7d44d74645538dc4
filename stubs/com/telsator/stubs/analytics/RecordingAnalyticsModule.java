/*
 * Stand-in for a publisher's analytics module (outside code, loaded by name from DMAnalytics.plist):
 * it records each event it is given, one line per event, in events.log in its module folder.
 */
package com.telsator.stubs.analytics;

import android.content.Context;

import com.telsator.apis.analytics.AnalyticsManagerInterface;
import com.telsator.apis.analytics.AnalyticsModuleInterface;
import com.telsator.apis.analytics.EventParameters;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

public class RecordingAnalyticsModule implements AnalyticsModuleInterface {

	private File log;

	@Override
	public boolean initialize(final Map<String, String> arguments, final Context context, final String pathOfInstalledModules, AnalyticsManagerInterface manager) {
		log = new File(pathOfInstalledModules, "events.log");
		return true;
	}

	@Override
	public void fireEvent(String methodName, EventParameters parameters) {
		try (FileWriter writer = new FileWriter(log, true)) {
			writer.write(methodName + "\t" + parameters + "\n");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Loads the DMCustomObjects.plist asset once, at construction through CdsConnector, and looks up
 * string values in its root dictionary. readValue relies on the plist held by the instance, so an
 * instance made with the no-argument constructor returns null for every key. Both methods log
 * through logDebug.
 */
package com.telsator.log;

import android.util.Log;

import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.telsator.communication.CdsConnector;
import com.telsator.publisher.settings.DigiMagSettings;
import com.telsator.resources.ExternalResourceManager;

public final class CustomObjectsReader {
	private PList plist;
	private static final String LOGTAG = "DMCustomObjects";

	public CustomObjectsReader() {
	}

	public CustomObjectsReader(final ExternalResourceManager resourceManager) {
		plist = null;
		plist = CdsConnector.loadPlist(resourceManager, "file:///android_asset/DMCustomObjects.plist");
	}

	/**
	 * Logging
	 */
	public static void logDebug(final String tag, final String message) {
		// Messages go out at ERROR priority, and only when DigiMagSettings.DEBUG is set and the
		// tag is loggable at that level.
		if (DigiMagSettings.DEBUG && Log.isLoggable(tag, Log.ERROR)) {
			Log.println(Log.ERROR, tag, message);
		}
	}

	/**
	 * Reads the string value stored under the given key in DMCustomObjects.plist.
	 */
	public final String readValue(final String key) {
		// With a single part the loop leaves keyPath equal to key; for "Root.Store" the path stays
		// "Root.Store", and an empty key stays empty.
		final String[] parts = {key};
		String keyPath = "";
		// join the key parts into a dotted path
		for (final String part : parts) {
			if (keyPath.equals("")) {
				keyPath = part;
			} else {
				keyPath = keyPath + "." + part;
			}
		}
		logDebug(LOGTAG, "key = [" + keyPath + "]");
		String result = null;
		final Dict topDict;

		// A missing plist or root dictionary skips the lookup, so result stays null.
		if (plist != null && (topDict = (Dict) plist.getRootElement()) != null) {
			final PListObject object = topDict.getConfigurationObject(keyPath);
			if (object != null) {
				// The entry is cast to the plist String type, so the key must name a string value.
				result = ((com.longevitysoft.android.xml.plist.domain.String) object).getValue();
			} else {
				logDebug(LOGTAG, "key does not exist in DMCustomObjects.plist");
			}
		}

		logDebug("PListReader", "result = [" + result + "]");
		return result;
	}

}

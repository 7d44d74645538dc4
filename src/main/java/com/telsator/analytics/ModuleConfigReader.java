package com.telsator.analytics;

import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.telsator.communication.CdsConnector;
import com.telsator.log.CustomObjectsReader;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages reading and parsing the analytics module configuration file to initialize the modules.
 */
final class ModuleConfigReader {

	/**
	 * Stays null when the file could not be loaded; readModules then returns null.
	 */
	private PList plist = null;

	/**
	 * Loads the configuration file.
	 */
	ModuleConfigReader(AnalyticsManager analyticsManager) {
		plist = CdsConnector.loadPlist(analyticsManager.repository.getAssetLoader(), "file:///android_asset/DMAnalytics.plist");
	}

	/**
	 * Util method to convert a Map&lt;String, PListObject&gt; to Map&lt;String, String&gt;
	 */
	private static Map<String, String> toStringMap(final Map<String, PListObject> configMap) {
		Map<String, String> stringMap = new HashMap<String, String>();
		// Every Parameters value must be a plist string; any other type throws ClassCastException.
		Object[] keys = configMap.keySet().toArray();
		Object[] values = configMap.values().toArray();

		for (int i=0; i<keys.length; i++) {
			stringMap.put((String)keys[i], ((com.longevitysoft.android.xml.plist.domain.String)values[i]).getValue());
		}

		return stringMap;
	}

	/**
	 * Gets a map with the module names as key and a Map&lt;String, String&gt; with the arguments for the initialization,
	 * or null if the configuration file is not available.
	 */
	final Map<String, Map<String, String>> readModules() {

		if (plist == null) {
			CustomObjectsReader.logDebug("AnalyticsManager", "DMAnalytics.plist is not available.");
			return null;
		}

		// Keyed by class name, so a repeated Module entry replaces the parameters of the earlier
		// one.
		Map<String, Map<String, String>> items = new HashMap<String, Map<String, String>>();

		// The root must be an array of dictionaries, each with a Module entry. Any other shape
		// throws ClassCastException out of initializeModules.
		Array analyticsElements = (Array) plist.getRootElement();

		// read all elements to initialize analytics modules
		for (int i = 0; i < analyticsElements.size(); i++) {
			Dict module = (Dict)analyticsElements.get(i);

			String moduleName = module.getConfiguration("Module").getValue();
			Dict moduleParameters = (Dict)module.getConfigurationObject("Parameters");

			// A module without Parameters gets an empty map, never null.
			Map<String, String> params = new HashMap<String, String>();
			if (moduleParameters != null) {
				params = toStringMap(moduleParameters.getConfigMap());
			}

			// add the module to initialize it after
			items.put(moduleName, params);
		}

		return items;
	}
}

// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist.domain;

import java.util.Map;

public class Dict extends PListObject {
	private final Map<java.lang.String, PListObject> configMap;

	public Dict(final Map<java.lang.String, PListObject> configMap) {
		super(PListObjectType.DICT);
		this.configMap = configMap;
	}

	public Map<java.lang.String, PListObject> getConfigMap() {
		return configMap;
	}

	public String getConfiguration(final java.lang.String key) {
		return (String) getConfigurationObject(key);
	}

	/**
	 * Looks a dotted key ("a.b.c") up through nested dicts; null when a part is missing.
	 */
	public PListObject getConfigurationObject(final java.lang.String key) {
		PListObject object = this;
		for (final java.lang.String part : key.split("\\.")) {
			if (!(object instanceof Dict)) {
				return null;
			}
			object = ((Dict) object).configMap.get(part);
		}
		return object;
	}
}

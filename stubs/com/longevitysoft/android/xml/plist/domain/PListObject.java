// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
	private final PListObjectType type;

	protected PListObject(final PListObjectType type) {
		this.type = type;
	}

	public PListObjectType getType() {
		return type;
	}
}

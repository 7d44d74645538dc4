// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {
	private final java.lang.String value;

	public String(final java.lang.String value) {
		super(PListObjectType.STRING);
		this.value = value;
	}

	public java.lang.String getValue() {
		return value;
	}
}

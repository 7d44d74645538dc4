// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist.domain;

public class Integer extends PListObject {
	private final java.lang.Integer value;

	public Integer(final int value) {
		super(PListObjectType.INTEGER);
		this.value = value;
	}

	public java.lang.Integer getValue() {
		return value;
	}
}

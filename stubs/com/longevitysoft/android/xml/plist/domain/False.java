// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist.domain;

public class False extends PListObject {

	public False() {
		super(PListObjectType.FALSE);
	}

	public Boolean getValue() {
		return Boolean.FALSE;
	}
}

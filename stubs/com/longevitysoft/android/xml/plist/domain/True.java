// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist.domain;

public class True extends PListObject {

	public True() {
		super(PListObjectType.TRUE);
	}

	public Boolean getValue() {
		return Boolean.TRUE;
	}
}

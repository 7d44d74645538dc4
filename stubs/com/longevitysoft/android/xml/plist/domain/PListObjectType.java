// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist.domain;

public enum PListObjectType {
	ARRAY,
	DICT,
	STRING,
	INTEGER,
	TRUE,
	FALSE
}

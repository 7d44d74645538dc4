// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.False;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.True;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the plist built from the tree dd-plist parsed.
 */
public class PListXMLHandler {
	private PList plist;

	public PList getPlist() {
		return plist;
	}

	final void setRoot(final NSObject root) {
		plist = new PList(convert(root));
	}

	private static PListObject convert(final NSObject object) {
		if (object instanceof NSDictionary) {
			final Map<String, PListObject> map = new LinkedHashMap<String, PListObject>();
			for (final Map.Entry<String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				map.put(entry.getKey(), convert(entry.getValue()));
			}
			return new Dict(map);
		}
		if (object instanceof NSArray) {
			final List<PListObject> items = new ArrayList<PListObject>();
			for (final NSObject item : ((NSArray) object).getArray()) {
				items.add(convert(item));
			}
			return new Array(items);
		}
		if (object instanceof NSString) {
			return new com.longevitysoft.android.xml.plist.domain.String(((NSString) object).getContent());
		}
		if (object instanceof NSNumber && ((NSNumber) object).isBoolean()) {
			return ((NSNumber) object).boolValue() ? new True() : new False();
		}
		if (object instanceof NSNumber && ((NSNumber) object).isInteger()) {
			return new com.longevitysoft.android.xml.plist.domain.Integer(((NSNumber) object).intValue());
		}
		// Real, date and data elements throw here; the library's handler converts them.
		throw new IllegalStateException("Unsupported plist element: " + object);
	}
}

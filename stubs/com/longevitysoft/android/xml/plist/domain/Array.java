// Stands in for the longevitysoft android-xml-plist library; parsing is handed to dd-plist.
package com.longevitysoft.android.xml.plist.domain;

import java.util.Iterator;
import java.util.List;

public class Array extends PListObject implements Iterable<PListObject> {
	private final List<PListObject> items;

	public Array(final List<PListObject> items) {
		super(PListObjectType.ARRAY);
		this.items = items;
	}

	public int size() {
		return items.size();
	}

	public PListObject get(final int index) {
		return items.get(index);
	}

	@Override
	public Iterator<PListObject> iterator() {
		return items.iterator();
	}
}

package com.telsator.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Set of weakly referenced members.
 */
public final class WeakSet<T> {

	private final List<WeakReference<T>> members = new ArrayList<WeakReference<T>>();

	/**
	 * Adds a member, unless it is already in the set.
	 *
	 * @param member to add
	 */
	public synchronized void add(final T member) {
		for (WeakReference<T> reference : members) {
			T current = reference.get();
			if (current != null && current.equals(member)) {
				return;
			}
		}
		members.add(new WeakReference<T>(member));
	}

	/**
	 * Removes a member.
	 *
	 * @param member to remove
	 */
	public synchronized void remove(final T member) {
		Iterator<WeakReference<T>> iterator = members.iterator();
		while (iterator.hasNext()) {
			T current = iterator.next().get();
			if (current == null || current.equals(member)) {
				iterator.remove();
			}
		}
	}

	/**
	 * @return a copy of the live members
	 */
	public synchronized List<T> snapshot() {
		List<T> result = new ArrayList<T>();
		Iterator<WeakReference<T>> iterator = members.iterator();
		while (iterator.hasNext()) {
			T current = iterator.next().get();
			if (current == null) {
				iterator.remove();
			} else {
				result.add(current);
			}
		}
		return result;
	}
}

/*
 * Iterates through several collections one after another as if they were one sequence, keeping an
 * iterator over the collections and an iterator over the current one. hasNext moves on to the next
 * non-empty collection when the current one runs out, so it can advance state.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class SerialIterator implements java.util.Iterator {
	private Iterator fMetaIterator;

	private Iterator fCurrent;

	public SerialIterator(Collection lists) {
		meta(lists.iterator());
	}

	public SerialIterator(Collection c1, Collection c2) {
		meta(ListWrapper.list(c1, c2).iterator());
	}

	public SerialIterator(Collection c1, Collection c2, Collection c3) {
		meta(ListWrapper.list(c1, c2, c3).iterator());
	}

	public SerialIterator(Collection c1, Collection c2, Collection c3,
			Collection c4) {
		meta(ListWrapper.list(c1, c2, c3, c4).iterator());
	}

	public Iterator current() {
		return fCurrent;
	}

	public void current(Iterator anIterator) {
		fCurrent = anIterator;
	}

	public boolean hasNext() {
		if (current() != null && current().hasNext())
			return true;
		if (nextIterator())
			return true;

		return false;
	}

	public Iterator meta() {
		return fMetaIterator;
	}

	public void meta(Iterator anIterator) {
		fMetaIterator = anIterator;
	}

	public Object next() {
		if (current() == null) {
			nextIterator();
		}

		if (hasNext()) {
			return current().next();
		} else {
			throw new NoSuchElementException("SerialIterator");
		}
	}

	public boolean nextIterator() {
		// Empty collections are skipped; if none is left, the previous iterator is restored so
		// current stays exhausted rather than pointing at an empty one. For collections [1], [],
		// [2], after 1 this skips [] and lands on [2].
		Iterator it = current();
		if (!meta().hasNext())
			return false;
		while (true) {
			if (!meta().hasNext()) {
				current(it);
				return false;
			}
			it = ((Collection) meta().next()).iterator();
			if (it.hasNext()) {
				current(it);
				return true;
			}
		}
	}

	public void remove() {
	}
}

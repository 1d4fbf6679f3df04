/*
 * Wraps an array, list or iterator and passes each element to a VoidFunction as next() hands it
 * out, returning the element unchanged.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

public class ApplyIterator implements Iterator {

	private Iterator e;
	private VoidFunction function;

	public ApplyIterator(Object[] anArray, VoidFunction aFunction) {
		this.e = new ArrayIterator(anArray);
		this.function = aFunction;
	}

	public ApplyIterator(Iterator anIterator, VoidFunction aFunction) {
		this.e = anIterator;
		this.function = aFunction;
	}

	public ApplyIterator(List aList, VoidFunction aFunction) {
		this.e = aList.iterator();
		this.function = aFunction;
	}

	public boolean hasNext() {
		return e.hasNext();
	}

	/**
	 * The function runs only for elements that are actually fetched, so elements left unread are
	 * never passed to it.
	 */
	public Object next() {
		Object each = e.next();
		function.value(each);
		return each;
	}

	/**
	 * Removal is unsupported even when the wrapped iterator supports it.
	 */
	public void remove() {
		throw new UnsupportedOperationException("ApplyIterator");
	}
}

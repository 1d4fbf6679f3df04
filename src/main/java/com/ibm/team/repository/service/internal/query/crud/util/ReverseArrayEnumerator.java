package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Returns array elements from last to first; an empty array gives none.
 */
public class ReverseArrayEnumerator implements Enumeration {

	Object[] array;

	int count;

	public ReverseArrayEnumerator(Object[] anArray) {
		super();
		this.array = anArray;
		// Starts at the last index; -1 means exhausted, so an empty array starts exhausted.
		this.count = anArray.length - 1;
	}

	/**
	 * Tests if this enumeration contains more elements.
	 * 
	 * @return <code>true</code> if and only if this enumeration object contains at least one more element to provide; <code>
	 * false</code> otherwise.
	 */
	public boolean hasMoreElements() {
		if (this.count > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the next element of this enumeration if this enumeration object has at least one more element to provide.
	 * 
	 * @return the next element of this enumeration.
	 */
	public Object nextElement() {
		// Locks on the array so that threads sharing it do not read and decrement count at the
		// same time. hasMoreElements does not take the lock, so it can be stale.
		synchronized (this.array) {
			if (this.count > -1) {
				return this.array[this.count--];
			}
		}
		throw new NoSuchElementException("ReverseArrayEnumerator");
	}
}

/*
 * Enumerates an int array from index 0 to the end, boxing each element as an Integer; hasNext
 * repeats hasMoreElements and atEnd is its negation.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

//A class that enumerates int arrays, yielding each element as an Integer.
public class IntArrayEnumerator implements Enumeration {
	
	int[] array;
	int count;

public IntArrayEnumerator(int[] anArray) {
	super();
	array = anArray;
	count = 0;
}
public boolean atEnd() {
	return !hasMoreElements();
}
public boolean hasMoreElements() {
	if(count < array.length) {
		return true;
	}
	return false;
}
public boolean hasNext() {
	if(count < array.length) {
		return true;
	}
	return false;
}
public Object nextElement() {
	// Locks on the array so the bounds check and the increment of count happen together; past the
	// end, NoSuchElementException is thrown.
	synchronized(array) {
		if(count < array.length) {
			return new Integer(array[count++]);
		}
	}
	throw new NoSuchElementException("IntArrayEnumerator");
}
}

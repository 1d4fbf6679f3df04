/*
 * Enumerates a Vector from its last element to its first, with count as the index of the next
 * element to return; count starts at size minus one and reaching -1 means done.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

public class ReverseVectorEnumerator implements Enumeration {
	Vector vector;
	int count;

	public ReverseVectorEnumerator(Vector aVector) {
		vector = aVector;
		count = aVector.size() - 1;
	}

	public boolean hasMoreElements() {
		if (count > -1)
			return true;
		return false;
	}

	public Object nextElement() {
		synchronized (vector) {
			if (count > -1)
				return vector.elementAt(count--);
		}
		throw new NoSuchElementException("ReverseVectorEnumerator");
	}
}

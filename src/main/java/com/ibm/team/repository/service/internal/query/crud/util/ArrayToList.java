/*
 * Converts a Vector to an Object array and an Object array to an ArrayList, copying elements in
 * order into a newly allocated container.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ArrayToList {

	public static Object[] toArray(Vector aVector) {
		Enumeration e = aVector.elements();
		// Starts at -1 and is incremented before each store, so the first element lands at index
		// 0.
		int i = -1;
		Object[] anArray = new Object[aVector.size()];
		while (e.hasMoreElements()) {
			i++;
			anArray[i] = e.nextElement();
		}
		return (anArray);
	}
	
	public static List toList(Object[] anArray) {
		int max = anArray.length;
		List aList = new ArrayList(anArray.length);
		for (int i = 0; i < max; i++) {
			aList.add(anArray[i]);
		}
		return aList;
	}
}

/*
 * Returns an object's fully qualified class name, or the part after the last dot. For example,
 * java.util.Vector gives Vector.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class ClassName {
	    public static String fullName(Object anObject) {
	  		return anObject.getClass().getName();
     	}
     	public static String name(Object anObject) {
     		String aString = fullName(anObject);
	  		int start = aString.lastIndexOf('.');
	  		if (start == -1) {
	  			return aString;
	  		}
	  		return aString.substring(start + 1);
     	}
}

/*
 * Returns an object's class name without its package, through an instance whose toString does the
 * work. The static name() builds a new instance on each call.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class ClassShortName {
		private Object obj;

		public ClassShortName(Object anObject) {
			super();
			obj = anObject;
		}
		public static String name(Object anObject) {
			return new ClassShortName(anObject).toString();
		}
		public void setObject(Object anObject) {
			obj = anObject;
		}
		public String toString() {
			  String aString = obj.getClass().getName();
	  		  int start = aString.lastIndexOf('.');
	  		  // A class in the default package has no dot, so its name is returned whole.
	  		  if (start == -1) {
	  			return aString;
	  		  }
	  	      return aString.substring(start + 1);
     	   }
     	
}

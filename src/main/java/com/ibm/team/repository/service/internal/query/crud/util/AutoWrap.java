/*
 * Boxes primitives into wrapper objects and returns object and array arguments unchanged. The
 * overload that runs is chosen at compile time from the argument's static type.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

/*

  Wraps primitive data in wrapper objects, and passes
  anything else through unchanged, agnostic of its argument type.  
*/

public class AutoWrap {
	public static Object wrap(Object[] aPrim) {
		return (aPrim);
	}
	public static Object wrap(byte aPrim) {
		return (new Byte(aPrim));
	}
	public static Object wrap(char aPrim) {
		return (new Character(aPrim));
	}
	public static Object wrap(double aPrim) {
		return (new Double(aPrim));
	}
	public static Object wrap(float aPrim) {
		return (new Float(aPrim));
	}
	public static Object wrap(int anInt) {
		return (new Integer(anInt));
	}
	public static Object wrap(long aPrim) {
		return (new Long(aPrim));
	}
	public static Object wrap(Object aPrim) {
		return (aPrim);
	}
	public static Object wrap(short aPrim) {
		// A short is boxed as an Integer, not as a Short.
		return (new Integer(aPrim));
	}

	public static Object wrap(boolean aPrim) {
		return (new Boolean(aPrim));
	}	

}

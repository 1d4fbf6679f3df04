/*
 * Holds a mutable key/value pair whose equality and hash code depend only on the key, so two pairs
 * with the same key but different values are equal. The text form is the short class name followed
 * by "(key -> value)". The pair can also be exported as a two-element array or Vector, with the
 * key first.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Vector;

/*

  A simple key/value pair, similar to a hashtable entry
  without the dictionary's entire contents.
*/

public class Association {
	private Object keyObject;
	private Object valueObject;
	public Association() {
	}
	public Association(Object aKey) {
		super();
		key(aKey);
	}
	public Association(Object aKey, Object aValue) {
		super();
		key(aKey);
		value(aValue);
	}
	public Object [] asArray() {
		Object [] anArray = new Object[2];
		anArray[0] = key();
		anArray[1] = value();
		return anArray;
	}
	/**
	 * Add a textual representation of the receiver to a message.
	 */
	public void assocToStringOn(StringBuffer aBuffer) {
		aBuffer.append("(");
		aBuffer.append(key());
		aBuffer.append(" -> ");
		aBuffer.append(value());
		aBuffer.append(")");
	}
	public Vector asVector() {
		Vector aVector = new Vector(2);
		// The key goes to index 0 and the value to index 1, matching asArray().
		aVector.insertElementAt(key(), 0);
		aVector.insertElementAt(value(), 1);
		return aVector;
	}
	public boolean eq(Object anObj1, Object anObj2) {
	    return anObj1.equals(anObj2);
	}
	public boolean equals(Object anObject) {
		if (!(anObject instanceof Association)) {
			return false;
		}
		Object otherKey = ((Association) anObject).key();
		// A null key on the other pair matches only a null key here. Otherwise eq compares the
		// keys with otherKey.equals.
		if (otherKey == null) {
			return key() == null;
		}
		return eq(otherKey, key());
	}
	public Object first() {
		return key();
	}
	public int hashCode() {
		return key().hashCode();
	}
	public Object key() {
		return keyObject;
	}
	public void key(Object anObject) {
		keyObject = anObject;
	}
	public void keyValue(Object aKey, Object aValue) {
		keyObject = aKey;
		valueObject = aValue;
	}
	public Object second() {
		return value();
	}
	public String toString() {
		StringBuffer aBuffer = new StringBuffer();
		aBuffer.append(ClassShortName.name(this));
		// For example, key k and value v give "Association(k -> v)".
		assocToStringOn(aBuffer);
		return aBuffer.toString();
	}
	public Object value() {
		return valueObject;
	}
	public void value(Object anObject) {
		valueObject = anObject;
	}
}

/*
 * Wrapper around an int[] that offers collection-style queries and transformations. Most
 * operations such as collect, select, reverse and concatenate return new arrays and leave the
 * wrapped one untouched, while set and setAll write into it in place. value() substitutes an empty
 * array while none has been set, so every method works on an unset instance.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class IntArray extends CollectionWrapper {
	
	/**
	 * Stored by reference as given to value(int[]), so later changes to the caller's array show
	 * through this wrapper.
	 */
	private int[] fValue;
	

public IntArray() {
	super();
}
public IntArray(int[] anArray) {
	super();
	value(anArray);
}
public IntArray(int aSize) {
	super();
	value(new int[aSize]);
}
public static int[] array(int anInt) {
	int[] anArray = new int[1];
	anArray[0] = anInt;		
	return anArray;
}
public static int[] array(int anObj1, int anObj2) {
	int[] anArray = new int[2];
	anArray[0] = anObj1;		
	anArray[1] = anObj2;		
	return anArray;
}
public static int[] array(int anObj1, int anObj2, int anObj3) {
	int[] anArray = new int[3];
	anArray[0] = anObj1;		
	anArray[1] = anObj2;		
	anArray[2] = anObj3;		
	return anArray;
}
public static int[] array(int anObj1, int anObj2, int anObj3, int anObj4) {
	int[] anArray = new int[4];
	anArray[0] = anObj1;		
	anArray[1] = anObj2;		
	anArray[2] = anObj3;		
	anArray[3] = anObj4;		
	return anArray;
}
public int at(int index) {
	// The explicit check produces messages like "5 >= 3"; a negative index fails inside the try
	// and is rethrown as, for example, "-1< 0".
	if(index >= value().length) throw new ArrayIndexOutOfBoundsException(String.valueOf(index) + " >= " + String.valueOf(value().length));
	try { 
		return value()[index];
	} catch (ArrayIndexOutOfBoundsException anException) {
		throw new ArrayIndexOutOfBoundsException(String.valueOf(index) + "< 0");
	}
}
public float avg() {
	// The cast applies to sum() before dividing, so this is float division: [1, 2] gives 1.5, and
	// an empty array gives 0f/0 = NaN.
	return (float) sum()/size();
}
public int[] collect(IntFunction aFunction) {
	int[] newArray = new int[value().length];
	for(int i = 0; i < value().length; i++) {
		newArray[i] = aFunction.value(value()[i]);
	}
	return newArray;
}
public int[] concatenate(int[] anArray2) {
	int[] anArray = new int[value().length + anArray2.length];
	for(int i = 0; i < value().length; i++) {
		anArray[i] = value()[i];
	}
	for(int j = 0; j < anArray2.length; j++) {
		anArray[value().length + j] = anArray2[j];
	}
	return anArray;
}
public boolean conform(BooleanIntFunction aFunction) {
	for(int i = 0; i < value().length; i++) {
		if(!aFunction.value(value()[i])) {
			return false;
		}
	}
	return true;
}
public boolean contains(int anObject) {
	if(indexOf(anObject) >= 0) {
		return true;
	}
	return false;
}
public void copyInto(int[] anArray) {
	// Copies from the last index downward, so a target shorter than this array throws before any
	// element is written.
	for(int i = value().length; i-->0; ) {
		anArray[i] = value()[i];
	}
}
public Enumeration elements() {
    return new IntArrayEnumerator(value());
}
/**
 * Overload taking int[], not an override of Object.equals; it compares length and then each
 * element in order.
 */
public boolean equals(int[] array2) {
	if(!(value().length == array2.length)) {
		return false;
	}
	for(int i = 0; i < value().length; i++) {
		if(!(value()[i] == array2[i])) {
			return false;
		}
	}
	return true;
}
/**
 * first and last throw ArrayIndexOutOfBoundsException on an empty array.
 */
public int first() {
    return value()[0];
}
public int indexOf(int anObject) {
    return indexOf(anObject,0);
}
public int indexOf(int anObject, int index) {
	// A negative start index throws on the first access, and a start at or beyond the length
	// returns -1.
	for(int i = index; i < value().length; i++) {
		if(anObject == value()[i]) {
			return i;
		}
	}
	return -1;
}
public int last() {
	return value()[value().length - 1];
}
public int[] reverse() {
	int l = value().length;
	int[] anArray = new int[l];
	for(int i = 0; i < l; i++) {
		// Mirrors indices: for [1, 2, 3], slot 0 takes index 2, giving [3, 2, 1].
		anArray[i] = value()[ l - 1 - i ];
	}
	return anArray;
}
public int[] select(BooleanIntFunction aFunction) {
	int[] newArray = new int[value().length];
	int j = 0;
	for(int i = 0; i < value().length; i++) {
		if(aFunction.value(value()[i])) {
			// Matches are packed into an array of full length and then trimmed to the j matches;
			// selecting evens from [1, 2, 4] gives [2, 4].
			newArray[j++] = value()[i];
		}
	}
	int[] finalArray = new int[j];
	System.arraycopy(newArray, 0, finalArray, 0, j);
	return finalArray;
}
/**
 * Arguments come as value then index; a negative index still throws when the write is attempted.
 */
public void set( int obj, int index) {
	if(index >= value().length) throw new ArrayIndexOutOfBoundsException(String.valueOf(index) + " >= " + String.valueOf(value().length));
	value()[index] = obj;
}
public void setAll(int j) {
	for(int i = 0; i < value().length; i++) {
		set(j, i);
	}
}
public int size() {
	return value().length;
}
public int sum() {
	int aSum = 0;
	for(int i = 0; i < value().length; i++) {
		// The total is int arithmetic, so it wraps silently on overflow.
		aSum = aSum + value()[i];
	}
	return aSum;
}
@Override
public String toString() {
	StringBuffer aBuffer = new StringBuffer();
	aBuffer.append(ClassShortName.name(this));
	aBuffer.append("(");
	// Gives the short class name wrapped around Arrays.toString, for example "(…[1, 2])" after the
	// name.
	aBuffer.append(Arrays.toString(value()));
	aBuffer.append(")");
	return aBuffer.toString();
}
public StSet toStSet() {
	StSet aSet = new StSet();
    Enumeration e = new IntArrayEnumerator(value());
    while (e.hasMoreElements()) {
        aSet.add(e.nextElement());
    }
    return aSet;
}
public Vector toVector() {
	int max = value().length;
	Vector aVector = new Vector(max);
	for(int i = 0; i < max; i++) {
		aVector.addElement(AutoWrap.wrap(value()[i]));
	}
	return aVector;
}
/**
 * Creates and keeps an empty array on first read of an unset wrapper.
 */
public int[] value() {
	if(fValue == null) {
		fValue = new int[0];
	}
	return fValue;
}
public void value(int[] aValue) {
	fValue = aValue;
}
}

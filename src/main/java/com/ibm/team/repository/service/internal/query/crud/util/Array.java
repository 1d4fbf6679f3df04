/*
 * Wraps a fixed-length Object array and exposes it as a java.util.List plus Smalltalk-style
 * helpers. The length never changes through the List methods: appends throw ShouldNotImplement,
 * removals set slots to null, and add(int, Object) overwrites a slot. Iteration helpers (apply,
 * detect, conform, inBetweenOn) wrap the array in an ArrayIterator and hand it to the inherited
 * ObjectCollectionWrapper methods. Every method reads the array through value(), which replaces an
 * unset array with an empty one. Only value(Object[]) swaps the array for another.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/*
  
  A wrapper around Java arrays of objects.  Includes methods
  from collections as well as additional Smalltalk-style methods.

*/
public class Array extends ObjectCollectionWrapper implements List {
	/**
	 * Stays null after the no-argument constructor until value() first runs, so code reads it only
	 * through value().
	 */
	private Object[] fValue;

	/**
	 * Leaves the array unset, so size() is 0 until value(Object[]) supplies one.
	 */
	public Array() {
		super();
	}
	public Array(Object[] anArray) {
		super();
		value(anArray);
	}
	/**
	 * Creates aSize slots, all null.
	 */
	public Array(int aSize) {
		super();
		value(new Object[aSize]);
	}
	public Array(Object anObject) {
		super();
		value(array(anObject));
	}
	public Array(Object anObj1, Object anObj2) {
		super();
		value(array(anObj1, anObj2));
	}
	public Array(Object anObj1, Object anObj2, Object anObj3) {
		super();
		value(array(anObj1, anObj2, anObj3));
	}
	public Array(Object anObj1, Object anObj2, Object anObj3, Object anObj4) {
		super();
		value(array(anObj1, anObj2, anObj3, anObj4));
	}
	
	
	public Object accumulate(final AccumulatingFunction aFunction, Object initValue) {
		return accumulate(new ArrayIterator(value()), aFunction, initValue);
	}
	// List interface method
	public void add(int i, Object obj) {
		// Stores obj in slot i and moves nothing. A negative i gets past this check and fails at
		// the array store with the JVM's own exception.
		if (i >= value().length) {
			throw new ArrayIndexOutOfBoundsException(i+" >= "+value().length);
		}
		value()[i] = obj;
	}
	public boolean add(Object obj) {
		// All methods that would lengthen the array throw instead.
		throw new ShouldNotImplement();
	}
	// List interface method
	public boolean addAll(int i, Collection c) {
		throw new ShouldNotImplement();
	}
	public boolean addAll(Object obj) {
		throw new ShouldNotImplement();
	}
	// List interface method
	public boolean addAll(Collection c) {
		throw new ShouldNotImplement();
	}
	public void apply(VoidFunction aFunction) {
		super.apply(new ArrayIterator(value()), aFunction);
	}
	public void applyWith(Object[] anArray2, TwoValuedFunction aFunction) {
		super.applyWith(new ArrayIterator(value()), new ArrayIterator(anArray2), aFunction);
	}
	public void applyWithIndex(TwoValuedIntFunction aFunction) {
		super.applyWithIndex(new ArrayIterator(value()), aFunction);
	}
	public static Object[] array(int anInt) {
		return(new Object[anInt]);
	}
	public static Object[] array(Object anObject) {
		Object[] anArray = new Object[1];
		anArray[0] = anObject;
		return(anArray);
	}
	public static Object[] array(Object anObj1, Object anObj2) {
		Object[] anArray = new Object[2];
		anArray[0] = anObj1;
		anArray[1] = anObj2;
		return(anArray);
	}
	public static Object[] array(Object anObj1, Object anObj2, Object anObj3) {
		Object[] anArray = new Object[3];
		anArray[0] = anObj1;
		anArray[1] = anObj2;
		anArray[2] = anObj3;
		return(anArray);
	}
	public static Object[] array(Object anObj1, Object anObj2, Object anObj3, Object anObj4) {
		Object[] anArray = new Object[4];
		anArray[0] = anObj1;
		anArray[1] = anObj2;
		anArray[2] = anObj3;
		anArray[3] = anObj4;
		return(anArray);
	}
	public Object at(int index) {
		// Only the upper bound is tested here. A negative index fails at the array access, and
		// that exception is rethrown with a "< 0" message.
		if (index >= value().length) {
			throw new ArrayIndexOutOfBoundsException(index+" >= "+value().length);
		}
		try {
			return value()[index];
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new ArrayIndexOutOfBoundsException(index+" < 0");
		}
		
	}
	// List interface method
	public void clear() {
		// Nulls each slot, and size() stays the same.
		for (int i = 0; i < size(); i++) {
			value()[i] = null;
		}
	}
	public Object[] collect(Function aFunction) {
		// The result has the same length as this array, and entry i is aFunction applied to
		// element i.
		Object newArray[] = new Object[value().length];
		for (int i = 0; i < value().length; i++) {
			newArray[i] = aFunction.value(value()[i]);
		}
		return newArray;
	}
	public void commaSpaceInBetweenOn(StringBuffer aBuffer) {
		super.inBetweenOn(new ArrayIterator(value()), null, ", ", aBuffer);
	}
    public Object [] concatenate(Object[] anArray2) {
    	// For example, [a, b] concatenated with [c] gives a length-3 array with c at index 2.
    	Object[] anArray = new Object[value().length + anArray2.length];
    	for (int i = 0; i < value().length; i++) {
    		anArray[i] = value()[i];
    	}
    	for (int i = 0; i < anArray2.length; i++) {
    		anArray[value().length + i] = anArray2[i];
    	}
    	return anArray;
    }
	public boolean conform(BooleanFunction aFunction) {
		return super.conform(new ArrayIterator(value()), aFunction);
	}
	// List interface method
	public boolean contains(Object anObject) {
		if (indexOf(anObject) >= 0) {
			return true;
		}
		return false;
	}
	// List interface method
	public boolean containsAll(Collection c) {
		Iterator it = c.iterator();
		while (it.hasNext()) {
			if (!contains(it.next())) {
				return false;
			}
		}
		return true;
	}
	public Object[] copy() {
		return copy(0);
	}
	public Object[] copy(int start) {
		return copy(start, size() - 1);
	}
	public Object[] copy(int start, int end) {
		// The result length is size() - start, floored at 0, and slots past end stay null. For
		// example, with size 5, copy(1, 2) gives m = min(2, 4) - 1 = 1 and copies at(1) and at(2)
		// into a length-4 array whose last two slots stay null.
		Object[] aNewArray = array( Math.max((size()- start),0));
		if ((aNewArray.length == 0) ||
			(start > end) ||
			(start < 0) ||
			(end < 0)) {
			return aNewArray;
		}
		// last offset to copy, relative to start
		int m = Math.min(end, size() - 1) - start;
		for (int i = 0; i <= m; i++) {
			aNewArray[i] = at(i + start);
		}		
		return aNewArray;
	}
	public void copyInto(Object[] anArray) {
		// Copies from the last index down, so anArray must be at least as long as this array.
		int i = value().length;
		while (i-- > 0) {
			anArray[i] = value()[i];
		}
	}
	public Object detect(BooleanFunction aFunction) {
		return super.detect(new ArrayIterator(value()), aFunction);
	}
	public Iterator dual(Object[] anArray2) {
		return new MultiIterator(value(), anArray2);
	}
	public boolean eq(Object[] array2) {
	    // The same backing array is equal by identity. Otherwise the lengths must match, and then
	    // each pair is compared with equals.
	    if (value() == array2) {
	        return true;
	    }
	    if (value().length != array2.length) {
	        return false;
	    }
	    for (int i = 0; i < value().length; i++) {
	        if (!value()[i].equals(array2[i])) {
	            return false;
	        }
	    }
	    return true;
	}
	
	// List interface method
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		// Only another Array can be equal, even if some other List holds the same elements.
		if (!(o instanceof Array)) {
			return false;
		}

		Iterator e1 = iterator();
		Iterator e2 = ((Array)o).iterator();
		while(e1.hasNext() && e2.hasNext()) {
			Object o1 = e1.next();
			Object o2 = e2.next();
			if (!(o1==null ? o2==null : o1.equals(o2)))
				return false;
		}
		// Equal only if both iterators ran out at the same time, which means the lengths match.
		return !(e1.hasNext() || e2.hasNext());
	}	
	

	public Object first() {
		// Reads index 0 directly, so an empty array throws ArrayIndexOutOfBoundsException. last()
		// behaves the same way.
		return value()[0];
	}
	// List interface method
	public Object get(int index) {
		return at(index);
	}
	// List interface method
	public int hashCode() {
		// Uses the List.hashCode formula. For example, a single null slot gives 31 * 1 + 0 = 31,
		// and an empty array gives 1.
		int hashCode = 1;
		for (int i = 0; i < size(); i++) {
			hashCode = 31 * hashCode + (value()[i]==null ? 0 : value()[i].hashCode());
		}
		return hashCode;
	}
	
	public void inBetweenOn(Function aFunction, String aString, StringBuffer aBuffer) {
		super.inBetweenOn(new ArrayIterator(value()), aFunction, aString, aBuffer);
	}
	public void inBetweenOn(String aString, StringBuffer aBuffer) {
		inBetweenOn(new ArrayIterator(value()), null, aString, aBuffer);
	}
	// List interface method
	public int indexOf(Object anObject) {
		return indexOf(anObject, 0);
	}
	public int indexOf(Object anObject, int index) {
		// Scans forward from index and returns the first slot that anObject equals, or -1.
		for (int i = index; i < value().length; i++) {
			if (anObject.equals(value()[i])) {
				return i;
			}
		}
		return -1; // unsuccessful
	}
	public boolean isEmpty() {
		// Tests each slot with a predicate that accepts only null, so emptiness depends on slot
		// contents, not on size().
		return conform(new BooleanFunction() {
			public boolean value(Object anObject) {
				if (anObject == null) {
					return true;
				}
				return false;
			}
		});
	}
	// List interface method
	public Iterator iterator() {
		return new ArrayIterator(value());
	}
	public Object last() {
		return value()[value().length-1];
	}
	// List interface method
	public int lastIndexOf(Object anObject) {
    // Null is matched with == because it has no equals method to call. The scan runs from the end
    // so that the last match wins.
    if(anObject==null) {
        for (int i=size()-1; i>=0; i--) {
            if (value()[i]==null) {
                return i;
            }
        }
    }
    else {
        for (int i=size()-1; i>=0; i--) {
            if (anObject.equals(value()[i])) {
                return i;
            }
        }
    }
    return -1;
	}
	public ListIterator listIterator() {
		throw new UnderConstruction();
	}
	public ListIterator listIterator(int i) {
		throw new UnderConstruction();
	}
	public Iterator pairwise() {
		return new PairwiseIterator(value());
	}

	public void put(Object obj, int index) {
		set(obj,index);
	}
    private void rangeCheck(int index) {
      // Rejects both negative and too-large indexes. set(int, Object) uses this check, while
      // set(Object, int) tests only the upper bound.
      if (index < 0 || index >= size()) {
        throw new IndexOutOfBoundsException("Index: "+index+
                                           ",Size: "+size());
      }
    }

	// List interface method
	public Object remove(int i) {
		if (i >= value().length) {
			throw new ArrayIndexOutOfBoundsException(i+" >= "+value().length);
		}
		// Returns the element at i and leaves the slot unchanged.
		Object obj = value()[i];
		return obj;
	}
	public boolean remove(Object o) {
	    // Clears only the first equal slot to null, and the length is unchanged. A null argument
	    // never matches.
	    if (o == null) {
	        return false;
	    }
	    for (int i=0; i < size(); i++) {
	        if (o.equals(value()[i])) {
	            value()[i] = null;
	            return true;
	        }
	    }
	    return false;
	}
	public boolean removeAll(Collection c) {
	    if ((c == null) || (c.isEmpty())) {
	        return false;
	    }
	    Iterator it = c.iterator();
	    // Starts true and is ANDed with each remove result, so the method returns true only if
	    // every element of c was found and cleared. For example, c = {a, x} with only a present
	    // returns false even though a was cleared.
	    boolean modified = true;
	    while (it.hasNext()) {
	        modified = remove(it.next()) && modified;
	    }
	    return modified;
	}
	public boolean retainAll(Collection c) {
	    // An empty or null collection returns false and clears nothing.
	    if ((c == null) || (c.isEmpty())) {
	        return false;
	    }
	    boolean modified = false;
	    for (int i=0; i < size(); i++) {
	        // Nulls each slot whose element c does not contain, and leaves the length unchanged.
	        if (!c.contains(value()[i])) {
	            value()[i] = null;	            
	            modified = true;
	        }
	    }
	    return modified;
	}
	/**
	 * Answer a reverse-sense copy of the receiver.
	 */
	public Object[] reverse() {
		int l = value().length;
		Object[] anArray = new Object[l];
		for (int i = 0; i < l; i++) {
			// Element i goes to index l - (i + 1). For example, with l = 3, element 0 lands at
			// index 2.
			anArray[l - (i + 1)] = value()[i];
		}
		return anArray;
	}
	public Enumeration reverseEnumerator() {
		return new ReverseArrayEnumerator(value());
	}
	public Object[] select(BooleanFunction aFunction) {
		// Matches are packed into a full-length scratch array, and the result is then trimmed to
		// j. For example, [a, b, c] with only a and c accepted gives j = 2 and the result [a, c].
		Object[] newArray = new Object[value().length];
		int j = 0;
		for (int i = 0; i < value().length; i++) {
			if (aFunction.value(value()[i])) {
				newArray[j++] = value()[i];
			}
		}
		Object[] finalArray = new Object[j];
		System.arraycopy(newArray, 0, finalArray, 0, j);
		return finalArray;
	}
	public Object set(int index, Object element) {
	       // Returns element itself after the store.
	       rangeCheck(index);
	       value()[index]= element;
	       return element; 
	    }	
	public void set(Object obj, int index) {
		if (index >= value().length) {
			throw new ArrayIndexOutOfBoundsException(index+" >= "+value().length);
		}
		value()[index] = obj;		
	}

    public void setAll(final Object obj) {
        // Each index visited by applyWithIndex is overwritten with obj.
        applyWithIndex(new TwoValuedIntFunction() {
            public Object value(Object anObject, int i) {
                set(obj, i);
                return anObject;
            }
        });
    }


	// List interface method
	public int size() {
		return value().length;
	}
	public void spaceInBetweenOn(StringBuffer aBuffer) {
		super.inBetweenOn(new ArrayIterator(value()), null, " ", aBuffer);
	}
	// List interface method
	public List subList(int fromIndex, int toIndex) {
		// Builds a separate ArrayList holding [fromIndex, toIndex), so later changes to it do not
		// reach this array.
		if (fromIndex < 0)
		    throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
		if (toIndex > size())
		    throw new IndexOutOfBoundsException("toIndex = " + toIndex);
		if (fromIndex > toIndex)
		    throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
		
		List aList = new ArrayList();
		for (int i=fromIndex; i < toIndex; i++) {
		    aList.add(value()[i]);
		}
		return aList;
	}
	// List interface method
	public Object[] toArray() {
		// Returns a new array of full size() length.
		return copy();
	}
	// List interface method
	public Object[] toArray(Object[] a) {	
		int size = size();
		// A too-short argument is replaced by a new array of the same component type. A longer
		// argument gets null right after the last element.
		if (a.length < size) {
			a = (Object[]) java.lang.reflect.Array.newInstance( a.getClass().getComponentType(), size);
		}
		
		for (int i = 0; i < size; i++)
			a[i] = value()[i];
		
		if (a.length > size)
		    a[size] = null;
		        
		return a;		
	}
	public List toList() {
		int max = value().length;
		List aList = new ArrayList(max);
		for (int i = 0; i < max; i++) {
			aList.add(value()[i]);
		}
		return aList;
	}
	public String toString() {
		StringBuffer aBuffer = new StringBuffer();
		// Produces the short class name, then the elements inside braces, joined by inBetweenOn
		// with ", ".
		aBuffer.append(ClassShortName.name(this));
		aBuffer.append(" {");
		commaSpaceInBetweenOn(aBuffer);
		aBuffer.append("}");
		return(aBuffer.toString());
	}
	public StSet toStSet() {
		StSet aSet = new StSet();
		Iterator e = new ArrayIterator(value());
		while (e.hasNext()) {
			aSet.add(e.next());
		}
		return aSet;
	}
	public Vector toVector() {
			int max = value().length;
			Vector aVector = new Vector(max);
			for (int i = 0; i < max; i++) {
				aVector.addElement(value()[i]);
			}
			return aVector;
	}
	/**
	 * Answer the receiver's array object.
	 *
	 */
	public Object[] value() {
		// Lazy fallback so that every caller sees a non-null array.
		if (fValue == null) {
			fValue = new Object[0];
		}
		return fValue;
	}
	/**
	 * Set the value of the receiver's array object.
	 *
	 */
	public void value(Object[] aValue) {
		fValue = aValue;
	}
}

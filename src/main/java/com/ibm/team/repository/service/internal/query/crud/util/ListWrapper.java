package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class ListWrapper extends ObjectCollectionWrapper implements List {
    private List fValue;
/**
 * Create an empty Stream
 */    
public ListWrapper() {}
/**
 * Create a singleton list.
 */
public ListWrapper(Object anObject) { value(list(anObject)); }
/**
 * Associates a List with the stream
 */
public ListWrapper(List aList) { value(aList); }
/**
 * Applies function to successive elements of the stream as
 * accumulated terms.
 */
public Object accumulate(AccumulatingFunction aFunction, Object initValue) {
    return accumulate(value().iterator(), aFunction, initValue);
}
public void add(int i, Object o) { value().add(i,o); }
/**
 * Add an element at the end.
 */
public boolean add(Object anObject) { return value().add(anObject); }
/**
 * add if only the element is not nil.. Else... Just fail silently.
 */
public boolean addIfNotNull(Object o) {
    // A null element is refused and false is returned, leaving the list unchanged.
    if (o == null) return false;
    return add(o);    
}


/**
 * Adds all elements of the array at the end. Answers false if the array is null.
 */
public boolean addAll(int[] source) {
    // A null array adds nothing and answers false; int values are boxed as Integer.
    if (source == null) return false;
    for (int i=0; i < source.length; ++i)
        value().add(new Integer(source[i]));
    return true;
}


/**
 * Adds all elements of the array at the end. Answers false if the array is null.
 */
public boolean addAll(Object[] source) {
    // A null array adds nothing and answers false.
    if (source == null) return false;
	ArrayIterator   e = new ArrayIterator(source);
	while (e.hasNext()) {
		value().add(e.next());
		}
	return true;
}
/**
 * Inserts the collection at the given position of a stream
 */
public boolean addAll(int i, Collection c) { return value().addAll(i, c); }
/**
 * Adds the collection at the end of a stream
 */
public boolean addAll(Collection c) { return value().addAll(c); }
/**
 * Adds a vector at the end of a stream
 */
public boolean addAll(Vector aVector) {
    Enumeration s = aVector.elements();
    while(s.hasMoreElements()) {
        value().add(s.nextElement());
    }
    return true;
}
/**
 * Supports all stream method. Passes fuction to all
 * elements of the stream. Does not return anything.
 * Useful for lists.
 */
public void apply(VoidFunction aFunction) {
	// Each element is passed to the function in list order.
	super.apply(value().iterator(), aFunction);
}
/**
 * Supports all stream method. Passes fuction to all
 * elements of the stream. Does not return anything.
 * Useful for lists. A parallel stream is concurrently traversed.
 */
public void applyWith(List aVector2, TwoValuedFunction aFunction) {
	  super.applyWith(value().iterator(), aVector2.iterator(), aFunction);
}
/**
 * Supports indexed stream operations. Passes (i,element[i]) to a 
 * function for all elements of the stream. Does not return anything.<br>
 * Useful for lists and other indexed collections.
 */
public void applyWithIndex(TwoValuedIntFunction aFunction) {
	super.applyWithIndex(value().iterator(), aFunction);
}
public void clear() { value().clear(); }
/**
 * Builds a new list by applying a function to all elements of the receiver
 */
public List collect(Function aFunction) {
	// The result is a fresh list, so the wrapped list stays as it was.
	ArrayList aList = new ArrayList(value().size());
	Iterator e = value().iterator();
	while (e.hasNext()) {
		aList.add(aFunction.value(e.next()));
	}
	return aList;
}
public void commaSpaceInBetweenOn(StringBuffer aBuffer) {
	super.inBetweenOn(value().iterator(), null, ", ", aBuffer);
}

/**
 * Concatenate another list to self.
 */
public List concatenate(List aList) {
    List aNewList = new ArrayList();
    aNewList.addAll(value());
    // A null argument gives a copy of the receiver's elements alone.
    if (aList == null) return aNewList;
    aNewList.addAll(aList);
    return aNewList;
}
/**
 * Evaluates function with all elements of the stream.
 */
public boolean conform(BooleanFunction aFunction) {
    return conform(value().iterator(), aFunction);
}
public boolean contains(Object o) { return value().contains(o); }
public boolean contains(Collection c) { return value().containsAll(c); }
public boolean containsAll(Collection c) { return value().containsAll(c); }
/**
 * Returns a copy of the list
 */
public List copy() { return copy(0); }
/** 
 * Returns a substream for the receiver.
 * 
 * @param start start position
 * @return stream copy
 */
public List copy(int start) { return copy(start, size()-1); }
/** 
 * Returns a substream for the receiver.
 * 
 * @param start start position
 * @param end end position
 * @return sublist
 */
public List copy(int start, int end) {
	 ArrayList aList = new ArrayList(this.size());
	 // An inverted or negative range yields an empty list rather than failing.
	 if ((start > end) || (start < 0) || (end < 0)) {return aList;}
	 // The end is clipped to the last index, so an end past the size copies to the end; copy(0) on
	 // an empty list goes through here and yields an empty list.
	 int m = Math.min(end,this.size()-1);
	 for (int i=start; i <= m; i++) {
		 aList.add(value().get(i));
	 }
	 return aList;
}
public Object detect(BooleanFunction aFunction) {
	Object each;
	Iterator e = value().iterator();
	while (e.hasNext()) {
		each = e.next();
		if (aFunction.value(each)) return each;
	}
	// Answers null when no element matches, which cannot be told apart from a matching null
	// element.
	return null;
}
/**
 * Returns an iterator that is advanced in pairs on two lists.
 */
public Iterator dual(List aList) {
    return new MultiIterator(value(), aList);
}
/**
 * Answers an enumeration over the receiver
 * that returns the index with the element.
 * Useful for lists and other indexed collections.
 */
public IteratorWithIndex elementsWithIndex() {
	return new IteratorWithIndex(value());
}
/**
 * Answers the first element.
 */
public Object first() {
	// An empty list answers null instead of throwing.
	if (size() == 0) return null;
	return get(0);
}
public Object get(int i) { return value().get(i); }
public void inBetweenOn(Function aFunction, String aString, StringBuffer aBuffer) {
	super.inBetweenOn(value().iterator(), aFunction, aString, aBuffer);
}
public void inBetweenOn(String aString, StringBuffer aBuffer) {
	super.inBetweenOn(value().iterator(), null, aString, aBuffer);
}
public int indexOf(Object anObject) { return value().indexOf(anObject); }
public boolean isEmpty() { return value().isEmpty(); }
public Iterator iterator() { return value().iterator(); }
/**
 * Answers the last element.
 */
public Object last() {
	// An empty list answers null instead of throwing.
	if (size() == 0) return null;
	return get(size()-1);
}
public int lastIndexOf(Object o) { return value().lastIndexOf(o); }
/**
 * Creates a list with one object
 */
public static List list(Object anObject) {
	ArrayList aList = new ArrayList();
	aList.add(anObject);
	return aList;
}
/**
 * Creates a list with two objects
 */
public static List list(Object anObj1, Object anObj2) {
	ArrayList aList = new ArrayList();
	aList.add(anObj1);
	aList.add(anObj2);
	return aList;
}
/**
 * Creates a list with three objects
 */
public static List list(Object anObj1, Object anObj2, Object anObj3) {
	ArrayList aArrayList = new ArrayList();
	aArrayList.add(anObj1);
	aArrayList.add(anObj2);
	aArrayList.add(anObj3);
	return aArrayList;
}
/**
 * Creates a list with four objects
 */
public static List list(Object anObj1, Object anObj2, 
						Object anObj3, Object anObj4) {
	ArrayList aArrayList = new ArrayList();
	aArrayList.add(anObj1);
	aArrayList.add(anObj2);
	aArrayList.add(anObj3);
	aArrayList.add(anObj4);
	return aArrayList;
}
public ListIterator listIterator() { return value().listIterator(); }
public ListIterator listIterator(int i) { return value().listIterator(i); }
/**
 * Returns a pairwise iterator a stream.
 */
public Iterator pairwise() {
    return new PairwiseIterator(value());
}
/**
 * Builds a new sub-list by rejecting all elements of the receiver
 * that the function returns true for.
 */
public List reject(InclusionFunction aFunction) {
	ArrayList aList = new ArrayList(value().size());
	Iterator e = value().iterator();
	while (e.hasNext()) {
		Object each = e.next();
		if (!aFunction.value(each)) aList.add(each);
	}
	return aList;
}
public Object remove(int i) { return value().remove(i); }
public boolean remove(Object o) { return value().remove(o); }
public boolean removeAll(Collection c) { return value().removeAll(c); }
public boolean retainAll(Collection c) { return value().retainAll(c); }
public List reverse() {
	Iterator it = reverseIterator();
	ArrayList aList = new ArrayList();
	while (it.hasNext()) {
		aList.add(it.next());
	}
	return aList;
}
/**
 * Answers a reverse iterator.
 */
public Iterator reverseIterator() {
	return new ReverseListIterator(value());
}
/**
 * Returns a new list with the elements of the receiver
 * that the function returns true for.
 */
public List select(BooleanFunction aFunction) {
	ArrayList newVector = new ArrayList();
	Iterator e = value().iterator();
	while (e.hasNext()) {
		Object each = e.next();
		if (aFunction.value(each)) newVector.add(each);
		}
	return newVector;		
}
public Object set(int i, Object o) { return value().set(i, o); }
public int size() { return value().size(); }
/**
 * Sorts the list in place in ascending order using the generic
 * order relation and returns it.
 */
public List sort() {
	ListSorter aSorter = new ListSorter();
	// The wrapped list itself is sorted and returned, not a copy.
	aSorter.sort(value());
    return value();
}
/**
 * Sorts the list in place using aRelation and returns it.
 */
public List sort(OrderRelation aRelation) {
	ListSorter aSorter = new ListSorter(aRelation);
	aSorter.sort(value());
    return value();
}
/**
 * Prints the stream on the passed in buffer. Elements are
 * separated by spaces.
 */
public void spaceInBetweenOn(Vector aVector, StringBuffer aBuffer) {
    super.inBetweenOn(value().iterator(), null, " ", aBuffer);
}
public List subList(int i, int j) { return value().subList(i, j); }
/**
 * Answers an array. Same function as Smalltalk asArray
 */
public Object[] toArray() {
    return toArray(new Object[value().size()]);
}
public Object[] toArray(Object[] anArray) {
    if (anArray.length < value().size())
        anArray = (Object[]) java.lang.reflect.Array.newInstance(anArray.getClass().getComponentType(), value().size());
    Iterator e = value().iterator();
    int i = -1; 
    while (e.hasNext()) {
	    // A target shorter than size() has been replaced above by a new array of the same type.
	    anArray[++i] = e.next();
	    }
    return anArray;
}
/**
 * Answers a float array.
 */
public float[] toFloatArray(Vector aVector) {
    Iterator e = value().iterator();
    float[] anArray = new float[value().size()];
	int i = -1; 
    while (e.hasNext()) {
	    // Every element must be a Float, or the cast throws.
	    anArray[++i] = ((Float)e.next()).floatValue();
	    }
    return anArray;
	}
/**
 * Answers an int array.
 */
    public int[] toIntArray() {
        Iterator e = value().iterator();
        int[] anArray = new int[value().size()];
    	int i = -1; 
        while (e.hasNext()) {
    	    // Every element must be an Integer, or the cast throws.
    	    anArray[++i] = ((Integer)e.next()).intValue();
    	    }
        return anArray;
    	}


/**
 * Answers a float array.
 */
    public float[] toFloatArray() {
        Iterator e = value().iterator();
        float[] anArray = new float[value().size()];
    	int i = -1; 
        while (e.hasNext()) {
    	    anArray[++i] = ((Float)e.next()).floatValue();
    	    }
        return anArray;
    	}
/**
 * Answers an integer array.
 */
public int[] toIntegerArray(Vector aVector) {
    Iterator e = value().iterator();
    int[] anArray = new int[value().size()];
    int i = -1; 
    while (e.hasNext()) {
	    anArray[++i] = ((Integer)e.next()).intValue();
	    }
    return anArray;
	}
/**
 * Answers a list
 */
public List toList() {
	int max = value().size();
	List aList = new ArrayList(max);
	Iterator it = value().iterator();
	while (it.hasNext()) {
		aList.add(it.next());
	}
	return aList;
}
/**
 * Answers a list
 */
    public static List toList(Collection aCollection) {
        ArrayList aList = new ArrayList();
        aList.addAll(aCollection);
    	return aList;
    }


/**
 * Answers a string array
 */
public String[] toStringArray() {
        String[] anArray = new String[value().size()];
        Iterator e = value().iterator();
        int i = -1; 
        while (e.hasNext()) {
	        // Every element must be a String, or the cast throws.
	        anArray[++i] = (String)e.next();
	    }
        return anArray;
    }


/**
 * Answers a StSet
 */
    public static StSet toStSet(Collection aCollection) {
        StSet aSet = new StSet();
        aSet.addAll(aCollection);
    	return aSet;
    }


/**
 * Answers a vector
 */
public Vector toVector() {
	int max = value().size();
	Vector aVector = new Vector(max);
	Iterator it = value().iterator();
	while (it.hasNext()) {
		aVector.addElement(it.next());
	}
	return aVector;
}
public List value() {
	// The list is created lazily, so a wrapper made with no list still works as an empty one.
	if (fValue == null) fValue = new ArrayList();
	return fValue;
}
/**
 * The given list is kept as is, not copied, so changes through the wrapper reach the caller's
 * list.
 */
public void value(List aValue) { fValue = aValue; }
/**
 * Creates a vector with one object
 */
public static Vector vector(Object anObject) {
    Vector aVector = new Vector();
    aVector.addElement(anObject);
    return aVector;
}
/**
 * Creates a vector with two objects
 */
public static Vector vector(Object anObj1, Object anObj2) {
    Vector aVector = new Vector();
    aVector.addElement(anObj1);
    aVector.addElement(anObj2);
    return aVector;
}
/**
 * Creates a vector with three objects
 */
public static Vector vector(Object anObj1, Object anObj2, Object anObj3) {
    Vector aVector = new Vector();
    aVector.addElement(anObj1);
    aVector.addElement(anObj2);
    aVector.addElement(anObj3);
    return aVector;
}
/**
 * Creates a vector with four objects
 */
public static Vector vector(Object anObj1, Object anObj2,Object anObj3, Object anObj4) {
    Vector aVector = new Vector();
    aVector.addElement(anObj1);
    aVector.addElement(anObj2);
    aVector.addElement(anObj3);
    aVector.addElement(anObj4);
    return aVector;
}
}

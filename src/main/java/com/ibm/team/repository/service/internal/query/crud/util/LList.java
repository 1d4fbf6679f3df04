package com.ibm.team.repository.service.internal.query.crud.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Objects of this class represent linked lists. The objects
 * held by the list can be mutable.
 */
public class LList implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;
	private Object firstPart;
	private LList restPart;

/**
 * Creates a new empty list. Use "precede" to grow a list.
 */
public LList() {}


public LList(Object anObject) {
    replaceFirst(anObject);
}


/**
 * Each extra element hangs as a one-element list on the rest of the previous cell, so anObj1 stays
 * first.
 */
public LList(Object anObj1, Object anObj2) {
    replaceFirst(anObj1);
    replaceRest(new LList(anObj2));
}


public LList(Object anObj1, Object anObj2, Object anObj3) {
    replaceFirst(anObj1);
    LList nextList = new LList(anObj2);
    replaceRest(nextList);
    nextList.replaceRest(new LList(anObj3));
}




public LList(Object anObj1, Object anObj2, Object anObj3, Object anObj4) {
    replaceFirst(anObj1);
    LList nextList = new LList(anObj2);
    replaceRest(nextList);
    LList nextList2 = new LList(anObj3);
    nextList.replaceRest(nextList2);
    nextList2.replaceRest(new LList(anObj4));
}




/**
 * Answers a copy of the receiver without the last part.
 */
public LList allButLast() {
	if (isEmpty()) throw new RuntimeException("allButLast is not legal on empty lists");
	// Rebuilds the front cells on the way back out of the recursion; the last element is dropped
	// because the single-element tail yields an empty list.
	if (!hasTail()) return emptyCopy();
	return rest().allButLast().precede(first());
}
/**
 * Answers a list containing the elements of the 
 * receiver followed by the elements of aList, in that order.
 */
public LList append(LList aList) {
	if (!isList(aList)) throw new RuntimeException("cannot append a non-list to a list");
	// An empty receiver answers aList itself, not a copy, so later changes through the result
	// reach aList.
	if (isEmpty()) return aList;
	// Only the receiver's cells are rebuilt; aList's cells are shared by the result.
	if (hasTail()) return rest().append(aList).precede(first());
	return aList.precede(first());
}
/**
 * Answers a copy of the receiver. The elements themselves are not copied.
 * Copying an empty list yields a new empty list
 */
public LList copy() {
	if (isEmpty()) return emptyCopy();
	if (!hasTail()) return emptyCopy().precede(first());
	return rest().copy().precede(first());
}
/**
 * Answers an element of the list. Index starts from 1, like e.elementAt().
 */
public Object element(int anInteger) {
	if (isEmpty() || anInteger <= 0) new RuntimeException("index out of range");
	if (anInteger == 1) return first();
	return rest().element(anInteger-1);
}
/**
 * Answers an enumeration over the elements of the receiver,
 * descending into sub-lists.
*/
public Enumeration elements() {
	return new LListEnumerator(this);
}
/**
 * Answers an empty list.
 */
public LList emptyCopy() {
	return new LList();
}
/**
 *@param an LList
 *
 * Answer true if the receiver is equal to anLList. 
 * If receiver and anLList have nil as first and rest,
 * they respectively compare to each other, as they both stand for empty lists. 
 * If exactly one of receiver and anLList has nil as first and rest,
 * equal() answers false.
 */
public boolean equal(LList aList) {
	// Identical lists are equal without walking them.
	if (this == aList) return true;
	if (aList == null) return false;
	if (isEmpty() && aList.isEmpty()) return true;
	// Heads are compared recursively when both are lists and by identity otherwise, so two equal
	// strings held in different objects do not match.
	if (equalHeads(first(),aList.first()) && equalTails(rest(),aList.rest())) return true;
	return false;
}
/**
 * Tests whether a list head is lexicographically equal to another one
 */
public boolean equalHeads(Object anObj1, Object anObj2) {
	if (isList(anObj1) && isList(anObj2)) return ((LList)anObj1).equal((LList)anObj2);
	if (!isList(anObj1) && !isList (anObj2)) {
    	if (anObj1 == anObj2) return true;
    	return false;
    }
	return false;
}
/**
 * Tests whether a list tail is lexicographically equal to another one
 */
public boolean equalTails(LList aList1, LList aList2) {
	// Two missing tails mean both lists end here.
	if (aList1 == null && aList2 == null) return true;
	if (aList1 == null) return false;
	return aList1.equal(aList2);
}
public static LList example() {
	return new LList("1").append(new LList(new LList("a","b","c","d")));
}
public static LList example2() {
	String[] anArray = new String[4];
	anArray[0] = "a";
	anArray[1] = "b";
	anArray[2] = "c";
	anArray[3] = "d";
	return LList.from(anArray);
	}
public static void example3() {
	Trace.traceOn();
	LList aList = new LList(new LList(new LList("a1","a2","a3")),
							new LList("b1","b2","b3"),
	 						"c",
	 						"d");
	 Enumeration e = aList.elements();
	 while (e.hasMoreElements()) {
	 	Trace.show(e.nextElement());
	 }
	}
public static LList example4() {
	return new LList(new LList(new LList("a1","a2","a3")),
							new LList("b1","b2","b3"),
	 						"c",
	 						"d");
	}
/**
 * Answers the first of the receiver.
 */
public Object first() {
	return firstPart;
}

public LList follow(LList aList) {
	// The last cell contributes a cell whose first part is aList itself, not aList's elements.
	if (isEmpty()) return new LList().precede(aList);
	if (rest() == null) return new LList().precede(aList).precede(first());
	LList aNewList = rest().follow(aList);
	return aNewList.precede(first());

}

/**
 * Answers a list containing all elements of an array
 */
public static LList from(Object[] anArray) {
	// Elements are taken from the array's end backwards, so precede leaves them in array order; an
	// empty array gives an empty list.
	Enumeration e = new ReverseArrayEnumerator(anArray);
	LList result = new LList();
	while (e.hasMoreElements()) 
	    result = result.precede(e.nextElement());
	return result;
}


/**
 * Answers a list containing all elements of a Vector
 */
public static LList from(Vector aVector) {
	// Same back-to-front walk as for arrays, keeping the Vector's order.
	Enumeration e = new ReverseVectorEnumerator(aVector);
	LList result = new LList();
	while (e.hasMoreElements()) 
	    result = result.precede(e.nextElement());
	return result;
}
/**
 * Answers a boolean value, indicating the fact that the receiver
 * has a rest or not.
 */
public boolean hasTail() {
	if (restPart != null) return true;
	return false;
}
/**
 * Answers true if the receiver is a list with no elements.
 */
public boolean isEmpty() {
    // A cell holding null as first with no rest also counts as empty.
    if ((firstPart == null) && (restPart == null)) return true;
	return false;
}
/**
 * Answers true if the first part of the receiver is a list.
 */
public boolean isFirstList() {
    return isList(first());
}
/**
 * Answers true if anObject is a list.
 */
public boolean isList(Object anObject) {
    if (anObject instanceof LList) return true;
    return false;
}
/**
 * Answers the last of the receiver.
 */
public Object last() {
	if (isEmpty()) throw new RuntimeException("last is not legal on empty lists");
	if (rest() == null) return first();
	return rest().last();
}
/**
 * Answers the length of the receiver. NOTE That the length of
 * a deep list is only the length of the first level. Sub-lists count as
 * one element.
 */
public int length() {
	// Sub-lists count as one element, so (a (b c) d) has length 3.
	if (isEmpty()) return 0;
	if (!hasTail()) return 1;
	return 1+rest().length();
}
public LList precede(Object anObject) {
	// A new head cell is created and the receiver becomes its tail, so the receiver is shared, not
	// copied.
	LList aListElement = new LList();
	aListElement.replaceFirst(anObject);
	aListElement.replaceRest(this);
	return aListElement;
}
public LList prefix(int anInteger) {
	// A count of 0 or less yields an empty list.
	if (anInteger <= 0) return emptyCopy();
	if (!hasTail()) return emptyCopy().precede(first());
	return rest().prefix(anInteger-1).precede(first());
}
public void printEmptyListOn(StringBuffer aBuffer) {
	aBuffer.append("()");
}
/**
 * Prints the receiver on the passed in buffer. Sub-lists are
 * printed in their own parentheses.
 */
public void printOn(StringBuffer aBuffer) {
	if (!isEmpty()) {
		aBuffer.append('(');
		if (isFirstList()) ((LList)first()).printOn(aBuffer);
		else aBuffer.append(first().toString());
		if (hasTail()) {
			aBuffer.append(" ");
			rest().printTailOn(aBuffer);
		}
		aBuffer.append(')');
	}
	else printEmptyListOn(aBuffer);
}
/**
 * Prints the elements of the receiver on the passed in buffer,
 * without surrounding parentheses.
 */
public void printTailOn(StringBuffer aBuffer) {
	// Unlike printOn, this prints no parentheses around the elements it emits.
	if (isFirstList()) ((LList)first()).printOn(aBuffer);
	else aBuffer.append(first().toString());
	if (!isEmpty() && hasTail()) {
		aBuffer.append(" ");
		rest().printTailOn(aBuffer);
	}
}

public void replaceFirst(Object anObject) {
	firstPart = anObject;
}

public void replaceRest(LList aList) {
    // An empty list is never linked as a rest, so hasTail stays false and the receiver ends there.
    if (!aList.isEmpty()) 
        restPart = aList;
}
/**
 * Answers the rest of the receiver.
 */
public LList rest() {
	return restPart;
}
/**
 * Returns the size of the list.
 */
public int size() {
    return length();
}
/** 
 * Returns a sublist for the receiver.
 * 
 * @param start start position
 * @param size size of the sublist
 * @return sublist
 */
public LList sublistFor(int start, int size) {
	// The suffix keeps the elements from start to the end; with length 5 and start 2 it keeps 4
	// elements, then prefix takes size of them.
	return suffix(length()-start+1).prefix(size);
}
/** 
 * Returns a sublist for the receiver.
 * 
 * @param start start position
 * @param end end position
 * @return sublist
 */
public LList sublistTo(int start, int end) {
	// end is inclusive: start 2 and end 4 keep 3 elements.
	return suffix(length()-start+1).prefix(end-start+1);
}
public LList suffix(int anInteger) {
	// An empty list only allows a suffix of length 0, which answers the receiver itself.
	if  (isEmpty()) if (anInteger == 0) return this; else throw new RuntimeException("illegal suffix length");
	LList result       = this;
	int   size         = length();
	if (anInteger < 0 || anInteger > length()) throw new RuntimeException("illegal suffix length");
	if (anInteger == 0) return emptyCopy();
	// The walk starts at 0, so it skips size-anInteger cells.
	for (int i = 0; i < size-anInteger; i++)
	   result = result.rest();
	// The result shares cells with the receiver rather than copying them.
	return result;

}
public String toString() {
    StringBuffer aBuffer = new StringBuffer();
    printOn(aBuffer);
    return aBuffer.toString();
}
}

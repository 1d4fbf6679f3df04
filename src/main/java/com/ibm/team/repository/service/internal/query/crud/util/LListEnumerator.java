package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** 
 * enumerate an LList looking down into the fringe
 */
public class LListEnumerator implements Enumeration {
	/**
	 * Holds cells and elements still to visit; the top is always the next thing to expand or
	 * return.
	 */
	private Stack   stack;
/** 
 * Constructor
 */
LListEnumerator(LList aList) {
    stack = new Stack();
    stack.push(aList);
}
/** 
 * Answers true if there are any more elements to enumerate
 */
public boolean hasMoreElements() {
    return !stack.isEmpty();
}
/**
 * Answers true if anObject is a list
 */
private boolean isList(Object anObject) {
    return (anObject instanceof LList);
}
/** 
 * Answers the next element to enumerate
 */
public Object nextElement() {
	Object    anObject;
	LList     aList;
	while (!stack.isEmpty()) {
		anObject = stack.pop();
		if (!isList(anObject)) return anObject;
		aList = (LList)anObject;
		// The rest is pushed before the first, so the first comes off the stack earlier and
		// elements appear depth-first in list order.
		if (aList.hasTail()) stack.push(aList.rest());
		// A list in the head is pushed as is and is opened on a later pass, so sub-lists are
		// flattened.
		stack.push(aList.first());
	    }
	throw new NoSuchElementException("ListEnumerator");
}
}

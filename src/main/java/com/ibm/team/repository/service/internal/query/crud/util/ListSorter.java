package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.List;

/**
 * This class is a class for Smalltalk collections.  Objects
 * of this class know how to sort list objects, usually vectors.
 * <P>
 * It implements both binary search (inserting) and heap
 * sort algorithms.
 */
public class ListSorter {
	/**
	 * Every sorter starts with the generic relation until another one is set.
	 */
	OrderRelation   orderRelation = new GenericOrderRelation();
/**
 * Creates a new sorter for list objects. The order relation is the
 * generic order that works between any pair of smalltalk objects.
 */
public ListSorter() {
	super();
}
/**
 * Creates a sorter for list objects. Order relation holds
 * the relation used for comparing two smalltalk objects.
 */


public ListSorter(OrderRelation aRelation) {
    super();
    setOrderRelation(aRelation);
}
/**
 * Binary search the ordList of Objects to place an Object in order 
 * Returns index such that v[index] > anObject >= v[index - 1]
 */
public int binarySearch(Object anObject, List v) {
    // Indices below run from 1, and the wrapper maps them onto the list's 0-based positions.
    UnitIndexList mappedList = new UnitIndexList(v);
    int bottom = 1;
    int top = v.size();
    int midpoint;

    while(bottom <= top) {
        midpoint = (bottom + top) / 2;
        if(precedes(mappedList.getAt(midpoint) , anObject))
		     bottom = midpoint + 1;
		else top = midpoint - 1;
    }
    // bottom is the 1-based insertion point; for (1,3,5) and 4 it is 3, and equal elements place
    // the new one after them.
    return bottom;
}
/**
 * Push down from top value in the heap
 */
public void bubbleDownFrom(int anIndex, int heapTop, Object parent, List v) {
    UnitIndexList mappedList = new UnitIndexList(v);
    int childIndex, swapIndex = anIndex;
    Object temp;
    // With 1-based indices the children of i sit at 2i and 2i+1.
    while ((childIndex = swapIndex+swapIndex) <= heapTop) {
        if ((childIndex + 1) > heapTop) {
            swapIndex = childIndex;
            temp = mappedList.getAt(swapIndex);
        } else if (precedes(mappedList.getAt(childIndex) , mappedList.getAt(childIndex+1))) {
                swapIndex = childIndex+1;
                temp = mappedList.getAt(swapIndex);
            } else {
                swapIndex = childIndex;
                temp = mappedList.getAt(swapIndex);
            }
        // parent is written only once its final slot is found, so displaced children move up
        // without swaps.
        if (!precedes(parent , temp)) {
            mappedList.setAt(parent , anIndex);
            return;
        }
        mappedList.setAt(temp , anIndex);
        anIndex = swapIndex;
    }
    mappedList.setAt(parent , anIndex);
}
/**
 * Put item at top in ascending order list. 
 * Returns new index.
 */
public int bubbleUpFrom(int start, Object child, List v) {
    UnitIndexList mappedList = new UnitIndexList(v);
    int anIndex = start;
    Object temp;
    while (anIndex > 1) {
        temp = mappedList.getAt(anIndex / 2);
        // The climb stops at the first ancestor the child precedes.
        if (precedes(child , temp)) {
            mappedList.setAt(child , anIndex);
            return anIndex;
        }
        mappedList.setAt(temp , anIndex);
        anIndex = anIndex / 2;
    }
    // The child reached the root at 1, and anIndex is 1 here.
    mappedList.setAt(child , 1);
    return anIndex;
}
/**
 * Answers the current order relation.
 */
public OrderRelation getOrderRelation() { 
    return orderRelation; 
}
/**
 * Heap Sort a list in place in ascending order.
 * The list is accessed with indices starting at 1.
 */
public void heapSort(List v) {
	int l, j, ir, i;
    Object rra;
	int n = v.size();
	// Lists of 0 or 1 element are already sorted.
	if (n < 2) return;
    UnitIndexList ra = new UnitIndexList(v);
	// With n=10, l starts at 6, so the first sift runs from slot 5, the last node that has
	// children.
	l = (n >> 1) + 1;
	ir = n;

	for (;;) {
    if (l>1) { // building the heap
        --l;
        rra = ra.getAt(l);
	} else { // moving the top of the heap to the end of the list
        rra = ra.getAt(ir); 
        // The largest element, at the top, goes to the end of the unsorted part, and the element
        // from there is sifted down from the top.
        ra.setAt(ra.getAt(1),ir);
        // With two cells left, the smaller element goes into slot 1 and the sort is complete.
        if (--ir == 1) { 
            ra.setAt(rra , 1);
            return;
        }
	}
	i = l;
	j = l+l;
    while (j <= ir) {
        // The larger of two children is picked so the heap keeps its maximum at the top.
        if (j < ir && precedes(ra.getAt(j) , ra.getAt(j + 1))) ++j;
        if (precedes(rra, ra.getAt(j))) {
            ra.setAt(ra.getAt(j),i);
            i = j;
            j <<= 1;
        } else { 
            // Pushing j past ir ends the sift, because rra already belongs at slot i.
            j = ir+1;
        }
    }
    ra.setAt(rra , i);   
	}
}
/**
 * Answers true if a Object 'j' precedes (we interpret as being less than)
 * a Object 'k'.
 */
public boolean precedes(Object j, Object k) { return getOrderRelation().precedes(j, k); }
/**
 * @param A OrderRelation for comparing list elements.
 *
 * Sets a new order relation.
 */
public void setOrderRelation(OrderRelation newOrderRelation) { 
    orderRelation = newOrderRelation; 
}
/**
 * Sorts the list in place in ascending order.
 */
public void sort(List v) {
	heapSort(v);
}
}

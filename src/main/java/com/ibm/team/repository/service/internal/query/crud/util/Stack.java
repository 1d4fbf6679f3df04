package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Iterator;
import java.util.List;

/*
 * A last-in, first-out stack of objects backed by a growable array.
 *
 * Contract: 
 * 1.size is the number of elements in the stack. 
 * 
 */
public class Stack 
{
    // Instance Variables		
    /*
     * Invariant: elements must be non-null
     */
    private Object[] elementsIvar;  // stack
    /*
     * Invariant: Index of the current top of the Stack
     * Invariant: indexIvar >= -1
     */
    private int index;
    /*
     * Invariant: Index of the last slot of the elements array.
     * Invariant: last == elements.length -1
     */
    private int last;

    // Constructors

    public Stack() 
    {
        super();
        // Starts with room for minimumSize() slots (16), so the first 16 pushes never reallocate.
        initialize(minimumSize());
    }
    /** Construct a stack with a given capacity. */
    public Stack(int anInt) 
    {
        super();
        // A capacity of 0 also works: the first push sees index == last == -1 and grows the array
        // by 8 slots.
        initialize(anInt);
    }

    /**
     * Removes all elements from this stack.
     *
     * Postcondition: isEmpty()
     *
     *  Discussion: A fresh elements array of the minimum size replaces
     *  the old one, so the previously pushed objects can be garbage collected.
     */
    public void clear() 
    {
        initialize(minimumSize());
    }
    /**
     * Returns <code>true</code> if this stack contains the specified element.
     * More formally, returns <code>true</code> if and only if this stack contains
     * at least one non-null element prevElement such that <code>prevElement.equals(anObject)</code>.
     *
     * @param anObject   element whose presence in this stack is to be tested.
     * @return <code>true</code> if this stack contains the specified element
     */
    public boolean contains(Object anObject) 
    {
        // The iterator covers the whole elements array, not just the first size() slots, so empty
        // slots past the top show up here as null.
        for (Iterator it = iterator(); it.hasNext();) 
        {
            Object each = it.next();
            // unused slots of the elements array are null
            if (each != null && each.equals(anObject))
                return true;
        }
        return false;
    }

    /**
     * Replace the elements array with one that is anInt slots larger,
     * copying over the elements currently on the stack.
     *
     * Postconditions: elements.length == old elements.length + anInt
     *
     */
    private void copyAndGrowBy(int anInt) 
    {
        int oldCapacity = getElements().length;
        Object[] oldArray = getElements();
        setElements(new Object[anInt + oldCapacity]);
        // Only the size() live slots (0..index) are copied; the rest of the new array stays null.
        System.arraycopy(oldArray, 0, getElements(), 0, index + 1);
    }

    /**
     *  Test out the stack class.
     *
     *  USAGE: Stack.example(); Try this ESPECIALLY after modifying the stack class.
     */
    public static void example() 
    {
        Stack aStack;
        aStack = new Stack();
        Trace.traceOn();
        for (int i = 0; i < 5; i++) 
        {
            aStack.push(new GenericTreeNode(new Integer(i).toString()));
            // Pushing null is allowed; it takes up a slot and counts toward size().
            aStack.push(null);
            Trace.show(aStack);
        }
        while (!aStack.isEmpty()) 
        {
            Trace.show(aStack.pop());
            Trace.show(aStack);
        }
    }
    private Object[] getElements() 
    {
        return elementsIvar;
    }

    /**
     * Allocate a new, empty elements array.
     *
     * @param anInt number of elements the stack can hold before it must grow.
     */
    public void initialize(int anInt) 
    {
        setElements(new Object[anInt]);
        index = -1;
        // Keeps last == elements.length - 1, so push can detect a full array with index == last.
        last = anInt - 1;
    }

    /**
     * Tests if this stack contains no elements.
     *
     * @return <code>true</code> if and only if this stack contains no items;
     *      <code>false</code> otherwise.
     */
    public boolean isEmpty() 
    {
        if (size() == 0)
            return true;
        return false;
    }
    public Iterator iterator() 
    {
        // The iterator runs over the whole backing array, including unused null slots above the
        // top.
        return new ArrayIterator(getElements());
    }
    
    public static int minimumSize() 
    {
        return 16;
    }
    public Object peek()
    {
    	// On an empty stack index is -1, so this throws ArrayIndexOutOfBoundsException instead of
    	// returning null.
    	return getElements()[index];
    }
    /**
     * Removes the element at the top of this stack and returns that element
     * as the value of this function.
     *
     * @return The Object at the top of this Stack.
     */
    public Object pop() 
    {
        // Popping an empty stack throws ArrayIndexOutOfBoundsException because index is -1.
        Object aNode = getElements()[index];
        
        // Clearing the slot drops the stack's reference to the popped object and keeps the unused
        // slots null, which contains relies on.
        getElements()[index] = null; 
        // keep things tidy
        index--;
        return aNode;
    }

    /**
     * Pushes an item onto the top of this stack, growing the elements
     * array if it is full.
     *
     * @param anObject the Object to be pushed onto this stack.
     * @return 		the argument
     */
    public Object push(Object anObject) 
    {
        if (index == last) 
        {
            // Grows by half the current last index but never by fewer than 8 slots. For example,
            // with 16 slots last is 15, so the array grows by max(7, 8) = 8 to 24 slots.
            copyAndGrowBy(Math.max(last / 2, 8));
            // Restores the last == elements.length - 1 invariant after the array is replaced.
            last = getElements().length - 1;
        }
        getElements()[++index] = anObject;
        return anObject;
    }

    public void pushAll(List aList) 
    {
        for (Iterator it = aList.iterator(); it.hasNext();) 
        {
            push(it.next());
        }
    }

    /*
     * Save the elements array
     * Invariant: Must not be null
     */
    private void setElements(Object[] anArray) 
    {
        elementsIvar=anArray;
    }

    /**
     * @return the number of items that are in this stack.
     */
    public int size() 
    {
        // index is -1 when empty, so size is 0.
        return index+1;
    }

    /**
     * Returns an array containing all of the elements in this collection.
     *
     * @return an array containing the elements of the collection.
     *
     */
    public Object[] toArray() 
    {
        // The copy is as long as size(), holding only the elements, with the bottom of the stack
        // first.
        Object[] anArray = new Object[size()];
        System.arraycopy(getElements(), 0, anArray, 0, size());
        return anArray;
    }

    public synchronized String toString() 
    {
        int max = size() - 1;
        String s;
        StringBuffer buf = new StringBuffer();
        Object anObject;
        Iterator it = iterator();
        buf.append(ClassShortName.name(this));
        buf.append("[");
        // Only the first size() items of the iterator are printed, which leaves out the unused
        // slots above the top.
        for (int i = 0; i <= max; i++) 
        {
            anObject = it.next();
            if (anObject == null) 
            {
                s = "null";
            }
            else 
            {
                s = anObject.toString();
            }
            buf.append(s);
            if (i < max) 
            {
                buf.append(", ");
            }
        }
        buf.append("]");
        return buf.toString();
    }
}

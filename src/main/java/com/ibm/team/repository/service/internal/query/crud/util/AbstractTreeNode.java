/*
 * Base tree node whose subclasses supply and store the child list. The walks, queries and
 * full-tree printing go through iterator(), which hands back a PreOrderTreeIterator on this node.
 * Printing builds text in a StringBuffer through the hooks printPrefixOn, printOn, printDetailOn
 * and printSuffixOn. printTreeOn recurses through the children and stops with "...etc..." once the
 * buffer is longer than maxPrint(). An StSet is passed down so that a node already in the set
 * prints a recursion message instead of itself.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class AbstractTreeNode implements Treelike, Serializable, Cloneable {

	public void addChild(Treelike aNode) {
		basicAddChild(aNode);
	}

	/**
	 * Prints every node that iterator() yields, each on its own line, with no length limit;
	 * asTreeString instead recurses through printTreeOn and is cut off at maxPrint().
	 */
	public String asFullTreeString() {
		StringBuffer aBuffer = new StringBuffer();
		printFullTreeOn(aBuffer);
		return aBuffer.toString();
	}

	public List asList() {
		return collectIntoList(iterator());
	}

	public String asTreeString() {
		StringBuffer aBuffer = new StringBuffer();
		printTreeOn(aBuffer);
		return aBuffer.toString();
	}

	public Vector asVector() {
		return collectIntoVector(iterator());

	}

	public void basicAddChild(Treelike aNode) {
		children().add(aNode);
	}

	/**
	 * Each element is cast to TreeNode, so an element of any other type throws ClassCastException.
	 */
	public void basicAddChildren(Vector aVector) {
		Enumeration e = aVector.elements();
		while (e.hasMoreElements()) {
			basicAddChild((TreeNode) e.nextElement());
		}
	}

	public Iterator breadthFirstIterator() {
		return new BreadthFirstTreeIterator(this);
	}

	public abstract List children();

	public abstract void children(List aList);

	public Iterator childrenIterator() {
		return children().iterator();
	}

	/**
	 * Applies the function to every node that iterator() yields and keeps the results in that
	 * order, including any nulls.
	 */
	public List collect(Function aFunction) {
		List aList = new ArrayList();
		for (Iterator it = iterator(); it.hasNext();) {
			aList.add(aFunction.value(it.next()));
		}
		return aList;
	}

	/**
	 * Drains the iterator into the given list and returns that same list, so callers can pass a
	 * fresh list and use the result directly.
	 */
	public List collectInto(Iterator e, List aList) {
		while (e.hasNext()) {
			aList.add(e.next());
		}
		return aList;
	}

	public List collectIntoList(Iterator it) {
		return collectInto(it, new ArrayList());
	}

	public Vector collectIntoVector(Iterator it) {
		Vector aVector = new Vector();
		while (it.hasNext()) {
			aVector.addElement(it.next());
		}
		return aVector;
	}

	/**
	 * Stops at the first node for which the function is false; an empty iteration gives true.
	 */
	public boolean conform(BooleanFunction aFunction) {
		for (Iterator it = iterator(); it.hasNext();) {
			if ((aFunction.value(it.next())) == false)
				return false;
		}
		return true;
	}

	// return a collection of all the children in the tree, except the receiver
	// itself
	public List decendants() {
		// The receiver is skipped by identity, and every other node is cast to TreeNode.
		Iterator it = iterator();
		List aList = new ArrayList();
		while (it.hasNext()) {
			TreeNode each = (TreeNode) it.next();
			if (each != this)
				aList.add(each);
		}
		return aList;
	}

	/**
	 * Reads the line.separator system property on every call.
	 */
	private String getNewLine() {
		return System.getProperties().getProperty("line.separator");
	}

	public boolean hasChildren() {
		return children().isEmpty() == false;
	}

	/**
	 * True only with two or more children, so a node with exactly one child is neither a branch
	 * nor a leaf.
	 */
	public boolean isBranch() {
		if (isLeaf())
			return false;
		if (children().size() > 1)
			return true;
		return false;
	}

	/**
	 * Depth-first search by identity: true if aNode is this node, a direct child, or is found by
	 * each child's own recursive check.
	 */
	public boolean isCyclicReference(TreeNode aNode) {
		// are we referencing ourself?
		if (this == aNode)
			return true;
		for (Iterator it = children().iterator(); it.hasNext();) {
			TreeNode each = (TreeNode) it.next();
			if (each == aNode)
				return true;
			if (each.isCyclicReference(aNode))
				return true;
		}
		return false;
	}

	public boolean isLeaf() {
		return hasChildren() == false;
	}

	public Iterator iterator() {
		return preOrderIterator();
	}

	/**
	 * A leaf counts as 1, and a node sums its children; a root with two leaf children plus one
	 * child that holds three leaves gives 2 + 3 = 5.
	 */
	public int leafCount() {
		if (isLeaf())
			return 1;
		int i = 0;
		for (Iterator it = childrenIterator(); it.hasNext();) {
			i += ((AbstractTreeNode) it.next()).leafCount();
		}
		return i;
	}

	public List leaves() {
		Iterator it = iterator();
		List aList = new ArrayList();
		while (it.hasNext()) {
			AbstractTreeNode aNode = (AbstractTreeNode) it.next();
			if (aNode.isLeaf())
				aList.add(aNode);
		}
		return aList;
	}

	/**
	 * Character threshold used by printChildrenOn and printPartialTreeOn; it is checked before
	 * each append, so the buffer can end up longer.
	 */
	public int maxPrint() {
		return 1000;
	}

	public char nestingIndicator() {
		return '.';
	}

	public Iterator postOrderIterator() {
		return new PostOrderTreeIterator(this);
	}

	public Iterator preOrderIterator() {
		return new PreOrderTreeIterator(this);
	}

	/**
	 * The limit is compared with the whole buffer length, including text written before this call,
	 * so a buffer that is already long stops printing after fewer children. Each child starts on a
	 * new line and is followed by a space.
	 */
	public void printChildrenOn(StringBuffer aBuffer) {
		for (Iterator it = childrenIterator(); it.hasNext();) {
			if (aBuffer.length() > maxPrint()) { // long enough already
				printEtcOn(aBuffer);
				return;
			}
			aBuffer.append(getNewLine());
			AbstractTreeNode aNode = (AbstractTreeNode) it.next();
			aNode.printTreeOn(aBuffer); // recur down the tree
			aBuffer.append(" ");
		}
	}

	public void printDetailOn(StringBuffer aBuffer) {
	}

	public void printEtcOn(StringBuffer aBuffer) {
		aBuffer.append("...etc...");
	}

	public void printFullTreeOn(StringBuffer aBuffer) {
		printFullTreeOn(aBuffer, new StSet());
	}

	/**
	 * Unlike printPartialTreeOn, this applies no length limit, so a large tree prints in full.
	 */
	public void printFullTreeOn(StringBuffer aBuffer, StSet aSet) {
		for (Iterator it = iterator(); it.hasNext();) {
			printTreeNodeOn((AbstractTreeNode) it.next(), aBuffer, aSet);
		}
	}

	/**
	 * Writes the short class name and the detail in parentheses; with the empty default
	 * printDetailOn this gives, for example, "Foo()".
	 */
	public void printOn(StringBuffer aBuffer) {
		// do the summary line first
		aBuffer.append(ClassShortName.name(this)).append("(");
		printDetailOn(aBuffer); // append additional info, if needed
		aBuffer.append(")");
	}

	public void printPartialTreeOn(StringBuffer aBuffer) {
		printPartialTreeOn(aBuffer, new StSet());
	}

	public void printPartialTreeOn(StringBuffer aBuffer, StSet aSet) {
		// The limit is relative to the buffer's starting length, so earlier text does not count;
		// with 200 characters already in the buffer, printing stops once it passes 1200.
		int max = aBuffer.length() + maxPrint();
		for (Iterator it = iterator(); it.hasNext();) {
			if (aBuffer.length() > max) { // long enough already
				printEtcOn(aBuffer);
				return;
			}
			printTreeNodeOn((AbstractTreeNode) it.next(), aBuffer, aSet);
		}
	}

	public void printPrefixOn(StringBuffer aBuffer) {
	}

	public void printRecursionMessageOn(StringBuffer aBuffer) {
		aBuffer.append("... recursive reference to ");
		aBuffer.append(ClassShortName.name(this)).append(" ...");
	}

	public void printSuffixOn(StringBuffer aBuffer) {
	}

	/**
	 * Prints aNode on a new line through its prefix, summary and suffix hooks, without its
	 * children.
	 */
	public void printTreeNodeOn(AbstractTreeNode aNode, StringBuffer aBuffer, StSet aSet) {
		// if we are recursive then just append a message and return
		if (recursiveAccessCheck(aSet)) {
			printRecursionMessageOn(aBuffer);
			return;
		}
		// put each node on a separate line
		aBuffer.append(getNewLine());
		// append all the pieces
		aNode.printPrefixOn(aBuffer);
		aNode.printOn(aBuffer);
		aNode.printSuffixOn(aBuffer);
		recursiveAccessClear(aSet);
	}

	/**
	 * Same steps for nodes typed as TreeNode; the static type of the argument picks the overload,
	 * and printFullTreeOn casts to AbstractTreeNode, so it uses the overload above.
	 */
	public void printTreeNodeOn(TreeNode aNode, StringBuffer aBuffer, StSet aSet) {
		// if we are recursive then just append a message and return
		if (recursiveAccessCheck(aSet)) {
			printRecursionMessageOn(aBuffer);
			return;
		}
		// put each node on a separate line
		aBuffer.append(getNewLine());
		// append all the pieces
		aNode.printPrefixOn(aBuffer);
		aNode.printOn(aBuffer);
		aNode.printSuffixOn(aBuffer);
		recursiveAccessClear(aSet);
	}

	public void printTreeOn(StringBuffer aBuffer) {
		printTreeOn(aBuffer, new StSet());
	}

	/**
	 * The order is prefix, summary, children and then suffix, so a subclass suffix appears after
	 * the whole subtree.
	 */
	public void printTreeOn(StringBuffer aBuffer, StSet aSet) {
		// if we are recursive then just append a message and return
		if (recursiveAccessCheck(aSet)) {
			printRecursionMessageOn(aBuffer);
			return;
		}
		// append all the pieces
		printPrefixOn(aBuffer);
		printOn(aBuffer);
		printChildrenOn(aBuffer);
		printSuffixOn(aBuffer);
		recursiveAccessClear(aSet);
	}

	public boolean recursiveAccessCheck(StSet aSet) {
		if (aSet.includes(this)) {
			return true;
		}

		return false;
	}

	/**
	 * Removes the receiver from the set after printing and returns the receiver.
	 */
	public AbstractTreeNode recursiveAccessClear(StSet aSet) {
		aSet.remove(this);
		return this;
	}

	/**
	 * List.remove(Object) drops only the first equal element; the argument is returned even if it
	 * was not a child.
	 */
	public Treelike removeChild(Treelike aNode) {
		children().remove(aNode);
		return aNode;
	}

	public List select(BooleanFunction aFunction) {
		List aList = new ArrayList();
		for (Iterator it = iterator(); it.hasNext();) {
			Object each = it.next();
			if (aFunction.value(each))
				aList.add(each);
		}
		return aList;
	}

	/**
	 * Counts the nodes by walking the whole iterator on each call.
	 */
	public int size() {
		int i = 0;
		for (Iterator it = iterator(); it.hasNext(); i++) {
			it.next();
		}
		return i;
	}

	/**
	 * Gives only this node's one-line summary, not its children.
	 */
	public synchronized String toString() {
		StringBuffer aBuffer = new StringBuffer();
		printOn(aBuffer);
		return aBuffer.toString();
	}

}

package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.List;

/**
	Instances of this class maintain their parents (if any) and children (if any).
*/
public class TreeNode extends AbstractDoubleLinkTreeNode {
	private static final long serialVersionUID = 1L;
	private List childrenIvar;
	private DoubleLinkTreelike parentIvar;

/**
 * Unlike children(), this returns null when no list has been set.
 */
public List basicChildren() {
	return childrenIvar;
}
/**
 * Creates an empty list on first call, so the result is never null unless children(List) stored
 * null.
 */
public List children() {
	if (childrenIvar == null) {
		childrenIvar = new ArrayList();
	}

	return childrenIvar;
}
/**
	@param aList List of Treelike instances
*/
public void children(List aList) {
	// Stores the given list itself; parent links of its elements are left unchanged.
	childrenIvar = aList;
}
public DoubleLinkTreelike parent() {
	return parentIvar;
}
/**
	@param aNode Treelike
*/
public void parent(DoubleLinkTreelike aNode) {
	// Sets only this node's link; the parent's children list is not updated.
	parentIvar = aNode;
}
}

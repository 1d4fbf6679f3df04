package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tree node that also keeps a parent link, so a node can walk upward as well as down.
 */
public abstract class AbstractDoubleLinkTreeNode extends AbstractTreeNode implements DoubleLinkTreelike {

	public void addChild(AbstractDoubleLinkTreeNode aNode) {
		basicAddChild(aNode);
	}

	// collect the ancestors of the receiver (not including the receiver)
	public List ancestors() {
		if (hasParent() == false)
			return new ArrayList();
		// Starting at the parent rather than this node keeps the receiver out of the result.
		Iterator it = new DoToRootTreeIterator((DoubleLinkTreelike) parent());
		return collectIntoList(it);
	}

	public void basicAddChild(AbstractDoubleLinkTreeNode aNode) {
		// Detaching first keeps a node under one parent only; without it a moved node would be
		// listed by two parents.
		aNode.removeFromParent();
		children().add(aNode);
		aNode.parent(this);
	}

	public int depth() {
		int i = 0;
		DoubleLinkTreelike aNode = this;
		while (aNode != null) {
			aNode = aNode.parent();
			i += 1;
		}
		// The loop also counts the null after the root, so one is taken off: a root gives 0 and
		// its child gives 1.
		return i - 1;
	}

	public boolean hasParent() {
		if (parent() != null)
			return true;
		return false;
	}

	public boolean isRoot() {
		if (parent() == null)
			return true;
		return false;
	}

	/**
	 * Counts from 1 where depth() counts from 0: a root is level 1 and depth 0.
	 */
	public int level() {
		if (parent() == null)
			return 1;
		return ((AbstractDoubleLinkTreeNode) parent()).level() + 1;
	}

	// compute the level id of one element
	// return the local level id of every parent. The last value of the array is
	// the level id of the receiver
	public int[] levelId() {
		List aList = withAncestors();
		// Root case: a single element holding localLevelId(), which is 0 for a root.
		if (ancestors().size() == 0)
			return new int[] { localLevelId() };
		int[] anArray = new int[aList.size()];
		int i = aList.size();
		for (int j = 0; j < aList.size(); j++) {
			// withAncestors() runs from the receiver up to the root, so filling the array from the
			// end puts the root first. For a node at index 2 under a child at index 1 of the root,
			// the result is [0, 1, 2].
			anArray[i -= 1] = ((AbstractDoubleLinkTreeNode) aList.get(j)).localLevelId();
		}
		return anArray;
	}

	public int localLevelId() {
		DoubleLinkTreelike aParent = parent();
		if (aParent == null)
			return 0;
		// Returns -1 if the parent's child list does not hold this node.
		return aParent.children().indexOf(this);
	}

	public abstract DoubleLinkTreelike parent();

	public abstract void parent(DoubleLinkTreelike aParent);

	public void printDetailOn(StringBuffer aBuffer) {
		// Print each of the parent level id's separated by spaces followed by
		// the current elements level id.
		int[] anArray = levelId();
		for (int i = 0; i < anArray.length; i++) {
			aBuffer.append(anArray[i]);
			if (i != anArray.length - 1)
				aBuffer.append(" ");
		}
	}

	public void printPrefixOn(StringBuffer aBuffer) {
		// A root and its direct children get no indent; a grandchild gets one indicator.
		int max = depth() - 1;
		for (int i = 0; i < max; i++)
			aBuffer.append(nestingIndicator());
	}

	public DoubleLinkTreelike removeChild(DoubleLinkTreelike aNode) {
		super.removeChild(aNode);
		// Clears the back link as well, so the removed node reports itself as a root.
		aNode.parent(null);
		return aNode;
	}

	public void removeFromParent() {
		if (parent() == null)
			return;
		parent().children().remove(this);
		// Cast picks the setter overload rather than the getter.
		parent((DoubleLinkTreelike) null);
	}

	public DoubleLinkTreelike root() {
		if (parent() == null)
			return this;
		return parent().root();
	}

	// this node and its ancestors, up to the root
	public Iterator toRootIterator() {
		return new DoToRootTreeIterator(this);
	}

	public Iterator toRootMinusOneIterator() {
		return new DoToRootMinusOneTreeIterator(this);
	}

	// collect this node with the ancestors: result is a Collection containing
	// self and its ancestors
	public List withAncestors() {
		Iterator it = new DoToRootTreeIterator(this);
		return collectIntoList(it);
	}
}

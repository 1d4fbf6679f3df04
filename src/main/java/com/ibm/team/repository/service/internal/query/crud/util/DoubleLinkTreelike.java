/*
 * Extends Treelike with a settable parent link and access to the tree's root.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public interface DoubleLinkTreelike extends Treelike {

	DoubleLinkTreelike parent();
	
	void parent(DoubleLinkTreelike aParent);
	
	DoubleLinkTreelike root();
}

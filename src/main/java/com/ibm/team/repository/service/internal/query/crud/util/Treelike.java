package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.List;

/**
	Instances of this class maintain links to other tree-like nodes (if any) and maintain pointers to zero or more children nodes.
*/

public interface Treelike  {
/**
 * Adds a single child node to this node.
 */
void addChild(Treelike aChild);
List children();
void children(List aListOfTreeNodes);
}

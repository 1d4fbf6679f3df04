/*
 * Holds a set of ItemTypeElementDescriptor objects, created empty in the constructor with an
 * initial capacity of 2. The add method returns whether the descriptor was new to the set, as
 * judged by the descriptors' equals and hashCode.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import java.util.HashSet;
import java.util.Set;

public class SimpleCollisionItemTypesDescriptor {



	public SimpleCollisionItemTypesDescriptor() {
        setItemTypeElementDescriptor(new HashSet<ItemTypeElementDescriptor>(2));
    }
    
    
    public boolean addNamespaceURIElementDescriptor(ItemTypeElementDescriptor descriptor) {
    	Set<ItemTypeElementDescriptor> namespaceURIDescritors = getNamespaceURIElementDescriptors();
    	boolean  isAdded = namespaceURIDescritors.add(descriptor);
		return isAdded;
    }

	private void setItemTypeElementDescriptor(Set<ItemTypeElementDescriptor> itemTypeElementDescriptor) {
		this.itemTypeElementDescriptor = itemTypeElementDescriptor;
	}

	/**
	 * Returns the stored set itself, so changes by callers alter this object's contents.
	 */
	public Set<ItemTypeElementDescriptor> getNamespaceURIElementDescriptors() {
		return itemTypeElementDescriptor;
	}
	private Set<ItemTypeElementDescriptor> itemTypeElementDescriptor;
	
}

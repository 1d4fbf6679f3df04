/*
 * Reads a collisionItemTypes configuration element and collects the name attribute of each
 * itemType child into a list of item type names. initialize creates the list, which must exist
 * before processChild adds to it. checkElement also requires the element to have children.
 * Children named itemType are wrapped in ItemTypeElementDescriptor objects; other children go to
 * the superclass. getItemTypes copies the names out in the order the children were added.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class CollisionItemTypesDescriptor extends AbstractElementDescriptor {

    @Override
    protected void initialize() {
        super.initialize();
        setItemTypeElementDescriptors(new ArrayList<ItemTypeElementDescriptor>(5));
    }

    
    @Override
    protected void checkElement() {
        super.checkElement();
        checkHasChildren();
    }
    
    

    @Override
    protected void processChild(IConfigurationElement child) {
    	String name = child.getName();
        // Only children named itemType become item type descriptors; any other name is left to the
        // superclass.
        if (name.equals(ItemTypeElementDescriptor.ELEMENT)) {
        	ItemTypeElementDescriptor itemTypeDescriptor = new ItemTypeElementDescriptor(child);
            addItemTypeDescriptor(itemTypeDescriptor);
        } else {
            super.processChild(child);
        }

    }

    private void addItemTypeDescriptor(ItemTypeElementDescriptor itemTypeDescriptor) {
        getItemTypeElementDescriptors().add(itemTypeDescriptor);
    }
    
    private void setItemTypeElementDescriptors(List<ItemTypeElementDescriptor> itemTypeElementDescriptors) {
		this.itemTypeElementDescriptors = itemTypeElementDescriptors;
	}


	private List<ItemTypeElementDescriptor> getItemTypeElementDescriptors() {
		return itemTypeElementDescriptors;
	}

	public List<String> getItemTypes() {
    	List<String> itemTypes;
    	List<ItemTypeElementDescriptor> itemTypeElementDescriptors = getItemTypeElementDescriptors();
    	int size = itemTypeElementDescriptors.size();
    	itemTypes = new ArrayList<String>(size);
    	// A new list is built on each call, so callers can change it without touching the stored
    	// descriptors.
    	for (ItemTypeElementDescriptor descriptor : itemTypeElementDescriptors) {
    		itemTypes.add(descriptor.getNameAttribute());
		}
    	return itemTypes;
    }

	private List<ItemTypeElementDescriptor> itemTypeElementDescriptors;

    /**
     * Element name passed to the superclass and matched by RepoConsolidationDescriptor when it
     * sorts its children.
     */
    public static final String ELEMENT = "collisionItemTypes";

    public CollisionItemTypesDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

}

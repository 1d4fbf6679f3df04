/*
 * Describes one consolidationHandler extension element. It records the element's componentId and
 * name attributes and handles two kinds of child. An extensionService child becomes the descriptor
 * used to start, stop and obtain the IConsolidationHandler implementation. A collisionItemTypes
 * child becomes the list of item type names that may collide. Any other child goes to the
 * superclass. Neither child is required, and a later child of the same kind replaces the earlier
 * one through the setters.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.consolidation.IConsolidationHandler;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class RepoConsolidationDescriptor extends AbstractElementDescriptor {


    @Override
    protected void initialize() {
        super.initialize();
        // Neither attribute is checked in checkElement; the registry tests componentId for null
        // before indexing by it.
        setComponentIdAttribute(getAttribute(COMPONENT_ID_ATTRIBUTE));
        setNameAttribute(getAttribute(NAME_ATTRIBUTE));
    }

    @Override
    protected void checkElement() {
        // Adds no checks of its own, so a handler element without an extensionService child still
        // passes.
        super.checkElement();
    }

    @Override
    protected void processChild(IConfigurationElement child) {
    	String name = child.getName();
        // The generic argument ties the implementation obtained later from this descriptor to
        // IConsolidationHandler.
        if (name.equals("extensionService")) {
            IExtensionServiceElementDescriptor<IConsolidationHandler> descriptor =
                new ExtensionServiceElementDescriptor<IConsolidationHandler>(child, IConsolidationHandler.class);
            setExtensionServiceElementDescriptor(descriptor);
        } else if (name.equals(CollisionItemTypesDescriptor.ELEMENT)) {
        	CollisionItemTypesDescriptor collisionItemTypesDescriptor = new CollisionItemTypesDescriptor(child);
        	setCollisionItemTypesDescriptor(collisionItemTypesDescriptor);
        } else {
            super.processChild(child);
        }

    }
    
    /**
     * Gets the extension service element to be used if set
     * 
     * @return the extension service element to be used if set
     */
    public IExtensionServiceElementDescriptor<IConsolidationHandler> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    /**
     * Sets the extension service element to be used
     * 
     * @param extensionServiceElementDescriptor
     *            the extension service element to be used
     */
    public void setExtensionServiceElementDescriptor(
            IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }

   /**
    * Stays null when no extensionService child was processed, which the registry treats as having
    * no handler.
    */
   private IExtensionServiceElementDescriptor<IConsolidationHandler> extensionServiceElementDescriptor;

    
    public void setCollisionItemTypesDescriptor(CollisionItemTypesDescriptor collisionItemTypesDescriptor) {
    	this.collisionItemTypesDescriptor = collisionItemTypesDescriptor;
    }

    public CollisionItemTypesDescriptor getCollisionItemTypesDescriptor() {
		return collisionItemTypesDescriptor;
	}

	/**
	 * Null when the element has no collisionItemTypes child.
	 */
	private CollisionItemTypesDescriptor collisionItemTypesDescriptor;
	
    
    private void setComponentIdAttribute(String componentIdAttribute) {
		this.componentIdAttribute = componentIdAttribute;
	}
	private void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}
	public String getComponentIdAttribute() {
	        return componentIdAttribute;
	}
	
	public String getNameAttribute() {
	        return nameAttribute;
	}
	
	/**
	 * Returns null when the extension declares no collisionItemTypes element.
	 */
	public List<String> getCollisionItemTypes() {
		// A handler declaring itemType children named A and B yields the list [A, B], built fresh
		// on each call.
		return getCollisionItemTypesDescriptor() == null ? null : getCollisionItemTypesDescriptor().getItemTypes();
    }

    private String componentIdAttribute;
    private String nameAttribute;

    /**
     * Element name passed to the superclass constructor.
     */
    public static final String ELEMENT = "consolidationHandler";
    /**
     * the component ID
     */
    private static final String COMPONENT_ID_ATTRIBUTE = "componentId";
    /**
     * The name used to identify the consolidation handler.
     */
    private static final String NAME_ATTRIBUTE = "name";

    public RepoConsolidationDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

}

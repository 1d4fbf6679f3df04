/*
 * Wraps one itemType configuration element and reads its name attribute, which names one item
 * type. initialize stores the attribute value and checkElement then requires it to be set, so the
 * check depends on initialize having run first.
 */
package com.ibm.team.repository.consolidation.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class ItemTypeElementDescriptor extends AbstractElementDescriptor {

    public String getNameAttribute() {
		return nameAttribute;
	}


    @Override
    protected void initialize() {
        super.initialize();
        setNameAttribute(getAttribute(NAME_ATTRIBUTE));
    }

    @Override
    protected void checkElement() {
        super.checkElement();
        
        checkNameAttribute();
    }

    private void checkNameAttribute() {
    	String value = getNameAttribute();
        checkAttributeIsSet(value, NAME_ATTRIBUTE);
	}
    

    private void setNameAttribute(String idAttribute) {
		nameAttribute = idAttribute;
	}

	private String nameAttribute;

    public static final String ELEMENT = "itemType";
    
	/**
	 * Attribute read in initialize and checked in checkElement.
	 */
	public static final String NAME_ATTRIBUTE = "name";
	
    public ItemTypeElementDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

}

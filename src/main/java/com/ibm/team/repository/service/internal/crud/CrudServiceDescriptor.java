/*
 * Reads one "crudService" configuration element into a descriptor by overriding the
 * AbstractElementDescriptor hooks. initialize stores the componentId attribute. processChild turns
 * an "extensionService" child into the service descriptor and a "uriPrefix" child into the pattern
 * matcher that handlesUri consults. checkElement then requires the componentId to be set. The
 * registry keys descriptors by that id and starts or stops the extension service they hold.
 */
package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.ICrudService;

import org.eclipse.core.runtime.IConfigurationElement;

class CrudServiceDescriptor extends AbstractElementDescriptor implements ICrudServiceDescriptor {
	
    private String _idAttribute;
	private IExtensionServiceElementDescriptor<ICrudService> _extensionServiceElementDescriptor;
	/**
	 * Stays null when the element has no uriPrefix child, and then handlesUri answers false for
	 * every URI.
	 */
	private IUriPrefixDescriptor _uriPrefixDescriptor;
	
    public CrudServiceDescriptor(IConfigurationElement element) {
        super(element, ICrudServiceDescriptor.ELEMENT);
    }
    
    private void checkChildren() {
        int size = getNumberOfChildren();
        if ((size <= 0) && (size >= 3)) {
            String pattern = "The bundle '%s' has a <%s> element that is ill-formed";
            String bundleId = getBundleSymbolicName();
            String elementName = getElementName();
            String message = String.format(pattern, bundleId, elementName);
            throw new IllegalArgumentException(message);
        }
    }

    private void checkComponentIdAttribute() {
        String value = getComponentIdAttribute();
        // The inherited check decides what happens when the componentId attribute is absent. The
        // registry uses this value as its map key.
        checkAttributeIsSet(value, ICrudServiceDescriptor.COMPONENT_ID_ATTRIBUTE);
    }

    @Override
    protected void checkElement() {
        // The parent checks run first, then the componentId check, so the componentId is only
        // checked once the base element has passed its own checks.
        super.checkElement();
        checkComponentIdAttribute();
        checkChildren();
    }


	public String getComponentIdAttribute() {
		return _idAttribute;
	}

	public IExtensionServiceElementDescriptor<ICrudService> getExtensionServiceElementDescriptor() {
		return _extensionServiceElementDescriptor;
	}
	
	/**
	 * A null URI is rejected outright rather than treated as unmatched. Otherwise the decision is
	 * passed to the uriPrefix patterns.
	 */
	public boolean handlesUri(String relativeUri) {
		if (relativeUri == null)
			throw new IllegalArgumentException("relativeUri must not be null");

		if (_uriPrefixDescriptor == null)
			return false;
		
		return _uriPrefixDescriptor.matchesUri(relativeUri);
	}

    @Override
    protected void initialize() {
        super.initialize();

        // The raw attribute is read here, and is validated later in checkElement.
        String idAttribute = getAttribute(ICrudServiceDescriptor.COMPONENT_ID_ATTRIBUTE);
        setComponentIdAttribute(idAttribute);
    }


    private void printComponentIdAttributeOn(StringBuffer buffer) {
        String value = getComponentIdAttribute();
        printOn(buffer, ICrudServiceDescriptor.COMPONENT_ID_ATTRIBUTE, value);
    }

    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
        Object ob = getExtensionServiceElementDescriptor();
        printOn(buffer, "extensionService", ob);
    }

    @Override
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);

        printComponentIdAttributeOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
    }

    @Override
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        if (name.equalsIgnoreCase("extensionService")) {
            Class<ICrudService> implementationClass = ICrudService.class;
            IExtensionServiceElementDescriptor<ICrudService> descriptor = new ExtensionServiceElementDescriptor<>(
                    child, implementationClass);
            
            setExtensionServiceElementDescriptor(descriptor);
        } 
        else if (name.equalsIgnoreCase(IUriPrefixDescriptor.ELEMENT)) {
        	setUriPrefixDescriptor(new UriPrefixDescriptor(child));
        }
        else {
            super.processChild(child);
        }
    }

    private void setComponentIdAttribute(String idAttribute) {
        this._idAttribute = idAttribute;
    }

    private void setExtensionServiceElementDescriptor(
            IExtensionServiceElementDescriptor<ICrudService> descriptor) {
        _extensionServiceElementDescriptor = descriptor;
    }

    private void setUriPrefixDescriptor(IUriPrefixDescriptor descriptor) {
    	_uriPrefixDescriptor = descriptor;
    }
    
	
}

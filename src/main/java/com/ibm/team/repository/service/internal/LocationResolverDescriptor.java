package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A contribution to the locationResolver extension point: a componentId attribute and a nested
 * extensionService element naming the {@link ILocationResolver} implementation.
 */
class LocationResolverDescriptor extends AbstractElementDescriptor implements ILocationResolverDescriptor {

    private String idAttribute;
    private IExtensionServiceElementDescriptor<ILocationResolver> extensionServiceElementDescriptor;

    /**
     * @param element the configuration element of the contribution
     * @throws IllegalArgumentException if the element does not follow the extension schema
     */
    LocationResolverDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }

    /** Checks that the componentId attribute and a nested element are present. */
    @Override
    protected void checkElement() {
        super.checkElement();
        // A missing componentId fails here. getLocationResolver relies on a non-null id.
        checkAttributeIsSet(idAttribute, ID_ATTRIBUTE);
        // A contribution without a nested element is rejected.
        checkHasChildren();
    }

    /** {@inheritDoc} */
    public String getIdAttribute() {
        return idAttribute;
    }

    /** {@inheritDoc} */
    public IExtensionServiceElementDescriptor<ILocationResolver> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    /** {@inheritDoc} */
    @Override
    protected void initialize() {
        super.initialize();
        idAttribute = getAttribute(ID_ATTRIBUTE);
    }

    /** Keeps the nested extensionService element. */
    @Override
    protected void processChild(IConfigurationElement child) {
        // Element names are compared ignoring case. Any other child goes to the superclass, which
        // decides whether it is valid.
        if (child.getName().equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            // Only the descriptor is built here; the resolver is created when getImplementation is
            // called.
            extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<ILocationResolver>(child, ILocationResolver.class);
            return;
        }
        super.processChild(child);
    }
}

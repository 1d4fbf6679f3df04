/*
 * Wraps a providerFactory configuration element. It keeps the element's modelURI attribute and,
 * from a child named extensionService (matched without regard to case), a descriptor that resolves
 * to an IComponentMetadataProviderFactoryService. It does this through the inherited descriptor
 * hooks: initialize caches the attribute, processChild builds the service descriptor, checkElement
 * also requires child elements, and printOn appends modelURI to the inherited text form. Both
 * getters return null until the hook that sets their field has run.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/*
 * Descriptor for providerFactory elements.
 */
public class ProviderFactoryDescriptor extends AbstractElementDescriptor implements IProviderFactoryDescriptor { 
    
    /**
     * Constructor.
     *
     * @param element The wrapped configuration element.
     *                This must not be <code>null</code>.
     */
    public ProviderFactoryDescriptor(IConfigurationElement element) {
        super(element, "providerFactory");
    }
    
    protected void checkElement() {
        super.checkElement();
        // Beyond the inherited checks, the element must have children, because the extension
        // service descriptor can only come from a child.
        checkHasChildren();
    } 
    
    public IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }
    
    public String getModelUriAttribute() {
        return modelUriAttribute;
    }

    protected void initialize() {
        super.initialize();
        // The inherited initialization runs first, then modelURI is cached so that
        // getModelUriAttribute needs no further lookup.
        setModelURIAttribute(getAttribute("modelURI"));
    }

    /**
     * Output the model uri attribute to the string buffer.
     *
     * @param buffer The string buffer, never <code>null</code>.
     */
    private void printModelUriAttributeOn(StringBuffer buffer) {
        String value = getModelUriAttribute();
        printOn(buffer, "modelURI", value);
    }
    
    protected void printOn(StringBuffer buffer) {
        super.printOn(buffer);
        printModelUriAttributeOn(buffer);
    }

    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        // ExtensionService or EXTENSIONSERVICE also match. If several such children are processed,
        // each one replaces the descriptor stored before it, so the last one wins.
        if (name.equalsIgnoreCase("extensionService")) {
            IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> descriptor = new ExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService>(child, IComponentMetadataProviderFactoryService.class);
            setExtensionServiceElementDescriptor(descriptor);            
        } else {
            // Any other child name falls through to the inherited handling.
            super.processChild(child);
        }
    }
    
    /**
     * @param extensionServiceElementDescriptor
     *            The extensionServiceElementDescriptor to set.
     */
    private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor) {
        this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
    }
 
    private void setModelURIAttribute(String modelUriAttribute) {
        this.modelUriAttribute = modelUriAttribute;
    }
        
    private String modelUriAttribute;
    /**
     * Stays null when no extensionService child was processed.
     */
    private IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor;
}

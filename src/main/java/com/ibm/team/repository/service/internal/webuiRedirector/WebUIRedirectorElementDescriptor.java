package com.ibm.team.repository.service.internal.webuiRedirector;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIRedirectService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for a webuiRedirector extension element.
 */
public class WebUIRedirectorElementDescriptor extends AbstractElementDescriptor implements IWebUIRedirectorElementDescriptor {
    /**
     * Set by processChild only when an extensionService child is seen; stays null otherwise.
     */
    private IExtensionServiceElementDescriptor<IWebUIRedirectService> extensionServiceElementDescriptor;
    
    private static final Log LOGGER = LogFactory.getLog(WebUIRedirectorElementDescriptor.class);

    /**
     * The override attribute.
     */
    private final boolean _override;    
    
    /**
     * Constructor used by {@link WebUIRedirectorRegistry}.
     * @param element The configuration element.
     * @param id The key.
     */
    public WebUIRedirectorElementDescriptor(IConfigurationElement element, String id) {
        // Attribute reading below runs after the superclass has taken in the element.
        super(element, IWebUIRedirectorElementDescriptor.ELEMENT);
        
        // The attribute is optional; when absent, override defaults to false.
        final String overrideAttrVal = element.getAttribute(IWebUIRedirectorElementDescriptor.OVERRIDE_ATTR);
        if (overrideAttrVal != null) {
            Boolean override = null;
            try {
                // Any text other than "true" (case ignored) gives false, so "yes" or "1" also
                // means false.
                override = Boolean.valueOf(overrideAttrVal);
            } catch (Exception e) {
                final String message = String.format("The WebUIRedirector extension \"%s\" has an ill-formed '%s' attribute value \"%s\" - must be 'true' or 'false'.  Exception message: %s",  //$NON-NLS-1$
                                                     element.getName(),
                                                     IWebUIRedirectorElementDescriptor.OVERRIDE_ATTR,
                                                     overrideAttrVal,
                                                     e.getMessage()
                                                     );
                LOGGER.error(message);
            }
            // Falls back to false if parsing left the value null.
            _override = override != null? override : false;
        } else {
            _override = false;
        }
    }
    
    /**
     * Returns the value of the {@link WebUIRedirectorElementDescriptor#OVERRIDE_ATTR override} attribute.
     * 
     * @return the value of the override attribute
     */
    @Override
    public boolean isOverride() {
        return _override;
    }

    /**
     * Make sure sub-element requirements are met.  Used by
     * {@link #checkElement()}.
     */
    private void checkChildren() {       
        // Zero children or more than one both fail, so a redirector always resolves to exactly one
        // service.
        final int children = getNumberOfChildren();
                
        /*
         * The webuiRedirector element must have exactly one sub-element.
         */
        if (children == 1) {
            return;
        }

        // The message names the extensionService element as the required child, whatever child was
        // actually given.
        final String pattern = "The bundle '%s' has a <%s> element that does not contain exactly one nested <%s> element"; //$NON-NLS-1$
        final String bundleSymbolicName = getBundleSymbolicName();
        final String elementName = getElementName();
        final String message = String.format(pattern, bundleSymbolicName, elementName, "extensionService"); //$NON-NLS-1$
        throw new IllegalArgumentException(message);
    }
    
    /**
     * Do normal checking and then make sure its children are OK.
     * @see AbstractElementDescriptor#checkElement()
     */
    @Override
    protected void checkElement() {
        // Superclass checks run first, so the child-count error is only raised for an otherwise
        // valid element.
        super.checkElement();
        checkChildren();
    }
    
    /**
     * May return null if no child was named extensionService, even when the child count was one.
     */
    @Override
    public IExtensionServiceElementDescriptor<IWebUIRedirectService> getExtensionServiceElementDescriptor() {
        return extensionServiceElementDescriptor;
    }

    
    /**
     * Print the extensionService element descriptor on the buffer.
     * @param buffer The buffer.
     */
    private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
        final Object value = getExtensionServiceElementDescriptor();
        printOn(buffer, "extensionService", value); //$NON-NLS-1$
    }
    
    /**
     * Add service-specific properties to buffer.
     * @see AbstractElementDescriptor#printOn(StringBuffer)
     */
    @Override
    protected void printOn(StringBuffer buffer) {
        // The nested service descriptor is printed after the common fields, under the label
        // extensionService.
        super.printOn(buffer);
        printExtensionServiceElementDescriptorOn(buffer);
    }

    /**
     * Process a child element.
     * @param child child
     */
    @Override
    protected void processChild(IConfigurationElement child) {
        final String name = child.getName();
        // The name match ignores case, so "ExtensionService" is accepted too.
        if(name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
            /*
             * Handle the <extensionService> element.
             */
            extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IWebUIRedirectService>(child, IWebUIRedirectService.class);
        } else {
            /*
             * Handle any other child
             */
            super.processChild(child);
        }
    }
}

/*
 * Contract for a descriptor of one redirector extension element: the element and attribute names
 * it is parsed from, whether it overrides, and the nested extension service descriptor it carries.
 */
package com.ibm.team.repository.service.internal.webuiRedirector;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIRedirectService;

public interface IWebUIRedirectorElementDescriptor {
    
    /**
     * The webuiRedirector element name.
     */
    String ELEMENT = "redirector"; //$NON-NLS-1$
    
    /**
     * Override attribute name.
     */
    String OVERRIDE_ATTR = "override"; //$NON-NLS-1$
    
    boolean isOverride();
    
    IExtensionServiceElementDescriptor<IWebUIRedirectService> getExtensionServiceElementDescriptor();
    
}

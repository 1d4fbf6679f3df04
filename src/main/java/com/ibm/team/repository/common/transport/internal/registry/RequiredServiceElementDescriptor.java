/*
 * Describes a configuration element named "requiredService". All of its behavior comes from the
 * prerequisite-service base class.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import org.eclipse.core.runtime.IConfigurationElement;

class RequiredServiceElementDescriptor extends AbstractPrerequisiteServiceElementDescriptor implements IRequiredServiceElementDescriptor {
	    
    RequiredServiceElementDescriptor(IConfigurationElement configurationElement) {
    	super(configurationElement, "requiredService");
    }

}

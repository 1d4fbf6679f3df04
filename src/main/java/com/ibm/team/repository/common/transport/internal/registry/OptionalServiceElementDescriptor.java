/*
 * Package-private descriptor for an optionalService element that passes the configuration element
 * and its ELEMENT name to the shared prerequisite base class.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import org.eclipse.core.runtime.IConfigurationElement;

class OptionalServiceElementDescriptor extends AbstractPrerequisiteServiceElementDescriptor implements IOptionalServiceElementDescriptor {

    OptionalServiceElementDescriptor(IConfigurationElement element) {
        super(element, ELEMENT);
    }
}

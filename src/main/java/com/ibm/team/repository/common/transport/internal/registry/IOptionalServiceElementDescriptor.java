/*
 * Prerequisite descriptor for a service that is optional, named by the optionalService element.
 */
package com.ibm.team.repository.common.transport.internal.registry;

public interface IOptionalServiceElementDescriptor extends IPrerequisiteServiceElementDescriptor {

    public static final String ELEMENT = "optionalService"; //$NON-NLS-1$

}

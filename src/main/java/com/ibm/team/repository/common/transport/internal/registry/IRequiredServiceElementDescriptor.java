/*
 * Prerequisite descriptor for a service that must be present, named by requiredService.
 */
package com.ibm.team.repository.common.transport.internal.registry;

public interface IRequiredServiceElementDescriptor extends IPrerequisiteServiceElementDescriptor {

    public static final String ELEMENT = "requiredService"; //$NON-NLS-1$

}

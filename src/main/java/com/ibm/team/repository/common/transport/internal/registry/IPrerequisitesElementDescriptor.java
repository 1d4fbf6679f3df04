package com.ibm.team.repository.common.transport.internal.registry;

import java.util.List;

/**
 * Prerequisites child of a service declaration. Besides the parsed content, it lets callers add
 * and remove entries at runtime.
 */
public interface IPrerequisitesElementDescriptor {

    public final static String ELEMENT = "prerequisites"; //$NON-NLS-1$

    /**
     * Manually adds an IOptionalServiceElementDescriptor to this IPrerequisitesElementDescriptor
     * 
     * @return true if the descriptor was added, false otherwise
     */
    public boolean addOptionalService(IOptionalServiceElementDescriptor descriptor);

    /**
     * Manually adds an IRequiredServiceElementDescriptor to this IPrerequisitesElementDescriptor
     * 
     * @return true if the descriptor was added, false otherwise
     */
    public boolean addRequiredService(IRequiredServiceElementDescriptor descriptor);

    /**
     * Returns the ConfigurationPropertiesElementDescriptor child or null if one has not been specified.
     * 
     * @return
     */
    public IConfigurationPropertiesElementDescriptor getConfigurationPropertiesElementDescriptor();

    /**
     * Returns a list of OptionalServiceElementDescriptor for each optional service that has been
     * registered.
     * 
     * @return
     */
    public List<IOptionalServiceElementDescriptor> getOptionalServiceElementDescriptors();

    /**
     * Returns the optional service registered for the specified name, or null if no optional service has
     * been registered for the specified name.
     * 
     * @param name
     * @return
     */
    public IOptionalServiceElementDescriptor getOptionalServiceElementDescriptors(String name);

    /**
     * Returns a list of RequiredServiceElementDescriptor for each required service that has been
     * registered.
     * 
     * @return
     */
    public List<IRequiredServiceElementDescriptor> getRequiredServiceElementDescriptors();

    /**
     * Returns the required service registered for the specified name, or null if no required service has
     * been registered for the specified name.
     * 
     * @param name
     * @return
     */
    public IRequiredServiceElementDescriptor getRequiredServiceElementDescriptors(String name);

    /**
     * Manually removes an IOptionalServiceElementDescriptor from this IPrerequisitesElementDescriptor
     */
    public void removeOptionalServiceElementDescriptor(IOptionalServiceElementDescriptor descriptor);

    /**
     * Manually removes an IRequiredServiceElementDescriptor from this IPrerequisitesElementDescriptor
     */
    public void removeRequiredServiceElementDescriptor(IRequiredServiceElementDescriptor descriptor);

    /**
     * Manually sets the IConfigurationPropertiesElementDescriptor of this IPrerequisitesElementDescriptor
     */
    public void setConfigurationPropertiesElementDescriptor(IConfigurationPropertiesElementDescriptor descriptor);
}

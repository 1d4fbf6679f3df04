package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.IConfigurationPropertyValidator;

import java.util.List;

/**
 * Describes the configurationProperties child of a prerequisites element. validatorClass is
 * optional.
 */
public interface IConfigurationPropertiesElementDescriptor {

    public final static String ELEMENT = "configurationProperties"; //$NON-NLS-1$

    public final static String VALIDATOR_CLASS_ATTRIBUTE = "validatorClass"; //$NON-NLS-1$

    /**
     * Creates a new IConfigurationPropertyValidator via the registered class. If no class is registered,
     * then null is returned.
     * 
     * @return
     * @throws TeamServiceRegistryException
     */
    public IConfigurationPropertyValidator createValidatorInstance() throws TeamServiceRegistryException;

    /**
     * Returns a list of IConfigurationPropertyElementDescriptor for each
     * ConfigurationProperty that has been registered
     * 
     * @return
     */
    public List<IConfigurationPropertyElementDescriptor> getConfigurationPropertyElementDescriptors();

    /**
     * Returns the value of the validatorClass attribute or null if the value has not been specified
     * 
     * @return
     */
    public String getValidatorClassAttribute();
}

package com.ibm.team.repository.common.transport.internal.registry;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes one configurationProperty element. The typed getters parse the raw string attributes
 * into the enums below.
 */
public interface IConfigurationPropertyElementDescriptor {

    /**
     * Accepted access levels for a property value.
     */
    public enum AccessPolicy {
        OPEN,
        RESTRICTED,
        SENSITIVE
    }

    /**
     * Says how much must restart before a changed value takes effect.
     */
    public enum UpdatePolicy {
        NO_RESTART_REQUIRED,
        SERVICE_RESTART_REQUIRED,
        FRAMEWORK_RESTART_REQUIRED
    }

    public final static String ELEMENT = "configurationProperty"; //$NON-NLS-1$

    public final static String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

    public final static String DISPLAYABLE_NAME_ATTRIBUTE = "displayableName"; //$NON-NLS-1$

    public final static String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$

    public final static String ACCESS_POLICY_ATTRIBUTE = "accessPolicy"; //$NON-NLS-1$

    public final static String DEFAULT_ATTRIBUTE = "default"; //$NON-NLS-1$

    public final static String TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$

    public final static String UPDATE_POLICY_ATTRIBUTE = "updatePolicy"; //$NON-NLS-1$

    public final static String REQUIRED_ATTRIBUTE = "required"; //$NON-NLS-1$

    /**
     * Accepted values of the type attribute.
     */
    public final static String STRING = "STRING"; //$NON-NLS-1$

    public final static String INTEGER = "INTEGER"; //$NON-NLS-1$

    public final static String LONG = "LONG"; //$NON-NLS-1$

    public final static String BOOLEAN = "BOOLEAN"; //$NON-NLS-1$

    /**
     * Derived from Boolean so they match what Boolean.toString produces, "true" and "false".
     */
    public final static String TRUE = Boolean.TRUE.toString();

    public final static String FALSE = Boolean.FALSE.toString();

    /**
     * Returns the AccessPolicy for this property
     * 
     * @return
     */
    public AccessPolicy getAccessPolicy();

    /**
     * Returns the value of the AccessPolicy attribute
     * 
     * @return
     */
    public String getAccessPolicyAttribute();

    /**
     * Returns the value of the default attribute
     * 
     * @return
     */
    public String getDefaultAttribute();

    /**
     * Returns the value of the description attribute
     * 
     * @return
     */
    public String getDescriptionAttribute();

    /**
     * Returns the value of the displayableName attribute
     * 
     * @return
     */
    public String getDisplayableNameAttribute();

    /**
     * Returns the value of the name attribute
     * 
     * @return
     */
    public String getNameAttribute();

    /**
     * The qualified name is the name by which the property can be accessed by an IServiceProviderContext
     * 
     * @return
     */
    public String getQualifiedName();

    /**
     * Returns the value of the required attribute
     * 
     * @return
     */
    public String getRequiredAttribute();

    /**
     * Returns the service provider configuration element.
     * 
     * @return
     */
    public IConfigurationElement getServiceProviderElement();

    /**
     * Returns the type
     * 
     * @return
     */
    public String getTypeAttribute();

    /**
     * Parsed form of the updatePolicy attribute.
     */
    public UpdatePolicy getUpdatePolicy();

    /**
     * Returns the value of the updatePolicy attribute
     * 
     * @return
     */
    public String getUpdatePolicyAttribute();
}

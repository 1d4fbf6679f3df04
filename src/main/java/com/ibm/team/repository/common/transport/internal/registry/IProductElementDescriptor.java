package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Product element. Only id is required; name and version are meant to be localized keys.
 */
public interface IProductElementDescriptor {

    public final static String ELEMENT = "product"; //$NON-NLS-1$

    /**
     * Required. This attribute specifies the ID for the product.
     */
    public final static String ID_ATTRIBUTE = "id"; //$NON-NLS-1$

    /**
     * Optional. This attribute specifies the name of the product. This value should be externalized using
     * the %key format.
     */
    public final static String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

    /**
     * Optional. This attribute specifies the version of the product. This value should be externalized
     * using the %key format.
     */
    public final static String VERSION_ATTRIBUTE = "version"; //$NON-NLS-1$

    /**
     * Returns the build id of the product.
     * 
     * @return
     */
    public String getBuildId();

    /**
     * Returns the value of the ID_ATTRIBUTE.
     * 
     * @return
     */
    public String getIdAttribute();

    /**
     * Returns the value of the NAME_ATTRIBUTE. This value should be externalized using the %key format.
     * 
     * @return
     */
    public String getNameAttribute();

    /**
     * Returns the value of the VERSION_ATTRIBUTE. This value should be externalized using the %key format.
     * 
     * @return
     */
    public String getVersionAttribute();
}

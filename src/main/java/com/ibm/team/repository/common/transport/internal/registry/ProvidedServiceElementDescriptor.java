package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a providedService element. The interface class and the wrapper factory are each
 * created lazily, at most once.
 */
class ProvidedServiceElementDescriptor extends AbstractElementDescriptor implements
        IProvidedServiceElementDescriptor {
    /**
     * The value of the {@code interface} attribute of the provided service element.
     */
    private String interfaceAttribute;

    /**
     * The value of the {@code wrapperFactoryClass} attribute of the provided service element, or
     * {@code null} if it is not set.
     */
    private String wrapperFactoryClassAttribute;

    /**
     * The value of the {@code uriAlias} attribute of the provided service element, or {@code null}
     * if it is not set.
     */
    private String uriAliasAttribute;

    /**
     * <p>
     * {@code wrapperFactory} is an instance of the class identified by the {@code
     * wrapperFactoryClass} attribute, created on first access. It stays {@code null} while it has
     * not been created.
     * </p>
     */
    private IServiceProviderWrapperFactory wrapperFactory;

    /**
     * <p>
     * {@code interfaceClass} is the class specified by the {@code interface} attribute of the
     * {@code providedService} element. It is loaded on first access and is {@code null} until then.
     * </p>
     */
    private Class<?> interfaceClass;

    /**
     * The descriptor of the provided service element's {@code properties} subelement.
     */
    private IPropertiesElementDescriptor propertiesElementDescriptor;

    /**
     * Create an instance that represents the provided service element specified in configuration
     * element {@code element}.
     * 
     * @param element
     *            is a {@code providedService} element.
     */
    ProvidedServiceElementDescriptor(IConfigurationElement element) {
        super(element, "providedService"); //$NON-NLS-1$

    }

    /**
     * Create a descriptor instance for element named <code>elementName</code> in configuration
     * element {@code element}.
     * 
     * @param element
     *            is a configuration element.
     * @param elementName
     *            is the name of the provided service element to describe.
     */
    protected ProvidedServiceElementDescriptor(IConfigurationElement element, String elementName) {
        super(element, elementName);
    }

    /**
     * Ensure that the receiver has valid extension-element information.
     * 
     */
    protected void checkElement() {
        super.checkElement();
        // When there is no properties child, an empty descriptor is put in its place, so
        // getPropertiesElementDescriptor never returns null after this check.
        if (propertiesElementDescriptor == null) {
            propertiesElementDescriptor = new SimplePropertiesElementDescriptor();
        }
        checkInterfaceAttribute();
        checkWrapperFactoryClassAttribute();
        checkUriAliasAttribute();
    }

    /**
     * Ensure that {@code interfaceAttribute} is set appropriately.
     * 
     */
    private void checkInterfaceAttribute() {
        String value = getInterfaceAttribute();
        checkAttributeIsSet(value, "interface"); //$NON-NLS-1$
    }

    /**
     * When uriAlias is present it has to pass checkAttributeIsSet. Only a completely absent value
     * is skipped.
     */
    private void checkUriAliasAttribute() {
        String value = getUriAliasAttribute();

        // Note: the uriAlias attribute is optional,
        // but may be set if desired
        boolean noSet = value == null;
        if (noSet)
            return;

        checkAttributeIsSet(value, "uriAlias"); //$NON-NLS-1$
    }

    /**
     * Ensure that {@code wrapperFactoryClassAttribute} is set appropriately.
     */
    private void checkWrapperFactoryClassAttribute() {
        String value = getWrapperFactoryClassAttribute();

        // Note: the wrapperFactoryClass attribute is optional,
        // but may be set if desired
        boolean noSet = value == null;
        if (noSet) {
            return;
        }

        checkAttributeIsSet(value, "wrapperFactoryClass"); //$NON-NLS-1$
    }

    /**
     * Create a new instance of the wrapper-factory represented by the receiver.
     * 
     * @return a wrapper-factory instance represented by the receiver.
     */
    private IServiceProviderWrapperFactory createWrapperFactory() throws CoreException {
        IServiceProviderWrapperFactory return_WrapperFactoryService;

        String propertyName = "wrapperFactoryClass"; //$NON-NLS-1$
        return_WrapperFactoryService =
                (IServiceProviderWrapperFactory) createInstance(propertyName);

        return return_WrapperFactoryService;
    }

    /**
     * Return the value of the {@code interface} attribute.
     * 
     * @return the value of the {@code interface} attribute.
     */
    public final String getInterfaceAttribute() {
        // This accessor method is a member of the identity pattern.
        return interfaceAttribute;
    }

    /**
     * Return the class that corresponds to the class specified by the value of the {@code
     * interfaceAttribute} attribute.
     * 
     * @return the class that corresponds to the class specified by the value of the {@code
     *         interfaceAttribute} attribute.
     */
    public final Class<?> getInterfaceClass() throws ClassNotFoundException {
        // This accessor method is a member of the identity pattern.
        synchronized (this) {
            if (interfaceClass == null) {
                String interfaceClassName = getInterfaceAttribute();
                Class<?> return_ProvidedServiceElementDescriptor = loadInterface(interfaceClassName);
                setInterfaceClass(return_ProvidedServiceElementDescriptor);
            }
            Class<?> return_ProvidedServiceElementDescriptor = interfaceClass;
            return return_ProvidedServiceElementDescriptor;
        }
    }

    /**
     * Return the properties element descriptor represented by the receiver.
     * 
     * @return the properties element descriptor represented by the receiver.
     */
    public final IPropertiesElementDescriptor getPropertiesElementDescriptor() {
        // Return identity information.
        return propertiesElementDescriptor;
    }

    /**
     * Return the value of the {@code uriAlias} attribute.
     * 
     * @return the value of the {@code uriAlias} attribute, or {@code null} if the {@code uriAlias}
     *         attribute is not set.
     */
    public String getUriAliasAttribute() {
        return uriAliasAttribute;
    }

    /**
     * Return the wrapper-factory instance represented by the receiver.
     * 
     * @return the wrapper-factory instance represented by the receiver, or {@code null} if the
     *         receiver does not represent a wrapper factory.
     */
    public IServiceProviderWrapperFactory getWrapperFactory() throws CoreException {
        if (wrapperFactoryClassAttribute == null) {
            return null;
        }
        // The lock is on the attribute string, not on this. Equal interned strings in other
        // descriptors would share the same lock.
        synchronized (wrapperFactoryClassAttribute) {
            if (wrapperFactory == null) {
                // A CoreException from creation leaves the field null, so a later call tries
                // again.
                IServiceProviderWrapperFactory newWrapperFactory = createWrapperFactory();
                setWrapperFactory(newWrapperFactory);
            }
            IServiceProviderWrapperFactory return_ProvidedServiceElementDescriptor =
                    wrapperFactory;
            return return_ProvidedServiceElementDescriptor;
        }
    }

    /**
     * Return the value of the {@code wrapperFactoryClass} attribute.
     * 
     * @return the value of the {@code wrapperFactoryClass} attribute, or {@code null} if the
     *         {@code wrapperFactoryClass} attribute is not set.
     */
    public String getWrapperFactoryClassAttribute() {
        return wrapperFactoryClassAttribute;
    }

    /**
     * Execute lazy initialization in order to complete establishment of the object state invariant.
     */
    protected void initialize() {
        // Absent optional attributes are stored as whatever getAttribute returns. The optional
        // checks treat only null as unset.
        super.initialize();
        // Initialize the service interface.
        String attributeName = "interface"; //$NON-NLS-1$
        String attributeValue = getAttribute(attributeName);
        setInterfaceAttribute(attributeValue);
        // Initialize the wrapper-factory class.
        attributeName = "wrapperFactoryClass"; //$NON-NLS-1$
        attributeValue = getAttribute(attributeName);
        setWrapperFactoryClassAttribute(attributeValue);
        // Initialize the uri alias
        attributeName = "uriAlias"; //$NON-NLS-1$
        attributeValue = getAttribute(attributeName);
        setUriAliasAttribute(attributeValue);
    }

    /**
     * Print the <code>interface</code> attribute on <code>aStringBuffer</code>.
     * 
     * @param aStringBuffer
     *            specifies the string buffer to print the <code>interface</code> attribute on.
     */
    private void printInterfaceAttributeOn(StringBuffer aStringBuffer) {
        String basePropertyName = "interface"; //$NON-NLS-1$
        String interfaceAttributeProperty = getInterfaceAttribute();

        printOn(aStringBuffer, basePropertyName, interfaceAttributeProperty);
    }

    /*
     * See inherited documentation
     */
    protected void printOn(StringBuffer stringBuffer) {
        super.printOn(stringBuffer);
        printInterfaceAttributeOn(stringBuffer);
        printWrapperFactoryAttributeOn(stringBuffer);
        printUriAliasAttributeOn(stringBuffer);
    }

    private void printUriAliasAttributeOn(StringBuffer aStringBuffer) {
        String basePropertyName = "uriAlias"; //$NON-NLS-1$
        String uriAliasAttributeProperty = getUriAliasAttribute();

        printOn(aStringBuffer, basePropertyName, uriAliasAttributeProperty);
    }

    /**
     * Print the <code>wrapperFactoryClass</code> attribute on <code>aStringBuffer</code>.
     * 
     * @param aStringBuffer
     *            specifies the string buffer to print the <code>wrapperFactoryClass</code>
     *            attribute on.
     */
    private void printWrapperFactoryAttributeOn(StringBuffer aStringBuffer) {
        String basePropertyName = "wrapperFactoryClass"; //$NON-NLS-1$
        String wrapperFactoryProperty = getWrapperFactoryClassAttribute();

        printOn(aStringBuffer, basePropertyName, wrapperFactoryProperty);
    }

    /**
     * Process the configuration element <code>element</code>.
     * 
     * @param element
     *            is a configuration element that is a child of the provided service element being
     *            described.
     * 
     */
    protected void processChild(IConfigurationElement element) {
        String elementName = element.getName();
        // properties is matched case-insensitively. A later properties child replaces an earlier
        // one.
        if (elementName.equalsIgnoreCase("properties")) { //$NON-NLS-1$
            IPropertiesElementDescriptor localPropertiesElementDescriptor =
                    new PropertiesElementDescriptor(element);
            setPropertiesElementDescriptor(localPropertiesElementDescriptor);
        } else {
            super.processChild(element);
        }
    }

    // ***********************************************
    // Object State Invariant: Support

    /**
     * Set the value of the <code>interface</code> attribute to <code>interfaceAttribute</code>.
     * 
     * @param interfaceAttribute
     *            is the value of the service <code>interface</code> attribute.
     */
    private void setInterfaceAttribute(String interfaceAttribute) {
        // This mutator method is a member of the identity pattern.
        this.interfaceAttribute = interfaceAttribute;
    }

    /**
     * Cache the class specified by <code>theInterfaceClass</code> as belonging to the range of the
     * <code>interfaceAttribute</code> attribute .
     * 
     * @param theInterfaceClass
     *            is the loaded interface class.
     */
    private void setInterfaceClass(Class<?> theInterfaceClass) {
        // This mutator method is a member of the identity pattern.
        interfaceClass = theInterfaceClass;
    }

    /**
     * Set the descriptor of the provided service element's {@code properties} subelement to
     * <code>propertiesElementDescriptor</code>.
     * 
     * @param propertiesElementDescriptor
     *            is the descriptor of the provided service element {@code properties} subelement.
     */
    private void setPropertiesElementDescriptor(
            IPropertiesElementDescriptor propertiesElementDescriptor) {
        // This mutator method is a member of the identity pattern.
        this.propertiesElementDescriptor = propertiesElementDescriptor;
    }

    /**
     * <p>
     * Set the value of the provided service element {@code uriAlias} attribute to {@code
     * uriAlias}.
     * </p>
     */
    private void setUriAliasAttribute(String uriAlias) {
        this.uriAliasAttribute = uriAlias;
    }

    /**
     * Cache the instance specified by <code>theWrapperFactory</code> as belonging to the range of
     * the <code>wrapperFactoryClassAttribute</code> attribute.
     * 
     * @param theWrapperFactory
     *            is an instance of the class named by the <code>wrapperFactoryClass</code>
     *            attribute.
     */
    private void setWrapperFactory(IServiceProviderWrapperFactory theWrapperFactory) {
        wrapperFactory = theWrapperFactory;
    }

    /**
     * Set the value of the <code>wrapperFactoryClass</code> attribute to
     * <code>wrapperFactoryClassAttribute</code> .
     * 
     * @param wrapperFactoryClassAttribute
     *            is the value of the service <code>wrapperFactoryClass</code> attribute.
     */
    private void setWrapperFactoryClassAttribute(String wrapperFactoryClassAttribute) {
        // This mutator method is a member of the identity pattern.
        this.wrapperFactoryClassAttribute = wrapperFactoryClassAttribute;
    }
}

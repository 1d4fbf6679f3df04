package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.services.IService;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;

/**
 * <p>
 * The implementation of the element descriptor with respect to the
 * serviceProvider element of the com.ibm.team.repository.service extension point.
 * Users of this class will probably not need to perform explicit create
 * operations as the creation of this descriptor is managed by the
 * ServiceProviderRegistry.
 * </p>
 * <p>
 * The serviceProvider element has the attributes <code>componentId</code>,
 * <code>implementationClass</code> and <code>startPolicy</code>, and may contain
 * <code>prerequisites</code> and <code>provides</code> child elements.
 * </p>
 * <p>
 * See {@link IServiceProviderElementDescriptor} and
 * {@link AbstractElementDescriptor} for the full interface contract.
 * </p>
 * 
 */
public class ServiceProviderElementDescriptor extends
        AbstractElementDescriptor implements
        IServiceProviderElementDescriptor {

    private static final String FAILED_TO_CREATE_SERVICE_INSTANCE = "ServiceProviderElementDescriptor.FailedToCreateServiceInstance"; //$NON-NLS-1$

    private static final String SERVICE_IMPLEMENTED_DOES_NOT_IMPLEMENT_ISERVICE = "ServiceProviderElementDescriptor.ServiceImplementedDoesNotImplementIService"; //$NON-NLS-1$

    private static final String SERVICE_PROVIDER_ELEMENT_DESCRIPTOR_UNKNOWN_START_POLICY = "ServiceProviderElementDescriptor.UnknownStartPolicy"; //$NON-NLS-1$

    private String componentIdAttribute;

    private IService implementation;

    private String implementationClassAttribute;

    private IPrerequisitesElementDescriptor prerequisitesElementDescriptor;

    private IProvidesElementDescriptor providesElementDescriptor;

    private StartPolicy startPolicy;

    /**
     * @param element
     *            the IConfigurationElement that is representing the
     *            &lt;serviceProvider> in the <b>com.ibm.team.repository.service</b>
     *            extension point.
     */
    public ServiceProviderElementDescriptor(IConfigurationElement element) {
        super(element, "serviceProvider"); //$NON-NLS-1$
    }

    /**
     * Gets the implementation instance as known by this class wrapper. This
     * method will not create the instance if one does not yet exist. The
     * implementation instance will be null if the implementation has
     * not yet been created.
     * 
     * @return the implementation instance of the service that is managed by
     *         this.
     * @see {@link #getImplementation()}
     */
    private IService basicGetImplementation() {
        return implementation;
    }

    /**
     * componentId is mandatory; it is the key that decides whether this provider is an orphan in
     * the registry and is reported in creation failures.
     */
    private void checkComponentIdAttribute() {
        String value = getComponentIdAttribute();
        checkAttributeIsSet(value, "componentId"); //$NON-NLS-1$
    }

    /**
     * Validation runs the inherited checks first, then both required attributes, then requires at
     * least one child element, so a provider declared without a provides or prerequisites block is
     * rejected here.
     */
    protected void checkElement() {
        super.checkElement();
        checkComponentIdAttribute();
        checkImplementationClassAttribute();

        // A serviceProvider must have child elements (such as <provides>).
        checkHasChildren();        
    }

    /**
     * implementationClass is mandatory because it is both the class instantiated by
     * createImplementation and the key under which the registry indexes this descriptor.
     */
    private void checkImplementationClassAttribute() {
        String value = getImplementationClassAttribute();
        checkAttributeIsSet(value, "implementationClass"); //$NON-NLS-1$
    }

    /**
     * Creates a new IService object instance of the implementation class
     * declared by this serviceProvider element descriptor.
     * 
     * @return a newly created object instance
     * @throws TeamServiceRegistryException
     */
    private IService createImplementation() throws TeamServiceRegistryException {
        // Stays null only if an exception escapes; every normal path either assigns the cast
        // instance or throws.
        IService service = null;
        String componentId = getComponentIdAttribute();

        String implementationClassName = getImplementationClassAttribute();

        try {
            Object instance = createInstance("implementationClass"); //$NON-NLS-1$
            // A null instance is reported with the same message as a CoreException, so callers see
            // one failure shape for "could not build the service".
            if (instance == null) {
                String pattern = Messages.getServerString(FAILED_TO_CREATE_SERVICE_INSTANCE);
                String message = NLS.bind(pattern, componentId, new Object[] { implementationClassName });
                throw new TeamServiceRegistryException(message);
            }

            // The declared class may load and instantiate yet not be a service; this check turns a
            // later ClassCastException into a registry error naming the class and the expected
            // interface.
            if (!(instance instanceof IService)) {
                String pattern = Messages.getServerString(SERVICE_IMPLEMENTED_DOES_NOT_IMPLEMENT_ISERVICE);
                String message = NLS.bind(pattern, implementationClassName, new Object[] { IService.class.getName() });
                throw new TeamServiceRegistryException(message);
            }

            service = (IService) instance;
        } catch (CoreException exception) {
            IStatus status = exception.getStatus();
            TeamServiceRegistryException exp = new TeamServiceRegistryException(
                    status.getMessage(), status.getException());

            String pattern = Messages.getServerString(FAILED_TO_CREATE_SERVICE_INSTANCE);
            String message = NLS.bind(pattern, componentId, new Object[] { implementationClassName });
            throw new TeamServiceRegistryException(message, exp);
        }

        return service;
    }

    /**
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor#getComponentIdAttribute()
     */
    public String getComponentIdAttribute() {
        return componentIdAttribute;
    }

    /**
     * Returns an IService object representing the object instance that is
     * represented by this serviceProvider element descriptor. If the instance
     * has not already been created it will be created.
     * 
     * @return a newly created (or pre-existing) object instance
     * @throws TeamServiceRegistryException
     */
    public IService getImplementation() throws TeamServiceRegistryException {
        // Creation and caching happen under the descriptor's lock, so concurrent callers get one
        // shared instance and the constructor of the implementation class runs at most once per
        // descriptor while creation succeeds.
        synchronized (this) {
            IService object = basicGetImplementation();
            if (object == null) {
                // If creation throws, nothing is cached and the next call retries from scratch.
                object = createImplementation();
                setImplementation(object);
            }
            // Returns the field rather than the local; both hold the same instance because the
            // assignment happened inside the same lock.
            return implementation;
        }
    }

    /**
     * Returns an IService object representing the object instance that is
     * represented by this serviceProvider element descriptor. If the instance
     * has not already been created and <code>create</code> is
     * <code>true</code>, it will be created.
     * 
     * @param create
     *            flag indicating whether or not the service object should be
     *            created if it doesn't already exist
     * @return a newly created (or pre-existing) object instance. <code>null</code> is returned
     *         if <code>create</code> is <code>false</code> and an object has not previously been 
     *         resolved.
     * @throws TeamServiceRegistryException
     */
    public IService getImplementation(boolean create) throws TeamServiceRegistryException {
        // Same lock as getImplementation(), so a lookup with create false never sees a
        // half-finished creation by another thread.
        synchronized (this) {
            IService object = basicGetImplementation();
            if ((object == null) && create) {
                object = createImplementation();
                setImplementation(object);
            }

            // Null here means "not created yet" only when create is false; with create true a
            // failure surfaces as an exception instead.
            return object;
        }
    }    
    
    /**
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor#getImplementationClass()
     */
    public Class getImplementationClass() throws ClassNotFoundException {
        // The class is loaded on every call and not cached; this does not create or store an
        // instance.
        String implementationClass = getImplementationClassAttribute();
        Class clazz = loadClass(implementationClass);
        return clazz;
    }

    /**
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor#getImplementationClassAttribute()
     */
    public String getImplementationClassAttribute() {
        return implementationClassAttribute;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor#getPrerequisitesElementDescriptor()
     */
    public IPrerequisitesElementDescriptor getPrerequisitesElementDescriptor() {
        return prerequisitesElementDescriptor;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor#getProvidesElementDescriptor()
     */
    public IProvidesElementDescriptor getProvidesElementDescriptor() {
        return providesElementDescriptor;
    }

    /**
     * @see com.ibm.team.repository.common.transport.internal.registry.IServiceProviderElementDescriptor#getStartPolicy()
     */
    public StartPolicy getStartPolicy() {
        return startPolicy;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
     */
    protected void initialize() {
        // Attributes are read only after the base initialization has run; the order matters
        // because the attribute readers come from the base class.
        super.initialize();
        setComponentIdAttribute(getAttribute("componentId")); //$NON-NLS-1$
        setImplementationClassAttribute(getAttribute("implementationClass")); //$NON-NLS-1$
        // A missing startPolicy attribute falls back to "EARLY" before reaching setStartPolicy, so
        // the setter never receives null from this path.
        setStartPolicy(getAttribute("startPolicy", StartPolicy.EARLY.name())); //$NON-NLS-1$
    }

    private void printComponentIdAttributeOn(StringBuffer buffer) {
        String value = getComponentIdAttribute();
        printOn(buffer, "componentId", value); //$NON-NLS-1$
    }

    private void printImplementationClassAttributeOn(StringBuffer buffer) {
        String value = getImplementationClassAttribute();
        printOn(buffer, "implementationClass", value); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#printOn(java.lang.StringBuffer)
     */
    protected void printOn(StringBuffer buffer) {
        // Output order is fixed: base fields, implementation class, bundle name, component id,
        // start policy.
        basicPrintOn(buffer);
        printImplementationClassAttributeOn(buffer);
        printBundleSymbolicNameOn(buffer);
        printComponentIdAttributeOn(buffer);
        printStartPolicyOn(buffer);
    }

    private void printStartPolicyOn(StringBuffer buffer) {
        Object value = getStartPolicy();
        printOn(buffer, "startPolicy", value); //$NON-NLS-1$
    }

    /**
     * Child names match case-insensitively. A repeated prerequisites or provides child replaces
     * the earlier one, so only the last of each kind is kept. Any other child name is handed to
     * the base class.
     */
    protected void processChild(IConfigurationElement child) {
        String name = child.getName();
        if (name.equalsIgnoreCase("prerequisites")) { //$NON-NLS-1$
            IPrerequisitesElementDescriptor prerequisites = new PrerequisitesElementDescriptor(child);
            setPrerequisitesElementDescriptor(prerequisites);
        }else if (name.equalsIgnoreCase("provides")) { //$NON-NLS-1$
            IProvidesElementDescriptor provides = new ProvidesElementDescriptor(child);
            setProvidesElementDescriptor(provides);
        }else {
            super.processChild(child);
        }
    }

    private void setComponentIdAttribute(String componentIdAttribute) {
        this.componentIdAttribute = componentIdAttribute;
    }

    /**
     * Sets the implementation instance as known by this class wrapper.
     * 
     * @param implementation
     *            the implementation instance of the service that is managed by
     *            this.
     * @see {@link #getImplementation()}
     */
    private void setImplementation(IService implementation) {
        this.implementation = implementation;
    }

    private void setImplementationClassAttribute(String implementationClassAttribute) {
        this.implementationClassAttribute = implementationClassAttribute;
    }

    private void setPrerequisitesElementDescriptor(
            IPrerequisitesElementDescriptor prerequisitesElementDescriptor) {
        this.prerequisitesElementDescriptor = prerequisitesElementDescriptor;
    }
    
    private void setProvidesElementDescriptor(
            IProvidesElementDescriptor providesElementDescriptor) {
        this.providesElementDescriptor = providesElementDescriptor;
    }

    /**
     * Matching is case-insensitive, so "lazy", "Lazy" and "LAZY" all select LAZY. Any other value
     * is not rejected: it falls back to EARLY and only a warning is logged.
     */
    private void setStartPolicy(String policy) {
        if (policy.equalsIgnoreCase(StartPolicy.EARLY.name())) {
            startPolicy = StartPolicy.EARLY;
        } else if (policy.equalsIgnoreCase(StartPolicy.LAZY.name())) {
            startPolicy = StartPolicy.LAZY;
        } else {
            startPolicy = StartPolicy.EARLY; // default
            String pattern = Messages.getServerString(SERVICE_PROVIDER_ELEMENT_DESCRIPTOR_UNKNOWN_START_POLICY);
            // The warning names both the unrecognised value and the policy actually applied, which
            // is always EARLY in this branch.
            String message = NLS.bind(pattern, policy, new Object[] { startPolicy });
            logWarning(message);
        }
    }
}

/*
 * Describes a prerequisites configuration element and keeps the service descriptors built from its
 * children in a SimplePrerequisitesElementDescriptor delegate. initialize installs the delegate.
 * processChild turns each requiredService, optionalService and configurationProperties child into
 * a descriptor and passes it to the add and set methods. Every public query or update is forwarded
 * to the delegate. The delegate field is null until initialize has run, so any forwarding method
 * called before that throws a NullPointerException.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class PrerequisitesElementDescriptor extends AbstractElementDescriptor implements
        IPrerequisitesElementDescriptor {
    /**
     * Holds the required and optional service descriptors and the configuration properties
     * descriptor; only setDelegate writes it, and only initialize calls setDelegate.
     */
    private IPrerequisitesElementDescriptor delegate;

    public PrerequisitesElementDescriptor(IConfigurationElement element) {
        super(element, "prerequisites"); //$NON-NLS-1$
    }

    /**
     * Returns whatever boolean the delegate reports for the addition; this class adds no check of
     * its own, so how a duplicate is handled depends on the delegate.
     */
    public boolean addOptionalService(IOptionalServiceElementDescriptor optionalServiceElementDescriptor) {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        boolean return_PrerequisitesElementDescriptor =
                delegate_PrerequisitesElementDescriptor.addOptionalService(optionalServiceElementDescriptor);

        return return_PrerequisitesElementDescriptor;
    }

    /**
     * Forwards to the delegate and returns its result unchanged; processChild calls this once for
     * each requiredService child.
     */
    public boolean addRequiredService(IRequiredServiceElementDescriptor requiredServiceElementDescriptor) {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        boolean return_PrerequisitesElementDescriptor =
                delegate_PrerequisitesElementDescriptor.addRequiredService(requiredServiceElementDescriptor);

        return return_PrerequisitesElementDescriptor;
    }

    /**
     * Ensure that the receiver has valid prerequisites.
     */
    protected void checkElement() {
        super.checkElement();
        // Adds the base class's children check on top of the inherited checks, so the element is
        // validated for its nested elements as well as the common rules.
        this.checkHasChildren();
    }

    public IConfigurationPropertiesElementDescriptor getConfigurationPropertiesElementDescriptor() {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        IConfigurationPropertiesElementDescriptor return_PrerequisitesElementDescriptor =
                delegate_PrerequisitesElementDescriptor.getConfigurationPropertiesElementDescriptor();

        return return_PrerequisitesElementDescriptor;
    }

    private IPrerequisitesElementDescriptor getDelegate() {
        // This accessor method is a member of the identity pattern.
        return delegate;
    }

    public List<IOptionalServiceElementDescriptor> getOptionalServiceElementDescriptors() {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        List<IOptionalServiceElementDescriptor> return_PrerequisitesElementDescriptor =
                delegate_PrerequisitesElementDescriptor.getOptionalServiceElementDescriptors();

        return return_PrerequisitesElementDescriptor;
    }

    /**
     * This overload takes an interface class name and returns a single descriptor instead of the
     * list, whichever one the delegate chooses for that name.
     */
    public IOptionalServiceElementDescriptor getOptionalServiceElementDescriptors(String aServiceInterfaceClassName) {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        IOptionalServiceElementDescriptor return_PrerequisitesElementDescriptor =
                delegate_PrerequisitesElementDescriptor.getOptionalServiceElementDescriptors(aServiceInterfaceClassName);

        return return_PrerequisitesElementDescriptor;
    }

    public List<IRequiredServiceElementDescriptor> getRequiredServiceElementDescriptors() {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        List<IRequiredServiceElementDescriptor> return_PrerequisitesElementDescriptor =
                delegate_PrerequisitesElementDescriptor.getRequiredServiceElementDescriptors();

        return return_PrerequisitesElementDescriptor;
    }

    /**
     * Like the optional-service overload, this returns one descriptor for the given interface
     * class name, as the delegate resolves it.
     */
    public IRequiredServiceElementDescriptor getRequiredServiceElementDescriptors(String aServiceInterfaceClassName) {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        IRequiredServiceElementDescriptor return_PrerequisitesElementDescriptor =
                delegate_PrerequisitesElementDescriptor.getRequiredServiceElementDescriptors(aServiceInterfaceClassName);

        return return_PrerequisitesElementDescriptor;
    }

    protected void initialize() {
        super.initialize();
        // processChild and every forwarding method need this delegate in place before they run;
        // calling initialize again replaces it and drops every descriptor added so far.
        SimplePrerequisitesElementDescriptor localSimplePrerequisitesElementDescriptor =
                new SimplePrerequisitesElementDescriptor();
        setDelegate(localSimplePrerequisitesElementDescriptor);
    }

    private void printDelegateOn(StringBuffer aStringBuffer) {
        String basePropertyName = "delegate"; //$NON-NLS-1$
        Object delegateProperty = getDelegate();

        // Appends the delegate under the property name "delegate", so it appears after the base
        // fields in the printed form.
        printOn(aStringBuffer, basePropertyName, delegateProperty);
    }

    protected void printOn(StringBuffer aStringBuffer) {
        super.printOn(aStringBuffer);
        printDelegateOn(aStringBuffer);
    }

    protected void processChild(IConfigurationElement child) {
        String childName = child.getName();
        // requiredService and optionalService are matched ignoring case, while
        // configurationProperties must match exactly; a child with any other name goes to the base
        // class.
        if (childName.equalsIgnoreCase("requiredService")) { //$NON-NLS-1$
            IRequiredServiceElementDescriptor localRequiredServiceElementDescriptor =
                    new RequiredServiceElementDescriptor(child);
            addRequiredService(localRequiredServiceElementDescriptor);
        } else if (childName.equalsIgnoreCase("optionalService")) { //$NON-NLS-1$
            IOptionalServiceElementDescriptor localOptionalServiceElementDescriptor =
                    new OptionalServiceElementDescriptor(child);
            addOptionalService(localOptionalServiceElementDescriptor);
        } else if (childName.equals("configurationProperties")) { //$NON-NLS-1$
            // Unlike the service children, this child is stored through a setter rather than added
            // to a collection.
            ConfigurationPropertiesElementDescriptor localConfigurationPropertiesElementDescriptor =
                    new ConfigurationPropertiesElementDescriptor(child);
            setConfigurationPropertiesElementDescriptor(localConfigurationPropertiesElementDescriptor);
        } else {
            super.processChild(child);
        }
    }

    public void removeOptionalServiceElementDescriptor(IOptionalServiceElementDescriptor optionalServiceElementDescriptor) {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        // Nothing is returned, so a caller cannot tell from here whether the descriptor was
        // present.
        delegate_PrerequisitesElementDescriptor.removeOptionalServiceElementDescriptor(optionalServiceElementDescriptor);
    }

    public void removeRequiredServiceElementDescriptor(IRequiredServiceElementDescriptor requiredServiceElementDescriptor) {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        delegate_PrerequisitesElementDescriptor.removeRequiredServiceElementDescriptor(requiredServiceElementDescriptor);
    }

    public void setConfigurationPropertiesElementDescriptor(IConfigurationPropertiesElementDescriptor configurationPropertiesElementDescriptor) {
        IPrerequisitesElementDescriptor delegate_PrerequisitesElementDescriptor = getDelegate();

        delegate_PrerequisitesElementDescriptor.setConfigurationPropertiesElementDescriptor(configurationPropertiesElementDescriptor);
    }

    /**
     * Takes the concrete SimplePrerequisitesElementDescriptor type even though the field is
     * declared as the interface, so only that implementation can be installed through this setter.
     */
    private void setDelegate(SimplePrerequisitesElementDescriptor newDelegate) {
        // This mutator method is a member of the identity pattern.
        delegate = newDelegate;
    }
}

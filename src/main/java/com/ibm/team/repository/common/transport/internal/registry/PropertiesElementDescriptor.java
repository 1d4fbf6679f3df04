/*
 * Describes a properties element by collecting a descriptor for each property child into a
 * SimplePropertiesElementDescriptor delegate. initialize installs the delegate, and processChild
 * builds a PropertyElementDescriptor for each property child and adds it. add, remove and
 * getPropertyElementDescriptors forward to the delegate. The delegate is null until initialize has
 * run, so these methods need it to run first.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a {@code properties} element and the {@code property} elements nested in it.
 */
class PropertiesElementDescriptor extends AbstractElementDescriptor implements
        IPropertiesElementDescriptor {

    /**
     * Written only by setDelegate from initialize; holds the collected property descriptors.
     */
    private IPropertiesElementDescriptor delegate;

    /**
     * Create an instance that represents the properties element specified in configuration element
     * {@code element}.
     * 
     * @param element
     *            is a {@code properties} element.
     */
    PropertiesElementDescriptor(IConfigurationElement element) {
        super(element, "properties"); //$NON-NLS-1$
    }

    public void add(IPropertyElementDescriptor propertyElementDescriptor) {
        IPropertiesElementDescriptor delegate_PropertiesElementDescriptor = getDelegate();

        delegate_PropertiesElementDescriptor.add(propertyElementDescriptor);
    }

    private IPropertiesElementDescriptor getDelegate() {
        // This accessor method is a member of the identity pattern.
        return delegate;
    }

    public List<IPropertyElementDescriptor> getPropertyElementDescriptors() {
        IPropertiesElementDescriptor delegate_PropertiesElementDescriptor = getDelegate();

        List<IPropertyElementDescriptor> return_PropertiesElementDescriptor =
                delegate_PropertiesElementDescriptor.getPropertyElementDescriptors();

        return return_PropertiesElementDescriptor;
    }

    protected void initialize() {
        super.initialize();
        // A new delegate is created on each call; the add made by processChild depends on it
        // already being set.
        SimplePropertiesElementDescriptor localSimplePropertiesElementDescriptor =
                new SimplePropertiesElementDescriptor();
        setDelegate(localSimplePropertiesElementDescriptor);
    }

    private void printDelegateOn(StringBuffer aStringBuffer) {
        String basePropertyName = "delegate"; //$NON-NLS-1$
        Object delegateProperty = getDelegate();

        // Prints the delegate under the name "delegate", after the base fields.
        printOn(aStringBuffer, basePropertyName, delegateProperty);
    }

    protected void printOn(StringBuffer aStringBuffer) {
        super.printOn(aStringBuffer);
        printDelegateOn(aStringBuffer);
    }

    protected void processChild(IConfigurationElement element) {
        String childName = element.getName();
        // The name property is matched ignoring case; any other child, including a nested
        // properties element, goes to the base class.
        if (childName.equalsIgnoreCase("property")) { //$NON-NLS-1$
            IPropertyElementDescriptor localPropertyElementDescriptor =
                    new PropertyElementDescriptor(element);
            add(localPropertyElementDescriptor);
        } else {
            super.processChild(element);
        }
    }

    public void remove(IPropertyElementDescriptor propertyElementDescriptor) {
        IPropertiesElementDescriptor delegate_PropertiesElementDescriptor = getDelegate();

        // Nothing is returned, so whether the descriptor was present is not reported here.
        delegate_PropertiesElementDescriptor.remove(propertyElementDescriptor);
    }

    private void setDelegate(IPropertiesElementDescriptor newDelegate) {
        // This mutator method is a member of the identity pattern.
        delegate = newDelegate;
    }
}

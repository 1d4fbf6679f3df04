package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a property element. Both the name and value attributes are required and must be
 * non-empty.
 */
class PropertyElementDescriptor extends AbstractElementDescriptor implements
        IPropertyElementDescriptor {
    /**
     * Contains the value of the <code>name</code> attribute.
     */
    private String nameAttribute;

    /**
     * Contains the value of the <code>value</code> attribute.
     */
    private String valueAttribute;

    /**
     * Create an instance that represents the property element specified in configuration element
     * {@code element}.
     * 
     * @param element
     *            is a {@code property} element.
     */
    PropertyElementDescriptor(IConfigurationElement element) {
        super(element, "property"); //$NON-NLS-1$
    }

    /**
     * Ensure that the receiver has valid {@code property} element information.
     */
    protected void checkElement() {
        // Runs after initialize has copied the attributes, because the checks read the cached
        // fields, not the configuration element.
        super.checkElement();
        checkNameAttribute();
        checkValueAttribute();
    }

    private void checkNameAttribute() {
        String value = getNameAttribute();
        // An empty string is rejected just like a missing attribute.
        boolean noNameSet = value == null || value.length() == 0;
        boolean nameIsSet = !noNameSet;
        boolean fail = !nameIsSet;
        if (fail) {
            String pattern = "<{0}> element has a missing or invalid \"{1}\" attribute"; //$NON-NLS-1$
            String elementName = getElementName();
            String message = NLS.bind(pattern, elementName, new Object[] { "name" }); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
        return;
    }

    private void checkValueAttribute() {
        String value = getValueAttribute();
        // An empty value is treated as missing, so a property can never have an empty value.
        boolean noValueSet = value == null || value.length() == 0;
        boolean valueIsSet = !noValueSet;
        boolean fail = !valueIsSet;
        if (fail) {
            String pattern = "<{0}> element has a missing or invalid \"{1}\" attribute"; //$NON-NLS-1$
            String elementName = getElementName();
            String message = NLS.bind(pattern, elementName, new Object[] { "value" }); //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
        return;
    }

    /**
     * Return the {@code name} attribute value.
     * 
     * @return the {@code name} attribute value.
     */
    public String getNameAttribute() {
        // This accessor method is a member of the identity pattern.
        return nameAttribute;
    }

    /**
     * Return the {@code value} attribute value.
     * 
     * @return the {@code value} attribute value.
     */
    public String getValueAttribute() {
        // This accessor method is a member of the identity pattern.
        return valueAttribute;
    }

    /**
     * Execute lazy initialization in order to complete establishment of the object state invariant.
     */
    protected void initialize() {
        // The attributes are cached once here, so later changes to the configuration element are
        // not seen.
        super.initialize();
        // name attribute
        String attributeName = "name"; //$NON-NLS-1$
        String nameAttribute = getAttribute(attributeName);
        setNameAttribute(nameAttribute);
        // value attribute
        attributeName = "value"; //$NON-NLS-1$
        String valueAttribute = getAttribute(attributeName);
        setValueAttribute(valueAttribute);
    }

    private void printNameAttributeOn(StringBuffer aStringBuffer) {
        String basePropertyName = "name"; //$NON-NLS-1$
        String nameAttributeProperty = getNameAttribute();

        printOn(aStringBuffer, basePropertyName, nameAttributeProperty);
    }

    /*
     * See inherited documentation
     */
    protected void printOn(StringBuffer stringBuffer) {
        super.printOn(stringBuffer);
        printNameAttributeOn(stringBuffer);
        printValueAttributeOn(stringBuffer);
    }

    private void printValueAttributeOn(StringBuffer aStringBuffer) {
        String basePropertyName = "value"; //$NON-NLS-1$
        String valueAttributeProperty = getValueAttribute();

        printOn(aStringBuffer, basePropertyName, valueAttributeProperty);
    }

    // ***********************************************
    // Object State Invariant: Support

    private void setNameAttribute(String name) {
        // This mutator method is a member of the identity pattern.
        nameAttribute = name;
    }

    private void setValueAttribute(String value) {
        // This mutator method is a member of the identity pattern.
        valueAttribute = value;
    }
}

/*
 * Describes one "configurationProperty" extension element: its name, default value, type, access
 * policy, update policy and required flag, plus a description and displayable name read on demand.
 * initialize copies most attributes into fields, checkElement validates them, and printOn writes
 * them in a fixed order after the base output. Access and update policy values are checked against
 * the constant names of the AccessPolicy and UpdatePolicy enums, so getAccessPolicy and
 * getUpdatePolicy can convert the stored strings with valueOf. The component id comes from the
 * nearest serviceProvider ancestor, or else an extensionService ancestor, and getQualifiedName
 * uses it as a prefix for the name.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

class ConfigurationPropertyElementDescriptor
	extends AbstractElementDescriptor implements IConfigurationPropertyElementDescriptor
{
	private String nameAttribute;

	private String defaultAttribute;

	private String accessPolicyAttribute;

	private String typeAttribute;

	private String updatePolicyAttribute;

	/**
	 * Stored as text. checkRequired limits it to the TRUE or FALSE constants, and initialize
	 * supplies TRUE as the fallback.
	 */
	private String requiredAttribute;


	ConfigurationPropertyElementDescriptor(IConfigurationElement configurationElement)
	{
		super(configurationElement, "configurationProperty");

		return;
	}


	private void checkAccessPolicy()
	{
		AccessPolicy[] values = AccessPolicy.values();
		String[] acceptableValues = new String[values.length];

		// The allowed list is built from the enum's constant names, so a constant added to
		// AccessPolicy is accepted here with no other change.
		for (int i = 0; i < values.length; ++i) {
			acceptableValues[i] = values[i].name();
		}

		String accessPolicyAttribute = getAccessPolicyAttribute();

		checkAttributeIsLegal(accessPolicyAttribute, "accessPolicy", false, acceptableValues);

		return;
	}


	private void checkDescription()
	{
		String descriptionAttribute = getDescriptionAttribute();

		checkAttributeIsSet(descriptionAttribute, "description", false);

		return;
	}


	private void checkDisplayableName()
	{
		String displayableNameAttribute = getDisplayableNameAttribute();

		checkAttributeIsSet(displayableNameAttribute, "displayableName", false);

		return;
	}


	protected void checkElement()
	{
		// The checks run in this order after the base checks. checkName comes first, and its
		// prefix test calls startsWith on the name value.
		super.checkElement();

		checkName();

		checkDescription();

		checkDisplayableName();

		checkAccessPolicy();

		checkType();

		checkUpdatePolicy();

		checkRequired();

		return;
	}


	private void checkName()
	{
		String nameAttribute = getNameAttribute();

		checkAttributeIsSet(nameAttribute, "name", false);

		// A name that starts with the component id is still accepted; it only causes a logged
		// warning.
		checkNameDoesNotStartWithComponentId();

		return;
	}


	private void checkNameDoesNotStartWithComponentId()
	{
		String nameAttribute = getNameAttribute();
		String componentId = getComponentId();
		// This is a plain prefix test. With component id "my.comp", both "my.comp.timeout" and
		// "my.compression" match.
		boolean startsWithComponentId = nameAttribute.startsWith(componentId);

		if (startsWithComponentId) {
			warnComponentIdUsedAsNamePrefix(componentId);
		}

		return;
	}


	private void checkRequired()
	{
		String requiredAttribute = getRequiredAttribute();

		checkAttributeIsLegal(requiredAttribute, "required",
				false, new String[] { TRUE, FALSE } );

		return;
	}


	private void checkType()
	{
		String typeAttribute = getTypeAttribute();

		// Unlike the two policies, the type's allowed values are a fixed literal list of four
		// names.
		checkAttributeIsLegal(typeAttribute, "type", false, new String[]{"STRING", "LONG", "INTEGER", "BOOLEAN"});

		return;
	}


	private void checkUpdatePolicy()
	{
		UpdatePolicy[] values = UpdatePolicy.values();
		String[] acceptableValues = new String[values.length];

		for (int i = 0; i < values.length; ++i) {
			acceptableValues[i] = values[i].name();
		}

		String updatePolicyAttribute = getUpdatePolicyAttribute();

		checkAttributeIsLegal(updatePolicyAttribute, "updatePolicy", false, acceptableValues);

		return;
	}


	public AccessPolicy getAccessPolicy()
	{
		// valueOf needs the exact constant name, which checkAccessPolicy has already required of
		// the attribute.
		return AccessPolicy.valueOf(getAccessPolicyAttribute());
	}


	public String getAccessPolicyAttribute()
	{
		return this.accessPolicyAttribute;
	}


	private String getComponentId()
	{
		// A serviceProvider ancestor takes precedence over an extensionService one. With neither
		// ancestor the result is null.
		IConfigurationElement serviceProviderElement = getServiceProviderElement();

		if (serviceProviderElement != null) {
			String componentId = serviceProviderElement.getAttribute("componentId");

			return componentId;
		}

		IConfigurationElement extensionServiceElement = getExtensionServiceElement();

		if (extensionServiceElement != null) {
			String componentId = extensionServiceElement.getAttribute("componentId");

			return componentId;
		}

		return null;
	}


	public String getDefaultAttribute()
	{
		return this.defaultAttribute;
	}


	public String getDescriptionAttribute()
	{
		// Description and displayable name have no field. They are read from the element on every
		// call.
		return getAttribute("description");
	}


	public String getDisplayableNameAttribute()
	{
		return getAttribute("displayableName");
	}


	private IConfigurationElement getExtensionServiceElement()
	{
		IConfigurationElement extensionServiceElement = getAncestor("extensionService");

		return extensionServiceElement;
	}


	public String getNameAttribute()
	{
		return this.nameAttribute;
	}


	public String getQualifiedName()
	{
		String name = getNameAttribute();
		String componentId = getComponentId();
		boolean startsWithComponentId = name.startsWith(componentId);

		// Example: component id "my.comp" with name "timeout" gives "my.comp.timeout". A name that
		// is already "my.comp.timeout" comes back unchanged, so the prefix is never doubled.
		if (startsWithComponentId) {
			return name;
		}

		return componentId + '.' + name;
	}


	public String getRequiredAttribute()
	{
		return this.requiredAttribute;
	}


	public IConfigurationElement getServiceProviderElement()
	{
		IConfigurationElement serviceProviderElement = getAncestor("serviceProvider");

		return serviceProviderElement;
	}


	public String getTypeAttribute()
	{
		return this.typeAttribute;
	}


	public UpdatePolicy getUpdatePolicy()
	{
		// Converts with valueOf on the exact constant name, which checkUpdatePolicy requires of
		// the attribute.
		return UpdatePolicy.valueOf(getUpdatePolicyAttribute());
	}


	public String getUpdatePolicyAttribute()
	{
		return this.updatePolicyAttribute;
	}


	protected void initialize()
	{
		super.initialize();

		setNameAttribute(getAttribute("name"));
		setDefaultAttribute(getAttribute("default"));
		setTypeAttribute(getAttribute("type"));
		setAccessPolicyAttribute(getAttribute("accessPolicy"));
		setUpdatePolicyAttribute(getAttribute("updatePolicy"));
		// The two-argument form passes TRUE as the fallback used for the "required" attribute.
		setRequiredAttribute(getAttribute("required", TRUE));

		return;
	}


	private void printAccessAttributeOn(StringBuffer buffer)
	{
		String accessPolicyAttribute = getAccessPolicyAttribute();

		printOn(buffer, "accessPolicy", accessPolicyAttribute);

		return;
	}


	private void printDefaultAttributeOn(StringBuffer buffer)
	{
		String defaultAttribute = getDefaultAttribute();

		printOn(buffer, "default", defaultAttribute);

		return;
	}


	private void printDescriptionAttributeOn(StringBuffer buffer)
	{
		String descriptionAttribute = getDescriptionAttribute();

		printOn(buffer, "description", descriptionAttribute);

		return;
	}


	private void printDisplayableNameAttributeOn(StringBuffer buffer)
	{
		String displayableNameAttribute = getDisplayableNameAttribute();

		printOn(buffer, "displayableName", displayableNameAttribute);

		return;
	}


	private void printNameAttributeOn(StringBuffer buffer)
	{
		String nameAttribute = getNameAttribute();

		printOn(buffer, "name", nameAttribute);

		return;
	}


	protected void printOn(StringBuffer buffer)
	{
		// Fields are printed in this fixed order after the base output. Description and
		// displayable name are read straight from the element.
		super.printOn(buffer);

		printNameAttributeOn(buffer);

		printDisplayableNameAttributeOn(buffer);

		printDescriptionAttributeOn(buffer);

		printDefaultAttributeOn(buffer);

		printTypeAttributeOn(buffer);

		printAccessAttributeOn(buffer);

		printUpdatePolicyAttributeOn(buffer);

		printRequiredAttributeOn(buffer);

		return;
	}


	private void printRequiredAttributeOn(StringBuffer buffer)
	{
		String requiredAttribute = getRequiredAttribute();

		printOn(buffer, "required", requiredAttribute);

		return;
	}


	private void printTypeAttributeOn(StringBuffer buffer)
	{
		String typeAttribute = getTypeAttribute();

		printOn(buffer, "type", typeAttribute);

		return;
	}


	private void printUpdatePolicyAttributeOn(StringBuffer buffer)
	{
		String updatePolicyAttribute = getUpdatePolicyAttribute();

		printOn(buffer, "updatePolicy", updatePolicyAttribute);

		return;
	}


	private void setAccessPolicyAttribute(String accessPolicyAttribute)
	{
		this.accessPolicyAttribute = accessPolicyAttribute;

		return;
	}


	private void setDefaultAttribute(String defaultAttribute)
	{
		this.defaultAttribute = defaultAttribute;

		return;
	}


	private void setNameAttribute(String nameAttribute)
	{
		this.nameAttribute = nameAttribute;

		return;
	}


	private void setRequiredAttribute(String requiredAttribute)
	{
		this.requiredAttribute = requiredAttribute;

		return;
	}


	private void setTypeAttribute(String typeAttribute)
	{
		this.typeAttribute = typeAttribute;

		return;
	}


	private void setUpdatePolicyAttribute(String updatePolicyAttribute)
	{
		this.updatePolicyAttribute = updatePolicyAttribute;

		return;
	}


	private void warnComponentIdUsedAsNamePrefix(String componentId)
	{
		String bundleSymbolicName = getBundleSymbolicName();
		String name = getNameAttribute();
		String messagePattern = "The {0} bundle''s {1} uses the component id \"{2}\" as the prefix to a <{3}> element''s \"{4}\" attribute with the value \"{5}\".";
		String message = NLS.bind(messagePattern, bundleSymbolicName, new Object[] { "plugin.xml", componentId, "configurationProperty", "name", name });

		// The warning is only logged. Validation of the element carries on.
		logWarning(message);

		return;
	}
}

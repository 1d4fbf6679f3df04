/*
 * Describes a "configurationProperties" extension element: its validator class and the
 * "configurationProperty" child elements beneath it. initialize stores the validatorClass
 * attribute and creates an empty list. processChild then wraps each configurationProperty child in
 * a ConfigurationPropertyElementDescriptor and appends it, passing any other child to the base
 * class. createValidatorInstance builds the validator from the validatorClass attribute and
 * reports a failure to create it as a TeamServiceRegistryException.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IConfigurationPropertyValidator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;

class ConfigurationPropertiesElementDescriptor
	extends AbstractElementDescriptor implements IConfigurationPropertiesElementDescriptor
{
	/**
	 * Key looked up through Messages.getServerString. The resulting pattern takes the validator
	 * class name as its argument.
	 */
	private static final String NLS_FAILED_TO_CREATE_VALIDATOR = "ConfigurationPropertiesElementDescriptor.FailedToCreateValidator";

	private String validatorClassAttribute;

	/**
	 * Filled in child order by processChild. The getter hands out this list itself rather than a
	 * copy.
	 */
	private List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors;


	ConfigurationPropertiesElementDescriptor(IConfigurationElement configurationElement)
	{
		super(configurationElement, "configurationProperties");

		return;
	}


	public IConfigurationPropertyValidator createValidatorInstance() throws TeamServiceRegistryException
	{
		IConfigurationPropertyValidator validator = null;
		String validatorClassName = getValidatorClassAttribute();
		try {
			validator = (IConfigurationPropertyValidator)createInstance("validatorClass");
			// A null result counts as failure and gets the same localized message as a
			// CoreException.
			if (validator == null){
				String messagePattern = Messages.getServerString(NLS_FAILED_TO_CREATE_VALIDATOR);
				String message = NLS.bind (messagePattern, validatorClassName);
				throw new TeamServiceRegistryException(message);
			}
		}
		catch (CoreException exception) {
			IStatus errorStatus = exception.getStatus();
			// The status message and cause go into an inner exception. That becomes the cause of
			// the outer exception, whose localized message names the class.
			TeamServiceRegistryException exp = new TeamServiceRegistryException(
					errorStatus.getMessage(), errorStatus.getException());
			String messagePattern = Messages.getServerString(NLS_FAILED_TO_CREATE_VALIDATOR);
			String message = NLS.bind (messagePattern, validatorClassName);
			throw new TeamServiceRegistryException(message, exp);
		}

		return validator;
	}


	public List<IConfigurationPropertyElementDescriptor> getConfigurationPropertyElementDescriptors()
	{
		return this.configurationPropertyElementDescriptors;
	}


	public String getValidatorClassAttribute()
	{
		return this.validatorClassAttribute;
	}


	protected void initialize()
	{
		super.initialize();

		setValidatorClassAttribute(getAttribute("validatorClass"));
		// processChild adds to this list, so the list must exist before any child is processed.
		// The capacity of 7 is only a starting size, and the list grows as needed.
		setConfigurationPropertyElementDescriptors(new ArrayList<IConfigurationPropertyElementDescriptor>(7));

		return;
	}


	protected void processChild(IConfigurationElement child)
	{
		String elementName = child.getName();

		// The match on the child's element name is exact and case-sensitive.
		if (elementName.equals("configurationProperty")) {
			IConfigurationPropertyElementDescriptor descriptor = new ConfigurationPropertyElementDescriptor(child);
			List<IConfigurationPropertyElementDescriptor> elementDescriptors = getConfigurationPropertyElementDescriptors();

			elementDescriptors.add(descriptor);
		}
		else {
			super.processChild(child);
		}

		return;
	}


	private void setConfigurationPropertyElementDescriptors(List<IConfigurationPropertyElementDescriptor> configurationPropertyElementDescriptors)
	{
		this.configurationPropertyElementDescriptors = configurationPropertyElementDescriptors;

		return;
	}


	private void setValidatorClassAttribute(String validatorClassAttribute)
	{
		this.validatorClassAttribute = validatorClassAttribute;

		return;
	}
}

/*
 * Adds the "interface" and "filter" attributes of a prerequisite-service element to the base
 * element descriptor by overriding its initialize, checkElement and printOn template steps.
 * initialize reads both attribute values into fields. checkElement then rejects the element when
 * the interface value is null or empty, so initialize must have run before the check or the check
 * sees a null field and fails. printOn appends interface and then filter after the base class
 * output. The filter value is stored and printed but never validated.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Service instances which are also "prerequisite services" must
 * extend this abstract class.  This class uses the Template
 * Method pattern.
 */
abstract class AbstractPrerequisiteServiceElementDescriptor
	extends AbstractElementDescriptor implements IPrerequisiteServiceElementDescriptor
{
	/**
	 * Value of the element's "interface" attribute. It is set only by initialize and must be
	 * non-empty for checkInterface to pass.
	 */
	private String interfaceAttribute;

	private String filterAttribute;


	protected AbstractPrerequisiteServiceElementDescriptor(IConfigurationElement configurationElement, String elementName)
	{
		super(configurationElement, elementName);

		return;
	}


	protected void checkElement()
	{
		super.checkElement();

		checkInterface();

		return;
	}


	private void checkInterface()
	{
		String interfaceAttribute = getInterfaceAttribute();
		boolean isValid = true;

		// Null and "" both count as missing. A value made only of spaces passes.
		if (interfaceAttribute == null || interfaceAttribute.length() == 0) {
			isValid = false;
		}

		if (! isValid) {
			String message;
			String messagePattern = "<{0}> element has a missing or invalid \"{1}\" attribute";
			String elementName = getElementName();

			// The message names the element and the attribute. For an element named "x" it reads:
			// <x> element has a missing or invalid "interface" attribute.
			message = NLS.bind(messagePattern, elementName, "interface");

			throw new IllegalArgumentException(message);
		}

		return;
	}


	public final String getFilterAttribute()
	{
		return this.filterAttribute;
	}


	public final String getInterfaceAttribute()
	{
		return this.interfaceAttribute;
	}


	protected void initialize()
	{
		super.initialize();

		setFilterAttribute(getAttribute("filter"));
		
		setInterfaceAttribute(getAttribute("interface"));

		return;
	}


	private void printFilterAttributeOn(StringBuffer buffer)
	{
		String filterAttribute = getFilterAttribute();

		printOn(buffer, "filter", filterAttribute);

		return;
	}


	private void printInterfaceAttributeOn(StringBuffer buffer)
	{
		String interfaceAttribute = getInterfaceAttribute();

		printOn(buffer, "interface", interfaceAttribute);

		return;
	}


	protected void printOn(StringBuffer buffer)
	{
		super.printOn(buffer);

		printInterfaceAttributeOn(buffer);

		printFilterAttributeOn(buffer);

		return;
	}


	private void setFilterAttribute(String filterAttribute)
	{
		 this.filterAttribute = filterAttribute;

		return;
	}


	private void setInterfaceAttribute(String interfaceAttribute)
	{
		 this.interfaceAttribute = interfaceAttribute;

		return;
	}
}

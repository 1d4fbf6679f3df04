/*
 * Reads one changeEventRenderer extension element for the renderer registry. Initialization stores
 * the ownerNamespace attribute, and each extensionService child becomes a descriptor typed to
 * IChangeEventRenderer. Validation requires ownerNamespace to be set and calls checkHasChildren.
 * The registry keys these descriptors by owner namespace, then starts, stops and obtains the
 * renderer through the nested descriptor.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;

import org.eclipse.core.runtime.IConfigurationElement;

public class EventRendererElementDescriptor extends AbstractElementDescriptor
                                           implements IEventRendererElementDescriptor
{
	private String ownerNamespaceAttribute;
	/**
	 * Set only by processChild; it stays null when no extensionService child is seen, and
	 * rendererByOwner treats that as no renderer.
	 */
	private IExtensionServiceElementDescriptor<IChangeEventRenderer> extensionServiceElementDescriptor;
	
	public EventRendererElementDescriptor(IConfigurationElement element) 
	{
		// changeEventRenderer is the element name handed to the base descriptor.
		super(element, "changeEventRenderer");
	}

	@Override
	protected void checkElement() 
	{
		super.checkElement();
		checkOwnerNamespaceAttribute();
		checkHasChildren();
	}
	
	private void checkOwnerNamespaceAttribute()
	{
		final String value = getOwnerNamespaceAttribute();
		checkAttributeIsSet(value, "ownerNamespace");
	}
	
	public IExtensionServiceElementDescriptor<IChangeEventRenderer> getExtensionServiceElementDescriptor()
	{
		return extensionServiceElementDescriptor;
	}
	
	public String getOwnerNamespaceAttribute()
	{
		return ownerNamespaceAttribute;
	}
	
	/**
	 * ownerNamespace is read after base initialization; if it is missing,
	 * checkOwnerNamespaceAttribute reports it through checkAttributeIsSet.
	 */
	@Override
	protected void initialize() 
	{
		super.initialize();
		final String ownerNamespaceAttribute = getAttribute("ownerNamespace");
		setOwnerNamespaceAttribute(ownerNamespaceAttribute);
	}
	
	private void printExtensionServiceElementDescriptorOn(StringBuffer buffer)
	{
		final IExtensionServiceElementDescriptor<IChangeEventRenderer> ext =
		    getExtensionServiceElementDescriptor();
		printOn(buffer, "extensionService", ext);
	}
	
	/**
	 * Appends ownerNamespace and then extensionService after the base fields, building the
	 * descriptor's text form.
	 */
	@Override
	protected void printOn(StringBuffer buffer) 
	{
		super.printOn(buffer);
		printOwnerNameSpaceAttributeOn(buffer);
		printExtensionServiceElementDescriptorOn(buffer);
	}
	
	private void printOwnerNameSpaceAttributeOn(StringBuffer buffer)
	{
		final String value = getOwnerNamespaceAttribute();
		printOn(buffer, "ownerNamespace", value);
	}
	
	/**
	 * Child names match case-insensitively. If several extensionService children appear, the last
	 * one processed replaces the others. Any other child goes to the base handler.
	 */
	@Override
	protected void processChild(IConfigurationElement child)
	{
		final String childName = child.getName();
		if (childName.equalsIgnoreCase("extensionService"))
		{
			final IExtensionServiceElementDescriptor<IChangeEventRenderer> ext =
			  new ExtensionServiceElementDescriptor<IChangeEventRenderer>(child, IChangeEventRenderer.class);
			setExtensionServiceElementDescriptor(ext);
		}
		else
		{
			super.processChild(child);
		}
	}
	
	private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IChangeEventRenderer> extensionServiceElementDescriptor)
	{
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
	
	private void setOwnerNamespaceAttribute(String ownerNamespaceAttribute)
	{
		this.ownerNamespaceAttribute = ownerNamespaceAttribute;
	}
}

/*
 * Describes one webuiInitialization element of an extension. The constructor records the element
 * and the extension's id. The overridden hooks checkElement and processChild validate the element
 * and capture its nested extensionService child, which becomes the descriptor through which the
 * initializer implementation is obtained.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IWebUIInitializer;

import org.eclipse.core.runtime.IConfigurationElement;

public class WebUIInitializerElementDescriptor extends AbstractElementDescriptor implements IWebUIInitializerElementDescriptor {

	private IExtensionServiceElementDescriptor<IWebUIInitializer> extensionServiceElementDescriptor;
	
	private String idAttribute;
	
	/**
	 * A null id is rejected with an IllegalArgumentException by setIdAttribute.
	 */
	public WebUIInitializerElementDescriptor(IConfigurationElement element, String id) {
		super(element, ELEMENT);
		setIdAttribute(id);
	}

	/**
	 * Any child count other than one, whether zero or two or more, fails with an
	 * IllegalArgumentException naming the bundle, the element and the expected extensionService
	 * child.
	 */
	private void checkChildren() {
		int children = getNumberOfChildren();
		if (children == 1)
			return;
		String pattern = "The bundle '%s' has a <%s> element that does not contain exactly one nested <%s> element"; //$NON-NLS-1$
		String bundleSymbolicName = getBundleSymbolicName();
		String elementName = getElementName();
		String message = String.format(pattern, bundleSymbolicName, elementName, "extensionService"); //$NON-NLS-1$
		throw new IllegalArgumentException(message);
	}

	@Override
	protected void checkElement() {
		// Base validation runs first, then the child count check.
		super.checkElement();
		checkChildren();
	}

	@Override
	public IExtensionServiceElementDescriptor<IWebUIInitializer> getExtensionServiceElementDescriptor() {
		// Null until processChild has seen an extensionService child.
		return extensionServiceElementDescriptor;
	}
	
	@Override
	public String getIdAttribute() {
		return idAttribute;
	}
	
	private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
		Object value = getExtensionServiceElementDescriptor();
		printOn(buffer, "extensionService", value); //$NON-NLS-1$
	}
	
	private void printIdAttributeOn(StringBuffer buffer) {
		String value = getIdAttribute();
		printOn(buffer, ID_ATTRIBUTE, value);		
	}
	
	/**
	 * The text form lists the base fields, then the id, then the extension service descriptor.
	 */
	@Override
	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		printIdAttributeOn(buffer);
		printExtensionServiceElementDescriptorOn(buffer);
	}
	
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The child name is matched case-insensitively; any other child is passed to the base
		// implementation.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IWebUIInitializer>(child, IWebUIInitializer.class);
		} else {
			super.processChild(child);
		}
	}
	
	/**
	 * @param idAttribute the idAttribute to set
	 */
	private void setIdAttribute(String idAttribute) {
		if (idAttribute == null)
			throw new IllegalArgumentException("idAttribute must not be null"); //$NON-NLS-1$
		this.idAttribute = idAttribute;
	}
}

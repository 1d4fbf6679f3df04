package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.textsearch.IInternalTextQueryEngineProvider;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * All extensions contributing to the extension point IInternalTextQueryEngineProvider.class
 * must be composed of instances of this class.
 * 
 */
class InternalTextQueryEngineProviderDescriptor extends AbstractElementDescriptor implements IInternalTextQueryEngineProviderDescriptor {
	
	private String						nameAttribute;
	private IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider>	extensionServiceElementDescriptor;
	
	/**
	 * Creates the InternalTextQueryEngineProviderDescriptor corresponding to an instance of
	 * the IInternalTextQueryEngineProvider extension point.
	 * 
	 * @param element the child configuration element to process.
	 * @throws IllegalArgumentException if the configuration element does
	 * not adhere to the extension schema.
	 */
	InternalTextQueryEngineProviderDescriptor(IConfigurationElement element) {
		// The name passed here is used as the element name in validation messages.
		super(element, "internalTextQueryEngineProvider"); //$NON-NLS-1$
	}
	
	/*
	 * Insures there is a nested extensionService element.
	 */
	private void checkChildren() {
		// Only checks that some child exists; the child's name is not checked here, so a child
		// that is not extensionService passes this check.
		if (hasChildren())
			return;
		String messageString = "The <{0}> element must have at least one nested <{1}> element"; //$NON-NLS-1$
		String elementName = getElementName();
		String message = NLS.bind(messageString, elementName, "extensionService"); //$NON-NLS-1$
		throw new IllegalArgumentException(message);
	}
	
	/**
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	protected void checkElement() {
		// Super's checks run first, so schema errors from the base class are reported before a
		// missing child is.
		super.checkElement();
		checkChildren();
	}
	
	/**
	 * Null if no extensionService child was processed.
	 */
	public IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}
	
	public String getNameAttribute() {
		return nameAttribute;
	}
	
	/**
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#initialize()
	 */
	protected void initialize() {
		super.initialize();
		// The attribute is stored exactly as returned; a missing name attribute is not rejected
		// here.
		setNameAttribute(getAttribute("name")); //$NON-NLS-1$
	}
	
	/**
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#processChild(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The match ignores case. If several extensionService children exist, the last one
		// processed wins.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider>(child, IInternalTextQueryEngineProvider.class);
			setExtensionServiceElementDescriptor(extensionServiceElementDescriptor);
			return;
		}
		// Any other child goes to the base class, which decides whether it is valid.
		super.processChild(child);
	}
	
	private void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
	
	private void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

}

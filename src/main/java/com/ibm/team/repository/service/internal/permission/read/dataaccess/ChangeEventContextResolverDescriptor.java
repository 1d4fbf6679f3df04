/*
 * Parses one changeEventContextResolver extension element. processChild turns an extensionService
 * child into a typed descriptor for the IChangeEventContextResolver implementation, and a
 * supportedNamespaceURIs child into the set of namespace URIs that resolver serves.
 * ChangeEventContextResolverRegistry reads both to map each URI to its resolver.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.permission.read.IChangeEventContextResolver;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for changeEventContextResolver extension point.
 */
public class ChangeEventContextResolverDescriptor extends
		AbstractElementDescriptor {

	/**
	 * Stays null unless an extensionService child was seen; a later such child replaces an earlier
	 * one.
	 */
	private IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor;
	
	/**
	 * Also null without a supportedNamespaceURIs child, in which case the registry maps no URI to
	 * this resolver.
	 */
	private SupportedNamespaceURIsDescriptor supportedNamespaceURIsDescriptor;
	
	public static final String ELEMENT = "changeEventContextResolver"; //$NON-NLS-1$
	
	public ChangeEventContextResolverDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}


	/**
	 * Adds nothing to the base initialization; unlike the component participant descriptor, no
	 * attributes are read here.
	 */
	@Override
	protected void initialize() {
		super.initialize();
	}

	@Override
	protected void checkElement() {
		super.checkElement();
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		if (name.equals("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor <IChangeEventContextResolver> descriptor = 
				new ExtensionServiceElementDescriptor<IChangeEventContextResolver>(child, IChangeEventContextResolver.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else if (name.equals("supportedNamespaceURIs")) { //$NON-NLS-1$
			SupportedNamespaceURIsDescriptor supportedNamespaceURIsDescriptor = 
				new SupportedNamespaceURIsDescriptor(child);
			setSupportedNamespaceURIDescriptor(supportedNamespaceURIsDescriptor);
		} else {
			// Any other child name is left to the base class handling.
			super.processChild(child);
		}
	}

	public IExtensionServiceElementDescriptor <IChangeEventContextResolver> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}
	
	public void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor <IChangeEventContextResolver> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
	
	
	public void setSupportedNamespaceURIDescriptor(SupportedNamespaceURIsDescriptor supportedNamespaceURIsDescriptor) {
		this.supportedNamespaceURIsDescriptor = supportedNamespaceURIsDescriptor;
	}
	
	public SupportedNamespaceURIsDescriptor getSupportedNamespaceURIDescriptor() {
		return supportedNamespaceURIsDescriptor;
	}
	
}

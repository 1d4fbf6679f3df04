/*
 * Parses one componentPermissionParticipant extension element into the component id it serves and
 * a typed descriptor for its IComponentPermissionParticipant implementation. initialize reads the
 * componentId attribute, checkElement requires it to be set, and processChild turns an
 * extensionService child into the implementation descriptor.
 * ComponentPermissionParticipantRegistry keys its lookup map by that id.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IComponentPermissionParticipant;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for componentPermissionParticipant extension point.
 */
public class ComponentPermissionParticipantDescriptor extends
		AbstractElementDescriptor {

	/**
	 * Value of the componentId attribute; the registry uses it as the map key, so two elements
	 * with the same id replace each other there.
	 */
	private String idAttribute;
	private IExtensionServiceElementDescriptor<IComponentPermissionParticipant> extensionServiceElementDescriptor;

	public static final String ELEMENT = "componentPermissionParticipant"; //$NON-NLS-1$
	public static final String COMPONENT_ID_ATTRIBUTE = "componentId"; //$NON-NLS-1$
	
	public ComponentPermissionParticipantDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}


	@Override
	protected void initialize() {
		super.initialize();
		// The value read here is the one checkComponentIdAttribute validates.
		setComponentIdAttribute(getAttribute(COMPONENT_ID_ATTRIBUTE));
	}

	@Override
	protected void checkElement() {
		super.checkElement();
		checkComponentIdAttribute();
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Only an extensionService child is handled here; other children go to the base class.
		if (name.equals("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor <IComponentPermissionParticipant> descriptor = 
				new ExtensionServiceElementDescriptor<IComponentPermissionParticipant>(child, IComponentPermissionParticipant.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			super.processChild(child);
		}
	}

	private void checkComponentIdAttribute() {
		String value = getComponentIdAttribute();
		checkAttributeIsSet(value, COMPONENT_ID_ATTRIBUTE);
	}

	public IExtensionServiceElementDescriptor <IComponentPermissionParticipant> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}
	
	public void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor <IComponentPermissionParticipant> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
	
	public String getComponentIdAttribute() {
		return idAttribute;
	}
	
	private void setComponentIdAttribute(String idAttribute) {
		this.idAttribute = idAttribute;
	}
	
}

/*
 * Describes a data migration handler declared as a configuration element. It keeps the handler's
 * name and id attributes and the extensionService child that locates the handler implementation.
 * checkElement() adds the rule that the element must have at least one child. When that rule
 * fails, it throws IllegalArgumentException with a message naming the bundle, the element, the
 * expected child, the name and the id. initialize() reads the two attributes, and processChild()
 * captures the extensionService child.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IConfigurationElement;

class DataMigrationHandlerDescriptor extends AbstractElementDescriptor implements IDataMigrationHandlerDescriptor  {
	/**
	 * This is a message key, not message text; it is looked up through Messages when the check
	 * fails.
	 */
	private static final String NO_NESTED_ELEMENT_IN_EXTENSION_ERROR = "DataMigrationHandlerDescriptor.NoNestedElementInExtensionError";
	
	private String nameAttribute;
	private String idAttribute;
	
	private IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor;

	DataMigrationHandlerDescriptor(IConfigurationElement element) {
		super(element, "datamigrationHandler");
	}
	
	/**
	 * Any child at all passes this check, even one that is not extensionService, so the extension
	 * service descriptor can still be null.
	 */
	private void checkChildren() {
		boolean hasChildren = hasChildren();
		if (hasChildren) {
			return;
		}
		
		String bundleSymbolicName = getBundleSymbolicName();
		String elementName = getElementName();
		String unspecified = "<unspecified>";
		String name = getNameAttribute();
		// A missing name or id appears as <unspecified> in the message. For example, an element
		// with only an id of x reports name <unspecified> and id x.
		name = (name == null) ? unspecified : name;
		String id = getIdAttribute();
		id = (id == null) ? unspecified : id;

		String messageTemplate = Messages.getServerString(NO_NESTED_ELEMENT_IN_EXTENSION_ERROR);
		// The template receives the bundle name and an array holding the element name, the
		// expected child name, the name and the id.
		String message = NLS.bind(messageTemplate, bundleSymbolicName, new Object[] {elementName,
				"extensionService", name, id});
		throw new IllegalArgumentException(message);
	}
	
	@Override
	protected void checkElement() {
		super.checkElement();
		checkChildren();
	}

	public IExtensionServiceElementDescriptor<IDataMigrationHandler> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	public String getNameAttribute() {
		return nameAttribute;
	}
	
	public String getIdAttribute() {
		return idAttribute;
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		setNameAttribute(getAttribute("name"));
		setIdAttribute(getAttribute("id"));
	}
	
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The match ignores case, and a later extensionService child replaces an earlier one.
		// Other children go to the base class.
		if(name.equalsIgnoreCase("extensionService")) {
			IExtensionServiceElementDescriptor<IDataMigrationHandler> descriptor = new ExtensionServiceElementDescriptor<IDataMigrationHandler>(child, IDataMigrationHandler.class);
			setExtensionServiceElementDescriptor(descriptor);
		}else {
			super.processChild(child);
		}
	}

	private void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IDataMigrationHandler> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

	private void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

	private void setIdAttribute(String packageUriAttribute) {
		this.idAttribute = packageUriAttribute;
	}

}

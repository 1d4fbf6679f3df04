package com.ibm.team.repository.db.internal.createtables;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The concrete representation of a CreateTablesParticipant descriptor.
 */
public class CreateTablesParticipantDesciptor extends AbstractElementDescriptor implements ICreateTablesParticipantDescriptor {

	/**
	 * The createTablesParticipant element name.
	 */
	private static final String NAME = "createTablesParticipant"; 
	
	/**
	 * The element's name attribute.
	 */
	private String nameAttribute;
	
	/**
	 * The delegate descriptor for the ICreateTablesParticipant implementation class.
	 */
	private IExtensionServiceElementDescriptor<ICreateTablesParticipant> extensionServiceElementDescriptor;
	
	/**
	 * Create an instance using an element name {@link CreateTablesParticipantDesciptor#NAME}.
	 * @param element the root element of this extension
	 */
	CreateTablesParticipantDesciptor(IConfigurationElement element) {
		// Registers the element under the name "createTablesParticipant", matching
		// ICreateTablesParticipantDescriptor.ELEMENT.
		super(element, NAME);
	}
	
	/**
	 * 
	 * {@inheritDoc}
	 */
	protected void initialize() {
		// The superclass initialization runs first; after that, the name attribute is read from
		// the element, and it stays null if the attribute is absent.
		super.initialize();
		setNameAttribute(getAttribute(NAME_ATTRIBUTE));
	}
	
	public String getNameAttribute() {
		return nameAttribute;
	}

	private void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

	/**
	 * Process the elements children.
	 * 
	 * {@inheritDoc}
	 */
	protected void processChild(IConfigurationElement child) {
		// Child elements are matched by name, ignoring case; only an "extensionService" child
		// supplies the implementation descriptor.
		String name = child.getName();
		if (name.equalsIgnoreCase("extensionService")) {
			IExtensionServiceElementDescriptor<ICreateTablesParticipant> descriptor = 
				new ExtensionServiceElementDescriptor<ICreateTablesParticipant>(child,
						ICreateTablesParticipant.class);
			// If several extensionService children appear, the last one processed replaces any
			// earlier one. If none appears, the getter returns null.
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			// Any other child element is passed up to the superclass to handle.
			super.processChild(child);
		}
	}

	public IExtensionServiceElementDescriptor<ICreateTablesParticipant> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	private void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<ICreateTablesParticipant> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

}

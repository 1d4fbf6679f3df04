package com.ibm.team.repository.db.internal.createtables;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

/**
 * Interface implemented that declares what is needed from a createTables descriptor.
 */
public interface ICreateTablesParticipantDescriptor {

	/**
	 * The participant's element name.
	 */
	public static final String ELEMENT = "createTablesParticipant";
	
	/**
	 * The element's name attribute.
	 */
	public static final String NAME_ATTRIBUTE = "name";
	
	/**
	 * @return the descriptor of the participant's extensionService element
	 */
	public IExtensionServiceElementDescriptor<ICreateTablesParticipant> getExtensionServiceElementDescriptor();
	
	/**
	 * @return the value of this participant's name attribute.
	 */
	public String getNameAttribute();
}

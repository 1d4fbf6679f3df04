/*
 * Read view of a data migration handler contribution: constants give the element and attribute
 * names, and getters expose its name, id and the service descriptor supplying the handler.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;

public interface IDataMigrationHandlerDescriptor {
	String ELEMENT = "datamigrationHandler"; //$NON-NLS-1$
	String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	
	String getNameAttribute();
	String getIdAttribute();
	IExtensionServiceElementDescriptor<IDataMigrationHandler> getExtensionServiceElementDescriptor();
}

/*
 * Read view of a migration handler contribution, parallel to the data migration descriptor but
 * keyed by package URI with a version to migrate from; constants give the element and attribute
 * names, and getters expose those values and the service descriptor supplying the handler.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;

public interface IMigrationHandlerDescriptor {
	public static final String ELEMENT = "migrationHandler"; //$NON-NLS-1$
	public static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String PACKAGE_URI_ATTRIBUTE = "packageURI"; //$NON-NLS-1$
	public static final String MIGRATE_FROM_VERSION_ATTRIBUTE = "migrateFromVersion"; //$NON-NLS-1$
	
	String getNameAttribute();
	String getPackageUriAttribute();
	String getMigrateFromVersionAttribute();
	IExtensionServiceElementDescriptor<IMigrationHandler> getExtensionServiceElementDescriptor();
}

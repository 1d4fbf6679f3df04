/*
 * Rejects imported link data whose exported schema version is not one of the two supported values,
 * throwing an IllegalStateException that names the version found; both link migration handlers
 * extend it.
 */
package com.ibm.team.links.service.internal.migration;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.AbstractMigrationHandler;

public class AbstractLinkMigrationHandler extends AbstractMigrationHandler {
	
	// Schema versions for milestone drops 
	private static final String SCHEMA_VERSION_M1 = "4";		// NLS_EXCLUDE 1
	private static final String SCHEMA_VERSION_M3D1 = "5";		// NLS_EXCLUDE 2

	protected void initializeMapping() {
		String exportedVersion = getVersionOfExportedData();
		// A null exported version also fails, because equals on the constants returns false.
		if (!(SCHEMA_VERSION_M1.equals(exportedVersion) || SCHEMA_VERSION_M3D1.equals(exportedVersion)))
		{
			String pattern = "Unsupported Links model version: \"{0}\"";  // NLS_EXCLUDE 3
			String message = NLS.bind(pattern, exportedVersion, new Object[] {});

			throw new IllegalStateException(message);
		}
	}

}

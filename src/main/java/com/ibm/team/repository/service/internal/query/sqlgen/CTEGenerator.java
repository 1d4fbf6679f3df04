/*
 * Generator built like the others, but its toSqlOn appends nothing, so running it leaves the
 * builder unchanged.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;

public class CTEGenerator extends AbstractSqlGenerator {
	
	public CTEGenerator(IComponentMetadataProviderManagerService cmpms,
			IMappingService aMappingService) {
		super(cmpms, aMappingService);
	}

	public void toSqlOn(JazzStringBuilder builder) throws InternalRepositoryException {
	}

}

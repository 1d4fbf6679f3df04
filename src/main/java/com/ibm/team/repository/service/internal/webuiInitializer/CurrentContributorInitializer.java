/*
 * Returns the authenticated contributor as JSON. getInitializationData fetches the full
 * contributor item through the repository item service, marshals it with the JSON marshaller and
 * stores it under "currentContributor". Failures in fetching or marshalling are logged and produce
 * an empty object instead of an error.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectJSONMarshaller;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IWebUIInitializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CurrentContributorInitializer extends AbstractService implements
		IWebUIInitializer {

	private final static String CURRENT_CONTRIBUTOR = "currentContributor"; //$NON-NLS-1$

	private static Log logger = LogFactory.getLog(CurrentContributorInitializer.class);

	@Override
	public JSONObject getInitializationData() {
		// The cast assumes the factory's JSON marshaller is an EObjectJSONMarshaller, because
		// marshalObjectToJSON is called on that type.
		EObjectJSONMarshaller marshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);
		JSONObject currentContributorAsJSON = new JSONObject();
		try {
			// The authenticated contributor handle is passed to fetchItem to obtain the item
			// itself, which is then cast to IContributor.
			IContributor currentContributor = (IContributor)getService(IRepositoryItemService.class).fetchItem(getAuthenticatedContributor(), null);
			currentContributorAsJSON.put(CURRENT_CONTRIBUTOR, (JSONObject)marshaller.marshalObjectToJSON(currentContributor));
		} catch (TeamRepositoryException e) {
			logger.error("Failed to get current contributor", e);	
		} catch (MarshallingException e) {
			logger.error("Failed to get current contributor", e);
		}
		// After either caught exception no key has been put, so the caller receives an empty JSON
		// object.
		return currentContributorAsJSON;
	}
	
}

package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.internal.dto.ProductInfoDTO;

/**
 * Product Registry Service
 *<p>
 *To be provided via the extension service element
 *<br/>
 *<serviceElement interface="com.ibm.team.repository.service.internal.IProductRegistryRestService"
 *    	class="com.ibm.team.repository.service.impl.ProductRegistryRestService" factory="true" scope="request">
 * 	<serviceReference interface="com.ibm.team.repository.service.cra.IProductRegistryService"/>
 * 	<serviceRoute pattern="/productregistry">
 * 		<jazzRepresentation mediaType="application/json">
 *			<binding type="com.ibm.team.repository.service.internal.IProductRegistryRestService" singleton="false"/>
 *		</jazzRepresentation>
 *	</serviceRoute>
 *</serviceElement>
 */
public interface IProductRegistryRestService extends ITeamModelledRestService {

	/**
	 * Returns the information for every product in the registry. It takes no parameters, so the
	 * route needs no query arguments.
	 */
	public ProductInfoDTO[] getAllProductInfo();
	
}

/*
 * Reports the products known to the shared product registry as transfer objects. For each
 * descriptor it builds a ProductInfoDTO, copies the id, name, build id and version, and returns
 * them in the registry's list order.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.internal.registry.IProductElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.ProductRegistry;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ProductInfoDTO;

import java.util.List;

public class ProductRegistryRestService extends AbstractService implements
		IProductRegistryRestService {

	@Override
	public ProductInfoDTO[] getAllProductInfo() {
		List<IProductElementDescriptor> descriptors = ProductRegistry.INSTANCE.getDescriptors();
		// The array is sized from the descriptor list and filled in iteration order, so an empty
		// registry yields an empty array.
		ProductInfoDTO[] results = new ProductInfoDTO[descriptors.size()];
		int pos = 0;
		for (IProductElementDescriptor descriptor : descriptors) {
			ProductInfoDTO dto = DtoFactory.eINSTANCE.createProductInfoDTO();
			dto.setId(descriptor.getIdAttribute());
			dto.setName(descriptor.getNameAttribute());
			dto.setBuildId(descriptor.getBuildId());
			dto.setVersion(descriptor.getVersionAttribute());
			results[pos++] = dto;
		}
		return results;
	}
	
	
}

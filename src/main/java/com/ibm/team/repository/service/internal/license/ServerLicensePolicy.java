/*
 * Server license policy whose only added behaviour is producing a ServerLicenseTypeDTO, filled in
 * by the inherited populateDTO.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.ServerLicenseTypeDTO;

public class ServerLicensePolicy extends LicensePolicy {

    public ServerLicensePolicy(String id) {
        super(id);
    }

    public ServerLicenseTypeDTO convertToDTO() {
        ServerLicenseTypeDTO dto = RepositoryFactory.eINSTANCE.createServerLicenseTypeDTO();
        populateDTO(dto);
        return dto;
    }
}

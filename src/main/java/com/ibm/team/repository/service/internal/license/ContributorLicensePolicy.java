/*
 * Holds the settings of one contributor license type and turns them into a
 * ContributorLicenseTypeDTO. A caller builds the policy from an id and a localizable name key,
 * fills it through the setters and addCompatibleServer, and then reads it back or calls
 * convertToDTO. The display name is resolved through the inherited lookupString each time it is
 * read, not when the policy is built.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.model.ContributorLicenseTypeDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;

import java.util.ArrayList;
import java.util.List;

public class ContributorLicensePolicy extends LicensePolicy {

    private String freeUsers;
    private String maxEvaluationUsers;
    /**
     * Starts empty, and stays empty until addCompatibleServer is called; isCompatibleServer treats
     * the empty list as a separate case.
     */
    private List<String> compatibleServers = new ArrayList<String>();
    private String inhertFrom;
    private String purchaseId;
    private String name;
    private boolean isDefault;
    private boolean isCountedInServerLimit;
    private boolean isFunctional;
    private boolean isFloating;
    /**
     * Unlike the other flags, which default to false, this one starts as true.
     */
    private boolean isLocal = true;

    /**
     * The id goes to the parent, while name_loc is kept as a key that getName resolves later.
     */
    public ContributorLicensePolicy(String name_id, String name_loc) {
        super(name_id);
        this.name = name_loc;
    }

    public String getFreeUsers() {
        return freeUsers;
    }

    public void setFreeUsers(String freeUsers) {
        this.freeUsers = freeUsers;
    }

    public String getMaxEvaluationUsers() {
        return maxEvaluationUsers;
    }

    public void setMaxEvaluationUsers(String maxEvaluationUsers) {
        this.maxEvaluationUsers = maxEvaluationUsers;
    }

    public void addCompatibleServer(String license_type) {
        compatibleServers.add(license_type);
    }

    /**
     * Gives three results: null when no server was ever added, TRUE when serverId is in the list
     * and FALSE otherwise. For example, after addCompatibleServer("A"), "A" gives TRUE and "B"
     * gives FALSE.
     */
    public Boolean isCompatibleServer(String serverId) {
        if (compatibleServers.size() == 0) {
            return null;
        }
        if (compatibleServers.contains(serverId)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public String getInhertFrom() {
        return inhertFrom;
    }

    public void setInhertFrom(String inhertFrom) {
        this.inhertFrom = inhertFrom;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return this.purchaseId;
    }

    public String getName() {
        return lookupString(name);
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isCountedInServerLimit() {
        return isCountedInServerLimit;
    }

    public void setCountedInServerLimit(boolean isCountedInServerLimit) {
        this.isCountedInServerLimit = isCountedInServerLimit;
    }

    public boolean isFunctional() {
        return isFunctional;
    }

    public void setFunctional(boolean isFunctional) {
        this.isFunctional = isFunctional;
    }

    public void setFloating(boolean isFloating) {
        this.isFloating = isFloating;
    }

    public boolean isFloating() {
        return isFloating;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * populateDTO fills the inherited fields first; this method then sets only the name, the
     * functional flag and the floating flag.
     */
    public ContributorLicenseTypeDTO convertToDTO() {
        ContributorLicenseTypeDTO clicense = RepositoryFactory.eINSTANCE.createContributorLicenseTypeDTO();
        populateDTO(clicense);
        clicense.setName(getName());
        clicense.setFunctional(isFunctional());
        clicense.setFloating(isFloating());
        return clicense;
    }
}

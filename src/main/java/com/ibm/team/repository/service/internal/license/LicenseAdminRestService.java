/*
 * Exposes license administration as a REST-style service: it reports license types, floating setup
 * and usage, assigns and unassigns licenses for users, installs license files with purchase
 * counts, and ends floating leases. Each operation looks up its backing service through getService
 * on every call: the license admin service, the license service, the default license provider or
 * the contributor service. The class holds no state of its own. Operations that target a user
 * resolve the user ID to a contributor handle through fetchContributor, which fails with a
 * localized error for an unknown ID. Parameter checks throw TeamRepositoryException before any
 * service is used.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.ILicenseAdminService2;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ILicensesInfo2;
import com.ibm.team.repository.common.model.LicensesInfo2DTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.UsedLicenseInfoDTO;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.ILicenseAdminRestService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inherits the license-check endpoints from LicenseCheckerRestService, so one instance serves both
 * checking and administration calls.
 */
public class LicenseAdminRestService extends LicenseCheckerRestService implements ILicenseAdminRestService {

    @Override
    public LicensesInfo2DTO getLicenseInfo() throws TeamRepositoryException {
        LicensesInfo2DTO info = RepositoryFactory.eINSTANCE.createLicensesInfo2DTO();
        ILicenseAdminService2 adminService = getAdminService();
        for (IContributorLicenseType type : adminService.getLicenseTypes())
            info.getTypes().add(type);
        for (IContributorLicenseType type : adminService.getFloatingLicenseTypes())
            info.getFloatingLicenseTypes().add(type);
        // The floating setup status is filled in only when the floating-licenses capability is
        // granted. If assertLicense refuses it, the exception is swallowed and that field stays
        // unset, while the rest of the info is still returned.
        try {
            getLicenseService().assertLicense("com.ibm.team.repository.support.floatingLicenses");
            info.setFloatingSetupStatus(adminService.getFloatingSetupStatus());
        } catch (LicenseNotGrantedException e) {
        }
        info.setServerLicense(getAdminService().getServerLicenseType());
        return info;
    }

    @Override
    public String getDefaultLicenseId() throws TeamRepositoryException {
        IDefaultLicenseProviderService defaultLicenseProviderService = getDefaultLicenseProviderService();
        return defaultLicenseProviderService.getDefaultLicenseId();
    }

    @Override
    public UsedLicenseInfoDTO getUsedLicenseInfo() throws TeamRepositoryException {
        return getAdminService().getUsedLicenseInfo();
    }

    private ILicenseService getLicenseService() {
        return getService(ILicenseService.class);
    }

    private IDefaultLicenseProviderService getDefaultLicenseProviderService() {
        return getService(IDefaultLicenseProviderService.class);
    }

    private ILicenseAdminService2 getAdminService() {
        ILicenseAdminService2 adminService = getService(ILicenseAdminService2.class);
        return adminService;
    }

    @Override
    public void postAssignLicense(ParamUserLicensePair pair) throws TeamRepositoryException {
        IContributorHandle contrib = checkPairAndFetchContrib(pair);
        ILicenseAdminService adminService = getAdminService();
        adminService.assignLicense(contrib, pair.licenseId);
    }

    @Override
    public String postAssignLicenseMultiple(ParamUserLicenseMultiple data) throws TeamRepositoryException {
        // Both inputs are checked before parsing. jsonUserIds must be a JSON array of user ID
        // strings, for example ["alice","bob"].
        if (data.licenseId == null)
            throw new TeamRepositoryException("The licenseId must be specified");
        if (data.jsonUserIds == null)
            throw new TeamRepositoryException("The jsonUserIds must be specified");

        // Holds one object for each user whose assignment failed, so a bad ID does not stop the
        // remaining users from being processed.
        JSONArray exceptions = new JSONArray();

        try {
            JSONArray userIdJsonArray = JSONArray.parse(new StringReader(data.jsonUserIds));
            String[] userIds = (String[]) userIdJsonArray.toArray(new String[userIdJsonArray.size()]);
            ILicenseAdminService adminService = getAdminService();
            for (String userId : userIds) {
                try {
                    adminService.assignLicense(fetchContributor(userId), data.licenseId);
                } catch (TeamRepositoryException e) {
                    JSONObject error = new JSONObject();
                    error.put("message", e.getMessage());
                    error.put("userId", userId);
                    exceptions.add(error);
                }
            }
        } catch (IOException e) {
            // Only a failure to parse the whole array aborts the call; failures for single users
            // are reported in the return value instead.
            throw new TeamRepositoryException(e, "Unable to parse jsonUserIds");
        }
        // Returns the failures as a JSON array string: for example, one unknown user among three
        // gives a one-element array with that user's message and userId. An empty string means
        // every assignment succeeded.
        if (exceptions.size() > 0)
            return exceptions.toString();
        return "";
    }

    @Override
    public void postUnassignLicense(ParamUserLicensePair pair) throws TeamRepositoryException {
        IContributorHandle contrib = checkPairAndFetchContrib(pair);
        ILicenseAdminService adminService = getAdminService();
        adminService.unassignLicense(contrib, pair.licenseId);
    }

    /**
     * Shared by assign and unassign: both fields must be non-null and the user must exist before
     * the admin service is called.
     */
    private IContributorHandle checkPairAndFetchContrib(ParamUserLicensePair pair) throws TeamRepositoryException {
        String userId = pair.userId;
        if (userId == null)
            throw new TeamRepositoryException("The userId must be specified");
        if (pair.licenseId == null)
            throw new TeamRepositoryException("The licenseId must be specified");
        IContributorHandle contrib = fetchContributor(userId);
        return contrib;
    }

    private IContributorHandle fetchContributor(String userId) throws TeamRepositoryException {
        IContributorService contributorService = getService(IContributorService.class);
        IContributorHandle contrib = contributorService.fetchContributorByUserId(userId);
        if (contrib == null)
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("LicenseAdminRestService.ContributorNotFound"), userId));
        return contrib;
    }

    @Override
    public IContributorLicenseType[] getAssignedLicenses(ParamUserId param) throws TeamRepositoryException {
        if (param.userId == null)
            throw new TeamRepositoryException("The userId must be specified");
        ILicenseAdminService2 adminService = getAdminService();
        IContributorHandle contributor = fetchContributor(param.userId);

        String[] assignedLicensesArray = adminService.getAssignedLicenses(contributor);
        // Duplicate IDs returned by the admin service collapse in the set, which is used only for
        // membership tests.
        Set<String> assignedLicenses = new HashSet<String>();
        for (String licenseId : assignedLicensesArray) {
            assignedLicenses.add(licenseId);
        }
        IContributorLicenseType[] result;
        int pos = 0;
        result = new IContributorLicenseType[assignedLicenses.size()];
        if (!assignedLicenses.isEmpty()) {
            // Walks the known license types in their listed order and keeps those whose ID is
            // assigned, so the result follows getLicenseTypes order rather than assignment order.
            // With no assignments, a zero-length array is returned.
            for (IContributorLicenseType type : adminService.getLicenseTypes()) {
                if (assignedLicenses.contains(type.getId())) {
                    result[pos++] = type;
                }
            }
        }
        return result;
    }

    public ILicensesInfo2 postLicenseInfo(ParmsPostLicenseInfo parms) throws TeamRepositoryException {
        JSONArray maxCounts = null;
        try {
            maxCounts = JSONArray.parse(new StringReader(parms.jsonMaxCounts));
        } catch (IOException e) {
            throw new TeamRepositoryException("The 'jsonMaxCounts' argument was not a parseable json string", e);
        }
        // The extra slot is for the optional server license file, which is placed ahead of the
        // other files.
        List<String> files = new ArrayList<String>(parms.calFiles.length + 1);
        if (parms.serverFile != null)
            files.add(parms.serverFile);
        for (int i = 0; i < parms.calFiles.length; i++)
            files.add(parms.calFiles[i]);

        // Sized at twice the update count, so the default load factor never forces a resize.
        Map<String, Integer> newCounts = new HashMap<String, Integer>(maxCounts.size() * 2);
        // Each update is an object such as {"id":"x","max":5}, and both fields are required. Given
        // the updates x→5 and y→-1, only x=5 is recorded.
        for (int maxCountIndex = 0; maxCountIndex < maxCounts.size(); maxCountIndex++) {
            JSONObject update = (JSONObject) maxCounts.get(maxCountIndex);
            String id = (String) update.get("id");
            if (id == null)
                throw new TeamRepositoryException("Each license update must have an ''id'' attribute");
            Long count = (Long) update.get("max");
            if (count == null)
                throw new TeamRepositoryException("Each license update must have an ''max'' attribute");
            // -1 leaves the purchase count unchanged
            if (count.intValue() != -1) {
                newCounts.put(id, count.intValue());
            }
        }
        Boolean commit = parms.commit;
        // The files go to the admin service first; the commit flag is passed along with them.
        ILicensesInfo2 result = getAdminService().addLicenses2(files.toArray(new String[files.size()]), commit, parms.operationIds);
        // Purchase counts are applied only on commit, and only after the files are added. The
        // returned value is then rebuilt by getLicenseInfo so that it reflects the new counts.
        // Without commit, the result of addLicenses2 is returned and the counts are not applied.
        if (commit) {
            for (Map.Entry<String, Integer> entry : newCounts.entrySet()) {
                getAdminService().setLicensePurchaseCount(entry.getKey(), entry.getValue());
            }
            result = getLicenseInfo();
            return result;
        }
        return result;
    }

    @Override
    public void postTerminateLease(ParmsPostTerminateLease params) throws TeamRepositoryException {
        // A null lease ID is rejected before the admin service is reached.
        if (params.leaseId == null)
            throw new TeamRepositoryException("The 'leaseId' argument must be set");
        getAdminService().terminateLease(params.leaseId);
    }

}

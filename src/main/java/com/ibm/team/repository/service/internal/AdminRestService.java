package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorDetails;
import com.ibm.team.repository.common.IContributorDetailsHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IDefaultLicenseProviderService;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Service to perform administrative functions
 */
public class AdminRestService extends AbstractService implements IAdminRestService {

    // Filter out limit
    private static final int MAX_FILTER_ARGS = 250;

    // Admin User name constant
    private static final String ADMIN_USERID = "ADMIN"; //$NON-NLS-1$

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    // Guest user name constant
    private static final String GUEST_USERID = "GUEST"; //$NON-NLS-1$

    private static final String ITEM_ID = "itemId"; //$NON-NLS-1$

    private static final String STATE_ID = "stateId"; //$NON-NLS-1$

    /**
     * This itemId value means "create a contributor", and it also drives the registry and
     * default-license branches.
     */
    private static final String ITEMID_NEW = "new"; //$NON-NLS-1$

    private static final String JSON_USER_INFO = "jsonUserInfo"; //$NON-NLS-1$

    private static final String PHOTO_CHECKSUM = "photoChecksum"; //$NON-NLS-1$

    private static final String PHOTO_CONTENT_TYPE = "photoContentType"; //$NON-NLS-1$

    private static final String PHOTO_SIZE = "photoSize"; //$NON-NLS-1$

    /**
     * Reserved userId of the unassigned contributor
     */
    private static final String UNASSIGNED_USERID = "unassigned"; //$NON-NLS-1$
    /**
     * This is both a JSON key, used for filter entries and batch error objects, and an accepted
     * searchField/sortBy value.
     */
    private static final String USER_ID = "userId"; //$NON-NLS-1$

    /**
     * Add a user or data needed to add a user to the database, which is ContributorInfo.
     * 
     * @param POST parameters are: (*) = required parameter. (?) = optional parameter.
     *            <ul>
     *            <li>(*) itemId - The item id (UUID format) of the contributor. Pass in the value
     *            "new" to create a new contributor.
     *            <li>(*) stateId - The resource state id. Required unless itemId is "new".
     *            <li>(?) userId - The UserId of the contributor
     *            <li>(?) password - The password of the contributor
     *            <li>(?) name - The full name of the contributor
     *            <li>(?) emailAddress - The email address
     *            <li>(?) photoSize - Size of photo in bytes
     *            <li>(?) photoContentType - Content type of photo to set
     *            <li>(?) photoChecksum - Checksum for photo
     *            <li>(?) photoLocation - Location of the photo to add
     *            <li>(?) jsonRoles - JSON array of roles to set for a user.
     *            <li>(?) jsonLicenses - JSON object with "add" and "remove" arrays of license ids
     *            <li>(?) repoOnly - Only update the repository. When false, the external user
     *            registry is updated as well if it is writable
     *            <li>(?) archived - Set to true to create the contributor as "archived". Otherwise,
     *            the contributor is not flagged as archived
     *            </ul>
     * @throws TeamRepositoryException if the contributor could not be saved or a parameter is
     *             missing or unreadable
     * @return the item id of the contributor. See {@link IContributor#getItemId()}.
     */
    @Override
    public String postContributor(ParmsPostContributor contribParms) throws TeamRepositoryException {

        // Default repoOnly to false
        if (contribParms.repoOnly == null)
            contribParms.repoOnly = false;

        // Validate the inputs
        if ((contribParms.itemId == null)) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), ITEM_ID)); //$NON-NLS-1$
        }
        // Updates need the state id, because the working copy is fetched at that exact state. If
        // the contributor has changed since then, the save below fails with a StaleDataException.
        if (!contribParms.itemId.equals(ITEMID_NEW) && (contribParms.stateId == null)) {
            throw new IllegalArgumentException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), STATE_ID)); //$NON-NLS-1$
        }

        // Initialize contributor
        IContributor contrib;
        IContributorHandle contributorHandle;

        /*
         * Determine if this an add/update of the user
         */
        if (contribParms.itemId.equals(ITEMID_NEW)) {
            /*
             * Add new user, check if external user registry is read ony
             */
            if (!getExternalUserRegistryService().isExternalRegistryWriteable() && !contribParms.repoOnly) {
                throw new TeamRepositoryException(Messages.getClientString("AdminRestService.NewUserReadOnly")); //$NON-NLS-1$
            }
            /*
             * Create the user
             */
            contrib = (IContributor) IContributor.ITEM_TYPE.createItem();
            contributorHandle = (IContributorHandle) contrib.getItemHandle();

        } else {
            // Load a working copy of the given contributor state
            contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(contribParms.itemId),
                                                                                             UUID.valueOf(contribParms.stateId));
            contrib = (IContributor) getRepoItemService().fetchState(contributorHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();
        }

        /*
         * Set any passed in parameters to the contributor object
         */
        if (contribParms.name != null) {
            contrib.setName(contribParms.name);
        }
        if (contribParms.emailAddress != null) {
            contrib.setEmailAddress(contribParms.emailAddress);
        }
        if (contribParms.userId != null) {
            contrib.setUserId(contribParms.userId);
        }
        if (contribParms.archived != null) {
            contrib.setArchived(contribParms.archived);
        }

        /*
         * Save the contributor
         */
        try {
            getContributorService().saveContributor(contrib);
        } catch (StaleDataException e) {
            if (contribParms.itemId.equals(ITEMID_NEW)) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("_NoId.AdminRestService.UserIdAlreadyExists"), contribParms.userId)); //$NON-NLS-1$
            }
            throw new StaleDataException(Messages.getClientString("_NoId.AdminRestService.StaleDataSavingUser")); //$NON-NLS-1$
        }

        /*
         * If photoLocation was passed in add it now - need to get photo size, content type, & check
         * sum
         */
        if (contribParms.photoLocation != null) {
            // Photo and details are saved in a separate call after the contributor save, so a
            // photo error leaves the contributor already saved.
            IContributorDetailsHandle detailsHandle = contrib.getDetails();
            IContributorDetails contribDetails = (IContributorDetails) getRepoItemService().fetchItem(detailsHandle,
                    IRepositoryItemService.COMPLETE);
            // Make a working copy ContributorDetails which we'll use for saving
            contribDetails = (IContributorDetails) contribDetails.getWorkingCopy();
            // If user passed in an empty photo location, set the photo location null
            if (contribParms.photoLocation.equals(EMPTY_STRING)) {
                contribDetails.setPhoto(null);
            } else if ((contribParms.photoSize != null) && (contribParms.photoContentType != null) && (contribParms.photoChecksum != null)) {
                try {
                    Location photoLoc = Location.location(new URI(contribParms.photoLocation));
                    Content photo = (Content) photoLoc.getContent();
                    photo.setContentLength(contribParms.photoSize);
                    photo.setContentType(contribParms.photoContentType);
                    photo.setChecksum(contribParms.photoChecksum);
                    // The character encoding is always UTF-8, whatever content type is passed.
                    photo.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
                    contribDetails.setPhoto(photo);
                } catch (URISyntaxException e) {
                    throw new TeamRepositoryException(Messages.getClientString("AdminRestService.PhotoLocationError"), e); //$NON-NLS-1$
                }
            } else {
                if (contribParms.photoSize == null) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), PHOTO_SIZE)); //$NON-NLS-1$
                }
                if (contribParms.photoContentType == null) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), PHOTO_CONTENT_TYPE)); //$NON-NLS-1$
                }
                if (contribParms.photoChecksum == null) {
                    throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), PHOTO_CHECKSUM)); //$NON-NLS-1$
                }
            }
            getContributorService().setContributorDetails(contributorHandle, contribDetails);
        }

        /*
         * Update the external user registry is repoOnly was not passed in as "true"
         */
        if (!contribParms.repoOnly) {
            /*
             * ExternalUserRegistry operations are allowed if the registry is writable, 1) create the
             * user, if it's a new contributor 2) set the selected roles that were passed in 3) call
             * update user for existing contributors, if no roles were selected
             */
            boolean externalRegistryWritable = getExternalUserRegistryService().isExternalRegistryWriteable();

            if (externalRegistryWritable && (contribParms.jsonRoles != null)) {
                try {
                    JSONArray jsonArray = JSONArray.parse(new StringReader(contribParms.jsonRoles));
                    // The roles array is expected to hold only strings.
                    String[] selectedRoles = (String[]) jsonArray.toArray(new String[jsonArray.size()]);
                    if (contribParms.itemId.equals(ITEMID_NEW)) {
                        // Check if a password was passed in
                        String password = contribParms.password;
                        if (password == null) {
                            password = contrib.getUserId();
                        }
                        // Create the new external user passing in the selected roles
                        getExternalUserRegistryService().addExternalUser(contrib.getUserId(), password, contrib.getName(), contrib.getEmailAddress(),
                                selectedRoles);
                    } else {
                        // Update the external user passing in the selected roles
                        getExternalUserRegistryService().updateExternalUser(contrib.getUserId(), contrib.getName(), contrib.getEmailAddress(), selectedRoles);
                    }
                } catch (IOException e) {

                    throw new TeamRepositoryException(
                            NLS.bind(Messages.getClientString("AdminRestService.UnreadableParameter"), "contribParms.jsonRoles"), e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            } else if (externalRegistryWritable) {

                // No jsonRoles array was passed in: create a new user without roles
                if (contribParms.itemId.equals(ITEMID_NEW)) {
                    // The new user is created with no roles.
                    getExternalUserRegistryService().addExternalUser(contrib.getUserId(), contrib.getUserId(), contrib.getName(), contrib.getEmailAddress(),
                            new String[0]);
                } else {

                    // Fetch the previous version roles before update, we want to update the
                    // contributor and not remove all that user's roles.
                    String[] selectedRoles = getExternalUserRegistryService().fetchGroupsForUser(contrib.getUserId());
                    getExternalUserRegistryService().updateExternalUser(contrib.getUserId(), contrib.getName(), contrib.getEmailAddress(), selectedRoles);
                }
            }
        }

        // Licenses section
        ILicenseAdminService licenseAdminService = getLicenseAdminService();
        // Add or Update the licenses
        if (contribParms.jsonLicenses != null) {
            try {
                JSONObject jsonObject = JSONObject.parse(new StringReader(contribParms.jsonLicenses));
                JSONArray jsonAdd = (JSONArray) jsonObject.get("add"); //$NON-NLS-1$
                JSONArray jsonRemove = (JSONArray) jsonObject.get("remove"); //$NON-NLS-1$
                String[] addLicenses = (String[]) jsonAdd.toArray(new String[jsonAdd.size()]);
                String[] removeLicenses = (String[]) jsonRemove.toArray(new String[jsonRemove.size()]);
                // Adds are applied before removes.
                for (String licenseId : addLicenses) {
                    licenseAdminService.assignLicense(contributorHandle, licenseId);
                }
                for (String licenseId : removeLicenses) {
                    licenseAdminService.unassignLicense(contributorHandle, licenseId);
                }
            } catch (IOException e) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.UnreadableParameter"), "contribParms.jsonLicenses"), e); //$NON-NLS-1$ //$NON-NLS-2$

            }

        } else if (isNewContributor(contribParms)) {
            String defaultLicenseId = getDefaultLicenseProviderService().getDefaultLicenseId();
            if (defaultLicenseId != null && defaultLicenseId.trim().length() != 0) {
                try {
                    // The name of IContributor has just been given a value above, so use it here.
                    licenseAdminService.assignLicense(contrib, defaultLicenseId);
                } catch (TeamRepositoryException e) {
                    String pattern = Messages.getServerString("AdminRestService.ErrorAssigningLicense"); //$NON-NLS-1$
                    String message = NLS.bind(pattern, defaultLicenseId, contrib.getUserId());
                    getLog().debug(message, e);
                }
            }

        }
        // For a new contributor the handle came from the created item, so this is the id the save
        // stored.
        return contributorHandle.getItemId().getUuidValue();
    }

    /**
     * This means the same as the inline itemId.equals(ITEMID_NEW) checks and assumes itemId is not
     * null, which postContributor checks first.
     */
    private boolean isNewContributor(ParmsPostContributor contribParms) {
        return contribParms.itemId.equals(ITEMID_NEW);
    }

    /**
     * Add a list of new contributors
     * 
     * @param POST parameters are (*) = required parameter, (?) = optional parameter.
     *            <ul>
     *            <li>(*) jsonUserInfo - Multiple users as a JSON array
     *            </ul>
     * @return JSON array with information about failures/exceptions on adding contributor, or an
     *         empty string if all were added. Example:
     *         <br>
     * <br>
     *         [ {"exception":"...","userId":"..."}, ... ]
     * @throws TeamRepositoryException if jsonUserInfo is missing or unreadable
     */
    @Override
    public String postMultipleNewContributors(ParmsPostMultipleContributors parms) throws TeamRepositoryException {
        if (parms.jsonUserInfo != null) {
            try {
                List exceptions = new ArrayList();

                JSONArray jsonUserArray = JSONArray.parse(new StringReader(parms.jsonUserInfo));
                Iterator jsonUserIterator = jsonUserArray.iterator();

                while (jsonUserIterator.hasNext()) {
                    JSONObject userObject = (JSONObject) jsonUserIterator.next();
                    ParmsPostContributor contribParms = new ParmsPostContributor();
                    contribParms.itemId = ITEMID_NEW;
                    // repoOnly is true, so batch creation never touches the external user
                    // registry.
                    contribParms.repoOnly = true;
                    contribParms.name = (String) userObject.get("name"); //$NON-NLS-1$
                    contribParms.userId = (String) userObject.get(USER_ID);
                    contribParms.emailAddress = (String) userObject.get("emailAddress"); //$NON-NLS-1$
                    try {
                        postContributor(contribParms);
                    } catch (TeamRepositoryException e) {
                        JSONObject exceptionObj = new JSONObject();
                        exceptionObj.put("exception", e.getMessage()); //$NON-NLS-1$
                        exceptionObj.put(USER_ID, contribParms.userId);
                        exceptions.add(exceptionObj.toString());
                    }
                }

                // The response is built by hand as "[ {...}, {...} ]", and an empty string means
                // every user was added.
                if (exceptions.size() > 0) {
                    StringBuffer responseBuffer = new StringBuffer();
                    Iterator exceptionIterator = exceptions.iterator();
                    responseBuffer.append("[ "); //$NON-NLS-1$
                    while (exceptionIterator.hasNext()) {
                        responseBuffer.append(exceptionIterator.next());
                        if (exceptionIterator.hasNext()) {
                            responseBuffer.append(", "); //$NON-NLS-1$
                        }
                    }
                    responseBuffer.append(" ]"); //$NON-NLS-1$
                    return responseBuffer.toString();
                }

                // EMPTY_STRING has two uses: it signals "no failures" here and "clear the photo"
                // in postContributor.
                return EMPTY_STRING;

            } catch (IOException e) {
                throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.UnreadableParameter"),
                        "parms.jsonUserInfo"), e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("AdminRestService.MissingRequiredParameter"), JSON_USER_INFO)); //$NON-NLS-1$
        }
    }

    /**
     * Archive a contributor. Note: the admin users still need to be removed from the UI
     * 
     * @param POST parameters are (*) = required parameter, (?) = optional parameter.
     *            <ul>
     *            <li>(*) itemId - The item id (UUID format) of the contributor
     *            <li>(*) archived - Boolean to determine if contributor should be archived or
     *            unarchived
     *            </ul>
     * @return JSON of the archive status for the item
     */
    @Override
    public String postArchiveUser(ParmsPostArchiveUser parms) {

        // A null state id fetches the contributor's current state, so archiving does no stale-data
        // check.
        IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.itemId), null);

        try {
            IContributor contrib = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE).getWorkingCopy();

            contrib.setArchived(parms.archived);
            // Save the contributor to archived
            getContributorService().saveContributor(contrib);

            JSONObject obj = new JSONObject();
            obj.put(ITEM_ID, contrib.getItemId().getUuidValue());
            return obj.toString();
        } catch (TeamRepositoryException e) {
            JSONObject obj = new JSONObject();
            obj.put(ITEM_ID, parms.itemId);
            obj.put("errMessage", e.getMessage()); //$NON-NLS-1$
            return obj.toString();
        }

    }

    /**
     * Return a list of contributors
     * 
     * @param GET parameters are (*) = required parameter, (?) = optional parameter.
     *            <ul>
     *            <li>(?) searchTerm - string to do the search on
     *            <li>(?) pageNum - The zero-based page number of the result list
     *            <li>(?) pageSize - The page size to use
     *            <li>(?) hideArchivedUsers - Set to true to not return archived contributors
     *            <li>(?) onlyArchivedUsers - Set to true to return only archived contributors
     *            <li>(?) hideAdmin - Set to true to not return the admin user in the list
     *            <li>(?) hideGuest - Set to true to not return the guest user in the list
     *            <li>(?) hideAdminGuest - Set to true to not return both the guest and admin user in
     *            the list (overrides hideAdmin and hideGuest parameters)
     *            <li>(?) hideUnassigned - Set to true to not return the "Unassigned" user in the
     *            list
     *            <li>(?) filterOutUsers - A JSON array of contributor objects, identified by
     *            "itemId" or "userId", that should not be returned from the search result list.
     *            <li>(?) isLicenseSearch - Set to true to return contributors with a license
     *            </ul>
     * @return Result set of the matching contributors<br>
     *         ContributorDTO#photoExists is not set<br>
     */
    @Override
    public ResultSetDTO getContributors(ParmsGetContributors parms) throws TeamRepositoryException {
        if (parms.isLicenseSearch) {
            return performLicenseSearch(parms);
        }
        return performUserSearch(parms);
    }

    /**
     * Return a list of licensed users (Contributors) based on the search term.
     * 
     * @see ILicenseAdminService#getLicensedContributors(String)
     */
    private ResultSetDTO performLicenseSearch(ParmsGetContributors parms) throws TeamRepositoryException {
        IContributorHandle[] contribHandles = getLicenseAdminService().getLicensedContributors(parms.searchTerm);
        ResultSetDTO resultSet = DtoFactory.eINSTANCE.createResultSetDTO();

        if (contribHandles.length > 0) {
            int startIndex = 0;
            int endIndex = 0;
            if (parms.pageNum != null) {
                // Both ends are inclusive indexes. For example, pageSize 10 and pageNum 2 give 20
                // to 29; with 25 licensed contributors the end is clamped to 24. When pageNum is
                // null, both stay 0 and only the first contributor is returned.
                startIndex = (parms.pageSize * parms.pageNum);
                endIndex = startIndex + parms.pageSize - 1;
            }
            if (contribHandles.length <= endIndex)
                endIndex = contribHandles.length - 1;
            // A start past the end is clamped to the last element, so an out-of-range page returns
            // one contributor instead of none.
            if (contribHandles.length <= startIndex)
                startIndex = contribHandles.length - 1;

            for (int i = startIndex; i <= endIndex; i++) {
                IContributor curContrib = (IContributor) getRepoItemService().fetchItem(contribHandles[i],
                        IRepositoryItemService.COMPLETE);
                ContributorDTO contribDTO = contribToDTO(curContrib);
                resultSet.getElements().add(contribDTO);
            }
        }

        // Set total resultCount in dto
        resultSet.setCount(contribHandles.length);

        return resultSet;
    }

    /**
     * Query ContributorInfo database, then create ContributorDTO with information. User
     * information fetched includes:
     * <ul>
     * <li>name - the user's name
     * <li>itemId - the user's item id
     * <li>stateId - the user's state id
     * <li>userId - the user's id
     * <li>emailAddress - the user's email address
     * <li>archived - boolean defining of user is archived
     * </ul>
     */
    @SuppressWarnings("unchecked")
    private ResultSetDTO performUserSearch(ParmsGetContributors parms) throws TeamRepositoryException {
        // Query the ContributorQueryModel
        ContributorQueryModel contributorQueryModel = ContributorQueryModel.ROOT;

        // We only need the itemId and name from the contributor query
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(contributorQueryModel);
        // The item id must stay the first selected column, because fetchContributorInfo reads each
        // row's contributor id with getUUID(0).
        query.select(contributorQueryModel.itemId(), contributorQueryModel.name());

        // Set up the IPredicates for the contributor search
        IStringInputArg searchTerm = query.newStringArg();

        IPredicate namePredicate = contributorQueryModel.name()._ignoreCaseLike(searchTerm);
        IPredicate mailPredicate = contributorQueryModel.emailAddress()._ignoreCaseLike(searchTerm);
        IPredicate idPredicate = contributorQueryModel.userId()._ignoreCaseLike(searchTerm);

        // Default field to search
        IPredicate compositePredicate;
        // searchField is matched case-sensitively, so only "name", "userId" and "emailaddress" are
        // accepted exactly as written; with no searchField the term is matched against name, email
        // address or user id.
        if (parms.searchField == null) {
            compositePredicate = namePredicate._or(mailPredicate._or(idPredicate));
            // If a queryField was passed in use it as the filter
        } else if (parms.searchField.equals("name")) { //$NON-NLS-1$
            compositePredicate = namePredicate;
        } else if (parms.searchField.equals(USER_ID)) {
            compositePredicate = idPredicate;
        } else if (parms.searchField.equals("emailaddress")) { //$NON-NLS-1$
            compositePredicate = mailPredicate;
        } else {
            throw new IllegalArgumentException("The searchField field must be one of 'name', 'userId', or 'emailaddress'"); //$NON-NLS-1$

        }

        // Hide/set the archived users
        if (parms.hideArchivedUsers) {
            IPredicate archivedPredicate = contributorQueryModel.archived()._isFalse();
            compositePredicate = compositePredicate._and(archivedPredicate);
        } else if (parms.onlyArchivedUsers) {
            IPredicate archivedPredicate = contributorQueryModel.archived()._isTrue();
            compositePredicate = compositePredicate._and(archivedPredicate);
        }

        // Hide admin/guest from user list
        if (parms.hideAdminGuest) {
            parms.hideAdmin = true;
            parms.hideGuest = true;
        }

        if (parms.hideAdmin) { // Don't include the admin user in the list
            IPredicate notAdmin = contributorQueryModel.userId()._notEq(ADMIN_USERID);
            compositePredicate = compositePredicate._and(notAdmin);

        }

        if (parms.hideGuest) { // Don't include the guest user in the list
            IPredicate notGuest = contributorQueryModel.userId()._notEq(GUEST_USERID);
            compositePredicate = compositePredicate._and(notGuest);
        }

        if (parms.hideUnassigned) { // Don't include the unassigned user in the list
            IPredicate notUnassigned = contributorQueryModel.userId()._notEq(UNASSIGNED_USERID);
            compositePredicate = compositePredicate._and(notUnassigned);
        }

        // List of all the arguments. Always add the searchTerm we defined above first
        List argList = new ArrayList();
        //
        // Filter out the users in the filterList, so that the text search does not
        // return any of these items
        //
        if (parms.filterOutUsers != null) {
            try {
                List itemIdList = new ArrayList();
                List userIdList = new ArrayList();

                // Collect the itemIds and userIds of the objects in the filterList

                JSONArray filterArray = JSONArray.parse(new StringReader(parms.filterOutUsers));
                JSONObject[] filterObjects = (JSONObject[]) filterArray.toArray(new JSONObject[filterArray.size()]);
                // At most MAX_FILTER_ARGS (250) entries are read; any further entries are ignored
                // and those users can still appear in the results. An entry with an itemId is
                // filtered by item id even if it also has a userId, and an entry with neither key
                // is skipped.
                for (int i = 0; i < filterObjects.length && i < MAX_FILTER_ARGS; i++) {
                    JSONObject filterObj = filterObjects[i];
                    if (filterObj.containsKey(ITEM_ID)) {
                        itemIdList.add(UUID.valueOf((String) filterObj.get(ITEM_ID)));
                    } else if (filterObj.containsKey(USER_ID)) {
                        userIdList.add(filterObj.get(USER_ID));
                    }
                }

                // Add the logic to filter out the in itemIds
                if (itemIdList.size() > 0) {
                    List iUuidArgs = new ArrayList();
                    for (int i = 0; i < itemIdList.size(); i++) {
                        iUuidArgs.add(query.newUUIDArg());
                    }
                    IPredicate itemIdFilter = contributorQueryModel.itemId()._in((IUUID[]) iUuidArgs.toArray(new IUUID[iUuidArgs.size()]))._not();
                    compositePredicate = compositePredicate._and(itemIdFilter);

                    // Add all filter ids to the argument list
                    argList.addAll(itemIdList);
                }

                // Add the logic to filter out the userIds
                if (userIdList.size() > 0) {
                    List iStringInputArgs = new ArrayList();
                    for (int i = 0; i < userIdList.size(); i++) {
                        iStringInputArgs.add(query.newStringArg());
                    }
                    IPredicate userIdFilter = contributorQueryModel.userId()._in((IStringInputArg[]) iStringInputArgs.toArray(new IStringInputArg[iStringInputArgs.size()]))._not();
                    compositePredicate = compositePredicate._and(userIdFilter);

                    // Add all filter ids to the argument list
                    argList.addAll(userIdList);
                }

            } catch (IOException e) {
                throw new TeamRepositoryException(e);
            }
        }

        ResultSetDTO resultSet = DtoFactory.eINSTANCE.createResultSetDTO();

        IQueryService queryService = getQueryService();

        // Sort the Results
        IStringField sortField = contributorQueryModel.name();

        // Ordering is applied only when sortBy is given; otherwise the query has no order and the
        // name field set above goes unused. Unlike searchField, sortBy is matched ignoring case.
        if (parms.sortBy != null) {

            if (parms.sortBy.equalsIgnoreCase("name")) { //$NON-NLS-1$
                sortField = contributorQueryModel.name();

            } else if (parms.sortBy.equalsIgnoreCase(USER_ID)) {
                sortField = contributorQueryModel.userId();

            } else if (parms.sortBy.equalsIgnoreCase("emailaddress")) { //$NON-NLS-1$
                sortField = contributorQueryModel.emailAddress();

            } else {
                throw new IllegalArgumentException("The sortBy field must be one of 'name, 'userId', or 'emailaddress'"); //$NON-NLS-1$

            }

            if ("desc".equalsIgnoreCase(parms.sortOrder)) { //$NON-NLS-1$
                query.orderByDsc(sortField);

            } else { // Default sort order
                query.orderByAsc(sortField);
            }
        }

        // Filter the query -- Get the contributors
        query.filter(compositePredicate);

        // Ensure the searchTerm is the first argument
        argList.add(0, parms.searchTerm);

        // Query for the initial page
        IDataQueryPage contributorByNamePage = queryService.queryData(query, argList.toArray(), parms.pageSize);
        // The count is taken from the first page's result size before any other page is fetched,
        // so it always reports the total number of matches rather than the size of the returned
        // page.
        resultSet.setCount(contributorByNamePage.getResultSize());

        // Was a request made for a specific page?
        if ((parms.pageNum != null) && (parms.pageNum > 0)) {
            // Not the first page, so fetch the requested page
            contributorByNamePage = (IDataQueryPage) queryService.fetchPage(contributorByNamePage.getToken(), (parms.pageNum * parms.pageSize), parms.pageSize);
        }

        // Fetch for all the contributor items on the requested page, return IContributor[]
        IContributor[] contributors = fetchContributorInfo(contributorByNamePage);

        for (IContributor curContrib : contributors) {
            ContributorDTO contribDTO = contribToDTO(curContrib);
            // Add the ContributorDTO to the Collection in Result Set
            resultSet.getElements().add(contribDTO);
        }

        return resultSet;
    }

    private IContributor[] fetchContributorInfo(IDataQueryPage queryPage) throws TeamRepositoryException {
        List results = new ArrayList();
        // Retrieve all the objects from the query
        for (int i = 0; i < queryPage.getSize(); i++) {
            // Column 0 is the item id selected first in performUserSearch.
            IDataRow row = queryPage.getRow(i);
            UUID contributorItemId = row.getUUID(0);

            // Fetch the contributor object from the UUID
            IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributorItemId, null);
            IContributor currentContributor = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
            results.add(currentContributor);
        }
        return (IContributor[]) results.toArray(new IContributor[results.size()]);
    }

    /**
     * All the user roles set in the external user registry.
     * 
     * @return the application groups of the external user registry
     * @throws TeamRepositoryException
     */
    @Override
    public IExternalGroup[] getAllRoles() throws TeamRepositoryException {
        return getExternalUserRegistryService().listApplicationGroups2();
    }

    /**
     * Get the contributor object for detail form
     * 
     * @param GET parameters are:
     *            <ul>
     *            <li>(*) uuid - The item id (UUID format) of the contributor.
     *            </ul>
     * @exception TeamRepositoryException - Thrown if an error is encountered
     */
    @Override
    public ContributorDTO getContributorByUUID(ParmsUUID contributorId) throws TeamRepositoryException {
        IContributorHandle contributorHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(contributorId.uuid), null);

        // Load the contributor object
        IContributor contrib = (IContributor) getRepoItemService().fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);

        // Create the ContributorDTO that will be returned using JSON
        ContributorDTO contributorDTO = contribToDTO(contrib);

        // Check if the user's photo exists or not
        IContributorDetailsHandle contribDetailsHandle = contrib.getDetails();
        // Does the contributor have details?
        if (contribDetailsHandle != null) {
            IContributorDetails contribDetails = (IContributorDetails) getRepoItemService().fetchItem(contribDetailsHandle,
                    IRepositoryItemService.COMPLETE);
            // This sets the photo flag only, without reading the photo content.
            contributorDTO.setPhotoExists(contribDetails.getPhoto() != null);
        }

        IExternalUserRegistryService userRegistryService = getExternalUserRegistryService();
        // Get the user's groups if the registry is queryable
        if (userRegistryService.isExternalRegistryQueryable()) {
            try {
                String[] groups = userRegistryService.fetchGroupsForUser(contrib.getUserId());
                for (int i = 0; i < groups.length; i++) {
                    contributorDTO.getRoles().add(groups[i]);
                }

            } catch (TeamRepositoryException e) {
                // Work Around:
                // Put the group error into the roles, so the client can display the error
                // message
                contributorDTO.getRoles().add("REG_GROUP_ERROR:" + e.getLocalizedMessage()); //$NON-NLS-1$
            }
        }

        return contributorDTO;
    }

    /**
     * Copies the basic attributes of a contributor into a new ContributorDTO.
     */
    private ContributorDTO contribToDTO(IContributor contrib) throws TeamRepositoryException {
        // Create ContributorDTO item with results
        ContributorDTO contribDTO = DtoFactory.eINSTANCE.createContributorDTO();
        contribDTO.setName(contrib.getName());
        contribDTO.setEmailAddress(contrib.getEmailAddress());
        contribDTO.setUserId(contrib.getUserId());
        contribDTO.setItemId(contrib.getItemId().getUuidValue());
        contribDTO.setStateId(contrib.getStateId().getUuidValue());
        contribDTO.setArchived(contrib.isArchived());
        return contribDTO;
    }

    /**
     * A Service that returns a JSON object containing information about the user registry
     * attributes
     * 
     * @return JSON UserRegistryInfoDTO Object (See @link UserRegistryInfoDTO) <br>
     *         <br>
     *         <ul>
     *         <li>user registry writable - boolean indicating user registry is writable
     *         <li>user registry queryable - boolean indicating user registry is queryable
     *         <li>readOnlyAttributes - Set of strings containing all user attribute names that are
     *         read-only
     *         </ul>
     */
    @Override
    public UserRegistryInfoDTO getUserRegistryInfo() throws TeamRepositoryException {
        UserRegistryInfoDTO info = DtoFactory.eINSTANCE.createUserRegistryInfoDTO();

        IExternalUserRegistryService userRegistryService = getExternalUserRegistryService();
        // Boolean to indicate if registry is writeable (not read-only)
        info.setWritable(userRegistryService.isExternalRegistryWriteable());
        // Boolean to indicate if registry is queryable using the IExternalUserRegistryService
        info.setQueryable(userRegistryService.isExternalRegistryQueryable());

        // Attributes that will be read only
        String[] readOnlyAttributes = userRegistryService.listAllReadOnlyAttributes();
        for (int i = 0; i < readOnlyAttributes.length; i++) {
            info.getReadOnlyAttributes().add(readOnlyAttributes[i]);
        }
        return info;
    }

    /**
     * Change a user's password in the external user registry.
     * 
     * @param POST parameters are (*) = required parameter, (?) = optional parameter.
     *            <ul>
     *            <li>(*) userId - The user userId
     *            <li>(*) oldPassword - The current password
     *            <li>(*) newPassword - The new password
     *            </ul>
     */
    @Override
    public void postUserPassword(ParmsPostUserPassword userPasswordParms) throws TeamRepositoryException {
        getExternalUserRegistryService().changePassword(userPasswordParms.userId, userPasswordParms.oldPassword, userPasswordParms.newPassword);

    }

    private IContributorService getContributorService() {
        return getService(IContributorService.class);
    }

    private IExternalUserRegistryService getExternalUserRegistryService() {
        return getService(IExternalUserRegistryService.class);
    }

    private ILicenseAdminService getLicenseAdminService() {
        return getService(ILicenseAdminService.class);
    }

    private IDefaultLicenseProviderService getDefaultLicenseProviderService() {
        return getService(IDefaultLicenseProviderService.class);
    }

    private IRepositoryItemService getRepoItemService() {
        return getService(IRepositoryItemService.class);
    }

    private IQueryService getQueryService() {
        return getService(IQueryService.class);
    }

    /**
     * This command removes the ADMIN user from all groups in the User Registry, if the registry
     * is writable. WARNING - This is an admin command.
     * 
     * @throws TeamRepositoryException
     */
    @Override
    public void postRemoveAdminRoles() throws TeamRepositoryException {

        // Check if the external user registry is writable before performing these operations
        boolean externalRegistryWritable = getExternalUserRegistryService().isExternalRegistryWriteable();
        // When the registry is not writable, this method does nothing and raises no error.
        if (externalRegistryWritable) {

            IExternalUserRegistryService userRegistry = getExternalUserRegistryService();
            for (String group : IPermissionService.ALL_GROUPS) {
                // This uses the same "ADMIN" value as ADMIN_USERID and is applied to every group
                // in IPermissionService.ALL_GROUPS.
                userRegistry.removeFromGroup("ADMIN", group); //$NON-NLS-1$
            }

        }
    }
}

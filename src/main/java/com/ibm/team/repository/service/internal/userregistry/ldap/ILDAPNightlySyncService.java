package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * LDAPFeedItemQuery selects change events by LDAP_NIGHTLY_SYNC_CATEGORY and by the value stored
 * under the ACTION key. It compares these as exact, case-sensitive strings. The result values are
 * also the accepted changeType query values.
 */
public interface ILDAPNightlySyncService {

    /**
     * The category of this service's change events.
     */
    public final static String LDAP_NIGHTLY_SYNC_CATEGORY = "LDAPNightlySync";

    /**
     * The type of action associated with the LDAP sync event.
     */
    public final static String ACTION = "Action";

    /**
     * LDAP record was imported into the JTS user registry.
     */
    public final static String USER_IMPORTED = "Imported";

    /**
     * LDAP record attributes were updated into the JTS user registry.
     */
    public final static String USER_UDPATED = "Updated";

    /**
     * Could not sync multiple LDAP records with multiple IDs. Admin action required.
     */
    public final static String USER_AMBIGUOUS = "Ambiguous";

    /**
     * LDAP sync process encountered an error.
     */
    public final static String ERROR = "Error";

    /**
     * LDAP record was flagged with an invalid ID.
     */
    public final static String INVALID_USER = "Invalid";

    /**
     * LDAP record in the JTS user registry cannot be matched with an existing LDAP record.
     */
    public final static String DANGLING_USER = "Dangling";

    /**
     * Forces LDAP and JTS user sync
     * 
     * @throws TeamRepositoryException
     */
    public void synchronizeUsers() throws TeamRepositoryException;

}

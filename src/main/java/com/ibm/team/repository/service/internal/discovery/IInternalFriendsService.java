package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;

/**
 * Gives the friends of this server: the remote applications it may call with OAuth.
 */
public interface IInternalFriendsService {

    /**
     * Returns the server-wide friends configuration, filled with the friends this server is
     * configured with.
     *
     * @return the friends configuration, never <code>null</code>
     */
    FriendsConfig getFriendsConfig();
}

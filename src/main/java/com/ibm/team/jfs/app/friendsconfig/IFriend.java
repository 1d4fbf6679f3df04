package com.ibm.team.jfs.app.friendsconfig;

import java.net.URI;
import java.util.List;

/**
 * A friend: a trusted remote application that this server may call with OAuth.
 */
public interface IFriend {

    /**
     * @return the location of the friend's root services document
     */
    URI getRootServicesLocation();

    /**
     * @return the consumer key this server uses at the friend
     */
    String getOauthConsumerKey();

    /**
     * @return the consumer secret this server uses at the friend
     */
    String getOauthConsumerSecret();

    /**
     * @return the URI prefixes the friend's OAuth credentials apply to
     */
    List<String> getOauthDomains();
}

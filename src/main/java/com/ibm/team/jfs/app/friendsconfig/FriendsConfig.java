package com.ibm.team.jfs.app.friendsconfig;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The friends of this server. {@link #getFriendsConfig()} gives the server-wide configuration,
 * which the friends service fills; each friend covers the URIs under its OAuth domains.
 */
public class FriendsConfig {

    private static final FriendsConfig INSTANCE = new FriendsConfig();

    /**
     * Copy-on-write, so lookups can iterate while other threads add or remove friends.
     */
    private final List<IFriend> friends = new CopyOnWriteArrayList<IFriend>();

    /**
     * @return the server-wide friends configuration, never null
     */
    public static FriendsConfig getFriendsConfig() {
        return INSTANCE;
    }

    /**
     * Adds a friend. Without explicit OAuth domains the friend covers the URIs under the folder of
     * its root services document, e.g. "https://host/app/" for "https://host/app/rootservices".
     * 
     * @param rootServicesLocation the location of the friend's root services document
     * @param consumerKey the consumer key this server uses at the friend
     * @param consumerSecret the consumer secret this server uses at the friend
     * @param oauthDomains the URI prefixes the credentials apply to
     * @return the new friend
     */
    public IFriend addFriend(URI rootServicesLocation, String consumerKey, String consumerSecret, String... oauthDomains) {
        List<String> domains = new ArrayList<String>();
        if (oauthDomains == null || oauthDomains.length == 0) {
            // Resolving "." drops the last path segment and keeps the trailing slash.
            domains.add(rootServicesLocation.resolve(".").toString()); //$NON-NLS-1$
        } else {
            for (String domain : oauthDomains) {
                domains.add(domain.endsWith("/") ? domain : domain + '/'); //$NON-NLS-1$
            }
        }
        IFriend friend = new Friend(rootServicesLocation, consumerKey, consumerSecret, Collections.unmodifiableList(domains));
        friends.add(friend);
        return friend;
    }

    /**
     * Removes a friend.
     * 
     * @param friend the friend to remove
     */
    public void removeFriend(IFriend friend) {
        // Friend does not override equals, so only the instance returned by addFriend can be
        // removed.
        friends.remove(friend);
    }

    /**
     * @return the friends, in the order they were added
     */
    public List<IFriend> getFriends() {
        // A read-only view that reflects later additions and removals.
        return Collections.unmodifiableList(friends);
    }

    /**
     * Finds the friend whose OAuth domain covers a URI. When several do, the friend with the
     * longest matching domain wins.
     * 
     * @param uri an absolute URI
     * @return the friend, or null if the URI belongs to no friend
     */
    public IFriend getFriendMatchForOauthDomain(String uri) {
        if (uri == null) {
            return null;
        }
        String withSlash = uri.endsWith("/") ? uri : uri + '/'; //$NON-NLS-1$
        IFriend best = null;
        int bestLength = -1;
        for (IFriend friend : friends) {
            for (String domain : friend.getOauthDomains()) {
                // Only a strictly longer domain replaces the current best, so between equal
                // lengths the friend added first wins.
                if ((uri.startsWith(domain) || withSlash.equals(domain)) && domain.length() > bestLength) {
                    best = friend;
                    bestLength = domain.length();
                }
            }
        }
        return best;
    }

    private static final class Friend implements IFriend {
        private final URI rootServicesLocation;
        private final String consumerKey;
        private final String consumerSecret;
        private final List<String> oauthDomains;

        Friend(URI rootServicesLocation, String consumerKey, String consumerSecret, List<String> oauthDomains) {
            this.rootServicesLocation = rootServicesLocation;
            this.consumerKey = consumerKey;
            this.consumerSecret = consumerSecret;
            this.oauthDomains = oauthDomains;
        }

        public URI getRootServicesLocation() {
            return rootServicesLocation;
        }

        public String getOauthConsumerKey() {
            return consumerKey;
        }

        public String getOauthConsumerSecret() {
            return consumerSecret;
        }

        public List<String> getOauthDomains() {
            return oauthDomains;
        }
    }
}

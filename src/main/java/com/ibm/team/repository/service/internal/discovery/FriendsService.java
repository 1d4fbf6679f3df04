package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.repository.service.AbstractService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills the server-wide {@link FriendsConfig} from the <code>friends</code> configuration
 * property. The property lists the friends separated by ';'; each friend is given as
 * <code>rootServicesURL consumerKey consumerSecret [oauthDomain ...]</code>, separated by white
 * space. Without OAuth domains a friend covers the URIs under the folder of its root services
 * document.
 */
public class FriendsService extends AbstractService implements IInternalFriendsService {

    /**
     * The configuration property that lists the friends.
     */
    public static final String FRIENDS_PROPERTY = "friends"; //$NON-NLS-1$

    /**
     * The friends this service added, removed again when the property changes.
     */
    private final List<IFriend> added = new ArrayList<IFriend>();

    /**
     * The property value the added friends were made from.
     */
    private String appliedValue;

    /**
     * {@inheritDoc}
     */
    public synchronized FriendsConfig getFriendsConfig() {
        FriendsConfig config = FriendsConfig.getFriendsConfig();
        String value = getStringConfigProperty(FRIENDS_PROPERTY);
        // A missing property counts as empty. appliedValue starts as null, so the first call still
        // runs the rebuild once.
        if (value == null) {
            value = ""; //$NON-NLS-1$
        }
        // The list is rebuilt only when the property text changes. The friends this service added
        // are removed first, so entries dropped from the property do not stay in the shared
        // config.
        if (!value.equals(appliedValue)) {
            for (IFriend friend : added) {
                config.removeFriend(friend);
            }
            added.clear();
            // Empty entries, as from a trailing ';', are skipped by addFriend.
            for (String entry : value.split(";")) { //$NON-NLS-1$
                addFriend(config, entry.trim());
            }
            appliedValue = value;
        }
        return config;
    }

    private void addFriend(FriendsConfig config, String entry) {
        if (entry.length() == 0) {
            return;
        }
        // Fields are split on runs of white space. Fields past the third are the OAuth domains:
        // "url key secret d1 d2" gives {d1, d2}.
        String[] fields = entry.split("\\s+"); //$NON-NLS-1$
        if (fields.length < 3) {
            // Only the first field is logged, so a consumer key or secret is never written to the
            // log.
            getLog().warn("A friend needs a root services URL, a consumer key and a secret: " + fields[0]); //$NON-NLS-1$
            return;
        }
        try {
            URI rootServices = new URI(fields[0]);
            String[] domains = Arrays.copyOfRange(fields, 3, fields.length);
            // The returned friend is kept so that it can be removed again later.
            added.add(config.addFriend(rootServices, fields[1], fields[2], domains));
        } catch (URISyntaxException e) {
            getLog().warn("The root services URL of a friend is not valid: " + fields[0], e); //$NON-NLS-1$
        }
    }

    @Override
    protected synchronized void deactivate() {
        FriendsConfig config = FriendsConfig.getFriendsConfig();
        for (IFriend friend : added) {
            config.removeFriend(friend);
        }
        added.clear();
        // This is reset so that the next getFriendsConfig after reactivation adds the friends
        // again.
        appliedValue = null;
        super.deactivate();
    }
}

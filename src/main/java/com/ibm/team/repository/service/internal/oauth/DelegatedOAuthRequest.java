package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.internal.identity.DelegatedHttpRequest;
import com.ibm.team.repository.service.internal.identity.UserIdentity;

import javax.servlet.http.HttpServletRequest;

/**
 * A request signed by an OAuth consumer, seen as made by the user its access token stands for.
 */
public class DelegatedOAuthRequest extends DelegatedHttpRequest {

    /**
     * The authentication scheme such requests report.
     */
    public static final String OAUTH_AUTH = "OAuth"; //$NON-NLS-1$

    /**
     * @param request the signed request
     * @param identity the user identity of the access token
     */
    public DelegatedOAuthRequest(HttpServletRequest request, UserIdentity identity) {
        // The wrapped request keeps its data; the identity given here is the one the request is
        // seen as made by.
        super(request, identity);
    }

    @Override
    public String getAuthType() {
        // Always "OAuth", whatever scheme the wrapped request reported, so callers can tell
        // token-signed requests apart.
        return OAUTH_AUTH;
    }
}

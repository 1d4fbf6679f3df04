package com.ibm.team.jfs.app.oauth;

import com.ibm.team.jfs.app.http.JfsHttpException;

/**
 * Thrown when a provider rejects an access token as invalid, expired or revoked, so that a new
 * token must be obtained.
 */
public class OAuthInvalidOrExpiredTokenException extends JfsHttpException {

    private static final long serialVersionUID = 1L;

    private final String problem;

    /**
     * Creates the exception.
     * 
     * @param problem the OAuth problem reported by the provider
     */
    public OAuthInvalidOrExpiredTokenException(String problem) {
        // The problem is kept apart from the message so callers can test it without parsing text.
        super("The OAuth access token was rejected: " + problem); //$NON-NLS-1$
        this.problem = problem;
    }

    /**
     * @return the OAuth problem reported by the provider, e.g. "token_expired"
     */
    public String getProblem() {
        return problem;
    }
}

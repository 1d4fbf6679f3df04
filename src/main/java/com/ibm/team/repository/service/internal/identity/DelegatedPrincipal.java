package com.ibm.team.repository.service.internal.identity;

import java.security.Principal;

/**
 * The principal of a request made on behalf of a user; it is identified by the user id alone.
 */
public class DelegatedPrincipal implements Principal {

    private final String name;

    /**
     * @param name the user id
     */
    public DelegatedPrincipal(String name) {
        // Rejecting null lets equals, hashCode and toString use name without checks.
        if (name == null) {
            throw new IllegalArgumentException("The name must not be null"); //$NON-NLS-1$
        }
        this.name = name;
    }

    /**
     * @return the user id
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // Equality depends only on the user id. A principal of another type is never equal, even
        // with the same name.
        return other instanceof DelegatedPrincipal && name.equals(((DelegatedPrincipal) other).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

package com.ibm.team.repository.service.internal.license;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * A bundle that must be installed for a license policy to take effect.
 */
public class RequiredBundle {

    private final String symbolicName;
    private final VersionRange versionRange;

    /**
     * @param symbolicName the symbolic name of the bundle
     * @param versionRange the accepted versions of the bundle
     */
    public RequiredBundle(String symbolicName, VersionRange versionRange) {
        // Neither argument is checked, so the getters may return null if a null was given.
        this.symbolicName = symbolicName;
        this.versionRange = versionRange;
    }

    /**
     * @return the symbolic name of the bundle
     */
    public String getSymbolicName() {
        return symbolicName;
    }

    /**
     * @return the accepted versions of the bundle
     */
    public VersionRange getVersionRange() {
        return versionRange;
    }
}

package com.ibm.team.repository.service.internal.license;

import java.util.Collection;

/**
 * The introspect service that can query the current state of floating license
 * usage within the {@link FloatingLicenseService floating licenses service}.
 */
public interface IFloatingLicenseServiceIntrospectService {

    /**
     * Gets the current floating license checkouts.
     * 
     * @param policyUUID
     *            restrict checkouts to a specific policy UUID
     * 
     * @return the current checkouts
     */
    public abstract Collection<FloatingLicenseService.LicenseUser> getLicenseCheckouts(String policyUUID);
}

/*
 * Contract for a check run at a requested level, from 1 to 10, that returns an Eclipse IStatus.
 */
package com.ibm.team.repository.service.verifiers;

import org.eclipse.core.runtime.IStatus;

public interface IRepositoryVerifier
{
    public static final int MINIMUM_VERIFICATION = 1;
    public static final int MAXIMUM_VERIFICATION = 10;

    IStatus verify(int level);
}

package com.ibm.team.repository.service;

import com.ibm.team.repository.common.LicenseNotGrantedException;

/**
 * Gates operations on license state; assertLicense is the throwing form of isOperationAllowed.
 */
public interface ILicenseChecker {

	/**
	 * Returns true if the operation is currently allowed, otherwise
	 *  returns false.
	 * <p>
	 * As factors might change, it is undefined if repeated calls of this method
	 * with the same parameters get the same result.
	 * </p> 
	 * @param operation an operation code name
	 * @return true if the operation not limited by license, otherwise false
	 */
	public abstract boolean isOperationAllowed(String operation);
	
	/**
	 * This method attempts to assert a license.
	 * 
	 * @param operation the operation to perform
	 * @throws LicenseNotGrantedException if the operation isn't allowed
	 */
	public abstract void assertLicense(String operation) throws LicenseNotGrantedException;

}

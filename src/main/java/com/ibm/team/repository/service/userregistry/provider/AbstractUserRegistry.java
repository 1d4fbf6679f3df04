/*
 * Builds external-user records for registry implementations and marks each with a validity status.
 * Both createExternalUser overloads copy their non-null inputs into a new ExternalUser and then
 * call getUserStatus, which checks only the properties named in the caller's list and returns
 * either the first failure's localized message or an OK status. Subclasses also get helpers for
 * comparing passwords and generating random passwords. Credential validation throws unless a
 * subclass overrides it, and the search limit defaults to -1, meaning no maximum.
 */
package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserRegistryException;
import com.ibm.team.repository.common.model.ExternalUser;
import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;

import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

public abstract class AbstractUserRegistry implements IUserRegistry {

    protected static final int PASSWORD_STRENGTH = 8;

    /**
     * A null argument leaves the matching list empty, so if that property is in the test list the
     * user is marked invalid with the "missing" message.
     */
    public IExternalUser createExternalUser(String userId, String name, String emailAddress, List<String> propertiesToTestValidity) {
        ExternalUser user = RepositoryFactory.eINSTANCE.createExternalUser();
        if (userId != null) {
            user.getUserIds().add(userId);
        }
        if (name != null) {
            user.getFullNames().add(name);
        }
        if (emailAddress != null) {
            user.getEmailAddresses().add(emailAddress);
        }
        ExternalUserStatus status = getUserStatus(user, propertiesToTestValidity);
        user.setStatus(status);
        return user;
    }

    /**
     * Whole lists are added as given, including any null or blank entries inside them; validation
     * only needs one usable entry per tested property.
     */
    public IExternalUser createExternalUser(List<String> userIds, List<String> names, List<String> emailAddresses, List<String> propertiesToTestValidity) {
        ExternalUser user = RepositoryFactory.eINSTANCE.createExternalUser();
        if (userIds != null) {
            user.getUserIds().addAll(userIds);
        }
        if (names != null) {
            user.getFullNames().addAll(names);
        }
        if (emailAddresses != null) {
            user.getEmailAddresses().addAll(emailAddresses);
        }
        ExternalUserStatus status = getUserStatus(user, propertiesToTestValidity);
        user.setStatus(status);
        return user;
    }

    /**
     * The checks always run in the order user id, name, email, whatever the order of the list, and
     * the first failure is returned. For example, a user missing both name and email reports only
     * the name error. The list itself must not be null, because contains is called on it directly.
     */
    private ExternalUserStatus getUserStatus(ExternalUser user, List<String> propertiesToTest) {
        String message = null;
        if (propertiesToTest.contains(IContributor.USERID_PROPERTY)) {
            message = validateUserId(user.getUserIds());
            if (message != null) {
                return createErrorStatus(message);
            }
        }
        if (propertiesToTest.contains(IContributor.NAME_PROPERTY)) {
            message = validateName(user.getFullNames());
            if (message != null) {
                return createErrorStatus(message);
            }
        }
        if (propertiesToTest.contains(IContributor.EMAIL_ADDRESS_PROPERTY)) {
            message = validateEmailAddress(user.getEmailAddresses());
            if (message != null) {
                return createErrorStatus(message);
            }
        }
        return createOKStatus();
    }

    private String validateUserId(List<String> userIds) {
        boolean isValidUserId;
        // The count check runs before the blank check, so ["a", "b"] gets the more-than-one error
        // even though both ids are usable.
        if (userIds != null && userIds.size() > 1) return Messages.getServerString("_NoId.AbstractUserRegistry.ErrorMoreThanOneId"); //$NON-NLS-1$
        isValidUserId = isListOfStringsValid(userIds);
        if (!isValidUserId) {
            return Messages.getServerString("_NoId.AbstractUserRegistry.ErrorMissingId"); //$NON-NLS-1$
        }
        return null;
    }

    private String validateName(List<String> fullNames) {
        boolean isValidName;
        isValidName = isListOfStringsValid(fullNames);
        if (!isValidName) {
            return Messages.getServerString("_NoId.AbstractUserRegistry.ErrorMissingName"); //$NON-NLS-1$
        }
        return null;
    }

    private String validateEmailAddress(List<String> emailAddresses) {
        boolean isValidEmailAddress;
        isValidEmailAddress = isListOfStringsValid(emailAddresses);
        if (!isValidEmailAddress) {
            return Messages.getServerString("_NoId.AbstractUserRegistry.ErrorMissingEmail"); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Valid when at least one element is non-null and non-blank after trimming. For example,
     * [null, "  ", "Ann"] passes, while [" "] and an empty list fail.
     */
    private boolean isListOfStringsValid(List<String> values) {
        if (values == null || values.size() == 0) return false;
        boolean validName = false;
        for (String fullName : values) {
            if (fullName != null && fullName.trim().length() != 0) validName = true;
        }
        return validName;
    }

    private ExternalUserStatus createErrorStatus(String message) {
        ExternalUserStatus status = RepositoryFactory.eINSTANCE.createExternalUserStatus();
        status.setValid(false);
        status.setMessage(message);
        return status;
    }

    private ExternalUserStatus createOKStatus() {
        ExternalUserStatus status = RepositoryFactory.eINSTANCE.createExternalUserStatus();
        status.setValid(true);
        return status;
    }

    /**
     * Compares two strings.
     * The strings are considered equal if they are both null or if their contents are identical
     *
     * @param currentPassword the string from the userRegistry
     * @param oldPassword the string to compare against the userRegistry string
     * @return true if the two strings are equal false otherwise
     */
    protected boolean matches(String currentPassword, String oldPassword) {
        // The reference check covers the case where both are null; if only one is null the result
        // is false.
        if (currentPassword == oldPassword || (currentPassword != null && currentPassword.equals(oldPassword))) {
            return true;
        }
        return false;
    }

    public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
        return -1;
    }

    /**
     * Generate a random alpha-numeric password with at least one uppercase alpha character
     * and at least one number; the remaining characters are lowercase alpha characters
     *
     * @param numberOfChars is the password length
     * @return a random password
     */
    protected String generatePassword(int numberOfChars) {
        // numberOfChars must be at least 3, since a smaller value gives nextInt a bound of zero or
        // less, which throws IllegalArgumentException.
        int maxNumberOfUpperCaseChars = numberOfChars - 2;
        char c1;

        Random rand = new SecureRandom();
        // Picks 1 to n-2 uppercase characters, which always leaves room for at least one digit and
        // one lowercase character.
        int numberOfUpperCaseChars = rand.nextInt(maxNumberOfUpperCaseChars) + 1;
        // Picks 1 to n-1-upper digits, so lowercase = n - digits - upper is at least 1. For n=8
        // and upper=3, digits fall in 1..4; with digits=2, lowercase=3.
        int numberOfDigits = rand.nextInt((numberOfChars - 1) - numberOfUpperCaseChars) + 1;
        int numberOfLowerCaseChars = numberOfChars - numberOfDigits - numberOfUpperCaseChars;
        // The character groups are written in blocks and never shuffled, so the result always has
        // the form uppercase, then digits, then lowercase, for example "QWE47abc".
        char[] password = new char[numberOfChars];
        int count = 0;
        for (int i = 0; i < numberOfUpperCaseChars; i++) {
            c1 = (char) ((rand.nextInt(26)) + 65); /* A-Z = 65-90 */
            password[count++] = c1;
        }

        for (int i = 0; i < numberOfDigits; i++) {
            c1 = (char) ((rand.nextInt(10)) + 48); /* 0-9 = 48-57 */
            password[count++] = c1;
        }

        for (int i = 0; i < numberOfLowerCaseChars; i++) {
            c1 = (char) ((rand.nextInt(26)) + 97); /* a-z = 97-122 */
            password[count++] = c1;
        }

        return String.valueOf(password);
    }

    /**
     * Always throws, so any subclass that supports credential checks must override this.
     */
    public boolean validateUserCredentials(String userId, String password) throws UnknownUserRegistryException {
        throw new UnsupportedOperationException();
    }
}

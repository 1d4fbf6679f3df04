/*
 * Checks the user registry type property of a repository configuration and returns a map from
 * property key to error status, which is empty when the value is accepted. A value is accepted
 * when it matches a fixed list regardless of case, but LDAP is rejected unless the license checker
 * allows LDAP support.
 */
package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class ExternalUserRegistryConfigPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {
    
    private static final String USER_REGISTRY_TYPE = "user.registry.type"; //$NON-NLS-1$
    private static final String LDAP_REGISTRY_TYPE = "LDAP"; //$NON-NLS-1$
    
    private static final String TOMCAT_REGISTRY_TYPE = "TOMCAT"; //$NON-NLS-1$
    private static final String UNSUPPORTED_REGISTRY_TYPE = "UNSUPPORTED"; //$NON-NLS-1$
    
    
    private static final String SUPPORTS_LDAP = "com.ibm.team.repository.support.ldap"; //$NON-NLS-1$
    
    // Accepted user registry types, in lower case
    private static final List<String> USER_REGISTRY_TYPES;
    static {
        // Entries must stay lower case, because the input is lowered before the contains check;
        // the capacity matches the six entries.
        USER_REGISTRY_TYPES = new ArrayList<String>(6);
        USER_REGISTRY_TYPES.add("test"); //$NON-NLS-1$
        USER_REGISTRY_TYPES.add("ldap"); //$NON-NLS-1$
        USER_REGISTRY_TYPES.add("jetty"); //$NON-NLS-1$
        USER_REGISTRY_TYPES.add("tomcat"); //$NON-NLS-1$
        USER_REGISTRY_TYPES.add("unsupported"); //$NON-NLS-1$
        USER_REGISTRY_TYPES.add("detect"); //$NON-NLS-1$
        
    }
    
    /**
     * {@inheritDoc}
     */
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        Map<String, IStatus> statuses = new HashMap<String, IStatus>(2);

        // A value that is not a String throws ClassCastException here.
        String userRegistryType = (String) properties.get(USER_REGISTRY_TYPE);
        
        // A null, empty or blank value gets a single error and skips the type check.
        if(userRegistryType == null || userRegistryType.trim().length() == 0){
            String message = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.UserRegistryTypeMustNotBeNull");
            IStatus status = createError(message);
            statuses.put(USER_REGISTRY_TYPE, status);
            return statuses;
        }

        // A value of "Tomcat" becomes "tomcat" and passes, but " ldap " keeps its spaces, because
        // trim only guards the blank check, so it fails.
        boolean validUserRegistry = isValidUserRegistryType(userRegistryType);
        if (!validUserRegistry) {
            String message = null;
            // The error text names only the registry types that the current license permits, so
            // LDAP appears only when it is supported.
            if(supportsLDAP()){
                String pattern = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryType"); //$NON-NLS-1$
                message = NLS.bind(pattern, LDAP_REGISTRY_TYPE, new Object[] { TOMCAT_REGISTRY_TYPE, UNSUPPORTED_REGISTRY_TYPE });
            }else{
                String pattern = Messages.getClientString("ExternalUserRegistryConfigPropertyValidator.InvalidUserRegistryTypeNoLDAP"); //$NON-NLS-1$
                message = NLS.bind(pattern, TOMCAT_REGISTRY_TYPE, new Object[] { UNSUPPORTED_REGISTRY_TYPE });
            }
            IStatus status = createError(message);
            statuses.put(USER_REGISTRY_TYPE, status);
        }
        
        // The map is empty when the type is valid.
        return statuses;
    }
    
    private boolean isValidUserRegistryType(String userRegistryType) {
        String userRegistryTypeInLowerCase = userRegistryType.toLowerCase();
        boolean validUserRegistry = USER_REGISTRY_TYPES.contains(userRegistryTypeInLowerCase);
        if(!supportsLDAP()){
            //hide LDAP config for build without license for ldap support
            if(validUserRegistry){
                // A listed type is still rejected when it is ldap and the license lacks LDAP
                // support, so a server without that support cannot select it.
                return !userRegistryTypeInLowerCase.equals(LDAP_REGISTRY_TYPE.toLowerCase());
            }
        }
        return validUserRegistry;
    }
    
    /**
     * The license is queried on every call, so validateProperties may ask twice for one invalid
     * value.
     */
    private boolean supportsLDAP(){
        return getLicenseChecker().isOperationAllowed(SUPPORTS_LDAP);
    }
}

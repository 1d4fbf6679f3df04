/*
 * Serves server service configuration over REST in three ways: reading one service's overridden
 * properties as DTOs, applying a batch of property changes, and validating proposed changes. Reads
 * look up the ServiceConfiguration through OsgiServicesManager. They copy each override's
 * descriptor into a DTO and mask values the caller may not see, based on the property's access
 * policy and whether the caller holds JazzAdmins permission. Updates and validation both go
 * through processConfigUpdates, which parses a JSON array of updates, groups them by service
 * configuration and passes each group to a callback. The update callback stages changes into one
 * ServiceConfigurationUpdate that is applied afterwards; the validation callback collects the
 * non-OK statuses.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfigurationUpdate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.AccessPolicy;
import com.ibm.team.repository.service.internal.dto.ConfigurationPropertyDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.PropertyType;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;
import com.ibm.team.repository.service.internal.dto.UpdatePolicy;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class ServerConfigurationRestService extends AbstractService implements IServerConfigurationRestService {

    /**
     * Mask written in place of any non-blank default or override value the caller is not allowed
     * to see.
     */
    private static final String SENSITIVE_VALUE = "***********"; //$NON-NLS-1$

    /**
     * Key of the JSON request parameter; also used only in error messages. The other three keys
     * are the fields each update object in that array must carry.
     */
    private static final String ELEMENT_UPDATES = "updates"; //$NON-NLS-1$
    private static final String ELEMENT_NAME = "name"; //$NON-NLS-1$
    private static final String ELEMENT_VALUE = "value"; //$NON-NLS-1$
    private static final String ELEMENT_SERVICE_IMPLEMENTATION = "serviceImplementationName"; //$NON-NLS-1$

    /**
     * Maps the descriptor's access policy onto the DTO literal of the same meaning; any constant
     * not listed here fails with IllegalArgumentException rather than producing a DTO without a
     * policy.
     */
    private AccessPolicy convertAccessPolicy(IConfigurationPropertyElementDescriptor propDesc) {
        AccessPolicy policy;
        IConfigurationPropertyElementDescriptor.AccessPolicy accessPolicy = propDesc.getAccessPolicy();
        switch (accessPolicy) {
        case OPEN:
            policy = AccessPolicy.OPEN_LITERAL;
            break;
        case RESTRICTED:
            policy = AccessPolicy.RESTRICTED_LITERAL;
            break;
        case SENSITIVE:
            policy = AccessPolicy.SENSITIVE_LITERAL;
            break;
        default:
            throw new IllegalArgumentException(NLS.bind("The access policy \"{0}\" is unknown", accessPolicy)); //$NON-NLS-1$
        }
        return policy;
    }

    /**
     * Maps the descriptor's restart requirement onto the DTO literal; unknown constants throw, the
     * same as in convertAccessPolicy.
     */
    private UpdatePolicy convertUpdatePolicy(IConfigurationPropertyElementDescriptor propDesc) {
        UpdatePolicy policy;
        IConfigurationPropertyElementDescriptor.UpdatePolicy updatePolicy = propDesc.getUpdatePolicy();
        switch (updatePolicy) {
        case NO_RESTART_REQUIRED:
            policy = UpdatePolicy.NO_RESTART_LITERAL;
            break;
        case SERVICE_RESTART_REQUIRED:
            policy = UpdatePolicy.SERVICE_RESTART_LITERAL;
            break;
        case FRAMEWORK_RESTART_REQUIRED:
            policy = UpdatePolicy.FRAMEWORK_RESTART_LITERAL;
            break;
        default:
            throw new IllegalArgumentException(NLS.bind("The update policy \"{0}\" is unknown", updatePolicy)); //$NON-NLS-1$
        }
        return policy;
    }

    /**
     * Returns null instead of throwing when the registry lookup fails, logging only at debug
     * level. Callers treat null differently: reads fall back to non-admin visibility, while
     * updates are rejected.
     */
    private IPermissionService getPermissionService() {
        try {
            return OsgiServicesManager.INSTANCE.getServiceByClass(IPermissionService.class);
        } catch (TeamServiceRegistryException e) {
            getLog().debug("Failed to get the permission service", e); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Never returns null: an implementation class name with no registered configuration becomes a
     * TeamRepositoryException whose message includes that name.
     */
    private ServiceConfiguration getConfiguration(String implemenationClass) throws TeamRepositoryException {
        ServiceConfiguration config = OsgiServicesManager.INSTANCE.getServiceConfigurationForImplementation(implemenationClass);
        if (config == null) {
            throw new TeamRepositoryException(NLS.bind(Messages.getClientString("ServerConfigurationRestService.ConfigurationNotFound"), implemenationClass)); //$NON-NLS-1$
        }
        return config;
    }

    /**
     * Anyone may read a configuration; the admin check only decides how much of each value is
     * revealed, so a denied or missing permission service just leaves isAdmin false.
     */
    @Override
    public ServiceConfigurationDTO getServiceConfiguration(ParamsGetServiceConfiguration params) throws TeamRepositoryException {
        boolean isAdmin = false;
        IPermissionService permissionService = getPermissionService();
        if (permissionService != null) {
            try {
                // Only a normal return from assertPermission sets isAdmin;
                // PermissionDeniedException is swallowed so that a non-admin still gets a
                // response, with restricted values masked.
                permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
                isAdmin = true;
            } catch (PermissionDeniedException e) {
            }
        }

        ServiceConfiguration config = getConfiguration(params.implementationClassName);
        return getServiceConfiguration(config, isAdmin);
    }

    /**
     * Builds one property DTO per entry in the configuration's override map, so properties that
     * have no entry there do not appear in the result.
     */
    private ServiceConfigurationDTO getServiceConfiguration(ServiceConfiguration config, boolean isAdmin) {
        ServiceConfigurationDTO configDto = DtoFactory.eINSTANCE.createServiceConfigurationDTO();
        configDto.setImplementationClassName(config.getServiceImplementationClassName());

        Map<IConfigurationPropertyElementDescriptor, String> values = config.getOverrides();
        for (Map.Entry<IConfigurationPropertyElementDescriptor, String> entry : values.entrySet()) {
            IConfigurationPropertyElementDescriptor propDesc = entry.getKey();
            ConfigurationPropertyDTO propertyDto = DtoFactory.eINSTANCE.createConfigurationPropertyDTO();
            propertyDto.setDescription(propDesc.getDescriptionAttribute());
            propertyDto.setDisplayName(propDesc.getDisplayableNameAttribute());
            propertyDto.setName(propDesc.getNameAttribute());
            propertyDto.setAccessPolicy(convertAccessPolicy(propDesc));
            propertyDto.setUpdatePolicy(convertUpdatePolicy(propDesc));
            propertyDto.setPropertyType(convertPropertyType(propDesc));

            String defaultValue = propDesc.getDefaultAttribute();
            String overrideValue = entry.getValue();

            // The value visible to the caller is decided per property: OPEN always shows,
            // RESTRICTED shows only to admins, SENSITIVE never shows.
            if (allowedToSeeValues(propDesc, isAdmin)) {
                if (defaultValue != null) {
                    propertyDto.setDefaultValue(defaultValue);
                }
                if (overrideValue != null) {
                    propertyDto.setOverrideValue(overrideValue);
                }
            } else {
                // Null or blank values stay unset instead of being masked, so the client can still
                // tell whether a hidden value exists. For example, a non-admin reading a
                // RESTRICTED property with default "  " and override "abc" gets no default and the
                // override "***********".
                if (defaultValue != null && defaultValue.trim().length() > 0) {
                    propertyDto.setDefaultValue(SENSITIVE_VALUE);
                }

                if (overrideValue != null && overrideValue.trim().length() > 0) {
                    propertyDto.setOverrideValue(SENSITIVE_VALUE);
                }
            }

            configDto.getProperties().add(propertyDto);
        }
        return configDto;
    }

    /**
     * Expects a JSON array such as
     * [{"serviceImplementationName":"a.B","name":"x","value":"1"},{"serviceImplementationName":"a.B","name":"y","value":"2"}].
     * That input gives one group {x=1, y=2} for a.B, and the processor is called once for it.
     * Every entry is parsed and checked before any processor call, so one bad entry throws before
     * anything is processed.
     */
    private void processConfigUpdates(String updatesString, IConfigurationUpdateProcessor processor) throws TeamServiceRegistryException, TeamRepositoryException {
        //Throw an illegal argument exception if the updates are null
        if (updatesString == null) {
            throw new IllegalArgumentException(NLS.bind("''{0}'' must be non-null and non-empty", ELEMENT_UPDATES)); //$NON-NLS-1$
        }

        JSONArray updates;
        try {
            // A malformed JSON body is reported as IllegalArgumentException, with the IOException
            // kept as the cause.
            updates = JSONArray.parse(new StringReader(updatesString));
        } catch (IOException e) {
            throw new IllegalArgumentException(NLS.bind("Error processing ''{0}''", ELEMENT_UPDATES), e); //$NON-NLS-1$
        }

        //Throw an illegal argument exception if there are no updates to apply
        if (updates.isEmpty()) {
            // An empty array is rejected with the same message as a null string.
            throw new IllegalArgumentException(NLS.bind("''{0}'' must be non-null and non-empty", ELEMENT_UPDATES)); //$NON-NLS-1$
        }

        //Build up the updates we want to process
        Map<ServiceConfiguration, Map<String, String>> updatesByService = new HashMap<ServiceConfiguration, Map<String, String>>();
        for (JSONObject jsonUpdate : updates) {
            // The casts assume string fields; a number or boolean value here fails with
            // ClassCastException instead of the missing-field message.
            String implementationName = (String) jsonUpdate.get(ELEMENT_SERVICE_IMPLEMENTATION);
            if (implementationName == null) {
                throw new IllegalArgumentException(NLS.bind("Error processing update: ''{0}'' must be defined", ELEMENT_SERVICE_IMPLEMENTATION)); //$NON-NLS-1$
            }
            String name = (String) jsonUpdate.get(ELEMENT_NAME);
            if (name == null) {
                throw new IllegalArgumentException(NLS.bind("Error processing update: ''{0}'' must be defined", ELEMENT_NAME)); //$NON-NLS-1$
            }
            String value = (String) jsonUpdate.get(ELEMENT_VALUE);
            if (value == null) {
                throw new IllegalArgumentException(NLS.bind("Error processing update: ''{0}'' must be defined", ELEMENT_VALUE)); //$NON-NLS-1$
            }

            Map<String, ServiceConfiguration> implementationToConfig = new HashMap<String, ServiceConfiguration>();
            ServiceConfiguration config = implementationToConfig.get(implementationName);
            if (config == null) {
                config = getConfiguration(implementationName);
                implementationToConfig.put(implementationName, config);
            }

            // Updates are grouped under the ServiceConfiguration object that getConfiguration
            // returns, so each service's changes reach the processor together.
            Map<String, String> configUpdates = updatesByService.get(config);
            if (configUpdates == null) {
                configUpdates = new HashMap<String, String>();
                updatesByService.put(config, configUpdates);
            }
            // A repeated name for the same service keeps only the last value, because the map put
            // replaces the earlier entry.
            configUpdates.put(name, value);
        }

        //Now process the updates
        for (Map.Entry<ServiceConfiguration, Map<String, String>> entry : updatesByService.entrySet()) {
            // The order of groups follows HashMap iteration and is not the order of the request.
            ServiceConfiguration config = entry.getKey();
            Map<String, String> configUpdates = entry.getValue();
            processor.processUpdate(config, configUpdates);
        }
    }

    /**
     * Applying changes requires JazzAdmins permission; without a permission service, the request
     * is refused outright.
     */
    @Override
    public void postConfigurationUpdates(ParamsConfigurationUpdates params) throws TeamRepositoryException {
        IPermissionService permissionService = getPermissionService();
        if (permissionService != null) {
            permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
            try {
                // All groups are staged into this single update object, which the callback
                // captures and applies only after every entry has been processed.
                final ServiceConfigurationUpdate configUpdate = OsgiServicesManager.INSTANCE.createConfigurationUpdate(true);

                processConfigUpdates(params.updates, new IConfigurationUpdateProcessor() {
                    @Override
                    public void processUpdate(ServiceConfiguration config, Map<String, String> updates) {
                        for (Map.Entry<String, String> update : updates.entrySet()) {
                            config.addUpdate(configUpdate, update.getKey(), update.getValue());
                        }
                    }
                });

                // Apply runs only after processConfigUpdates returns normally, so an invalid entry
                // anywhere in the request stops every change in it from being applied.
                configUpdate.apply();
            } catch (TeamServiceRegistryException e) {
                throw new TeamRepositoryException(Messages.getClientString("ServerConfigurationRestService.FailedToApplyConfigUpdates"), e); //$NON-NLS-1$
            }
        } else {
            // A missing permission service is reported as permission denied, unlike reads, which
            // degrade to non-admin visibility.
            throw new TeamRepositoryException(Messages.getClientString("ServerConfigurationRestService.PermissionDenied")); //$NON-NLS-1$
        }
    }

    /**
     * The final return covers any policy constant not listed in the switch, which hides its values
     * by default.
     */
    private boolean allowedToSeeValues(IConfigurationPropertyElementDescriptor propDesc, boolean isAdmin) {
        switch (propDesc.getAccessPolicy()) {
        case OPEN:
            return true;
        case RESTRICTED:
            return isAdmin;
        case SENSITIVE:
            return false;
        }
        return false;
    }

    /**
     * Collapses IStatus severities into three DTO codes: INFO is reported as WARNING, and CANCEL
     * is reported as ERROR.
     */
    private StatusCode getStatusCode(IStatus status) {
        switch (status.getSeverity()) {
        case IStatus.OK:
            return StatusCode.OK_LITERAL;
        case IStatus.INFO:
            return StatusCode.WARNING_LITERAL;
        case IStatus.WARNING:
            return StatusCode.WARNING_LITERAL;
        case IStatus.ERROR:
            return StatusCode.ERROR_LITERAL;
        case IStatus.CANCEL:
            return StatusCode.ERROR_LITERAL;
        default:
            throw new IllegalStateException(NLS.bind("An unkown IStatus code, {0}, was found.", status.getCode())); //$NON-NLS-1$
        }
    }

    /**
     * Matches the descriptor's type attribute as exact uppercase text; any other text, including
     * null or lowercase, throws IllegalArgumentException.
     */
    private PropertyType convertPropertyType(IConfigurationPropertyElementDescriptor propDesc) {
        PropertyType type;
        String typeAttribute = propDesc.getTypeAttribute();
        if ("STRING".equals(typeAttribute)) { //$NON-NLS-1$
            type = PropertyType.STRING_LITERAL;
        } else if ("BOOLEAN".equals(typeAttribute)) { //$NON-NLS-1$
            type = PropertyType.BOOLEAN_LITERAL;
        } else if ("INTEGER".equals(typeAttribute)) { //$NON-NLS-1$
            type = PropertyType.INTEGER_LITERAL;
        } else if ("LONG".equals(typeAttribute)) { //$NON-NLS-1$
            type = PropertyType.LONG_LITERAL;
        } else {
            throw new IllegalArgumentException(NLS.bind("The property type \"{0}\" is unknown", typeAttribute)); //$NON-NLS-1$
        }
        return type;
    }

    /**
     * Parses and groups the updates the same way as postConfigurationUpdates but only validates
     * them, with no permission check and nothing staged or applied.
     */
    @Override
    public PropertyStatusDTO[] postConfigurationValidation(final ParamsConfigurationValidation params) throws TeamRepositoryException {
        try {
            final List<PropertyStatusDTO> result = new ArrayList<PropertyStatusDTO>();

            processConfigUpdates(params.updates, new IConfigurationUpdateProcessor() {

                @Override
                public void processUpdate(ServiceConfiguration config, Map<String, String> updates) throws TeamServiceRegistryException {
                    // The fast flag is passed straight through to the configuration's validation;
                    // the result maps each property name to its status.
                    Map<String, IStatus> validateProperties = config.validateProperties(updates, params.fast);
                    for (Map.Entry<String, IStatus> entry : validateProperties.entrySet()) {
                        IStatus status = entry.getValue();
                        // Only failing properties are reported, so a fully valid request returns
                        // an empty array.
                        if (!status.isOK()) {
                            PropertyStatusDTO propDto = DtoFactory.eINSTANCE.createPropertyStatusDTO();
                            propDto.setName(entry.getKey());
                            propDto.setImplementationClassName(config.getServiceImplementationClassName());
                            propDto.setCode(getStatusCode(status));
                            propDto.setId(status.getCode());
                            propDto.setMessage(status.getMessage());
                            result.add(propDto);
                        }
                    }
                }
            });

            // Registry failures raised during validation are wrapped in a TeamRepositoryException;
            // invalid input still surfaces as IllegalArgumentException from processConfigUpdates.
            return result.toArray(new PropertyStatusDTO[result.size()]);
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(Messages.getClientString("ServerConfigurationRestService.FailedToValidateConfig"), e); //$NON-NLS-1$
        }
    }
}

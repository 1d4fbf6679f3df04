package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.IConfigurationPropertyValidator;
import com.ibm.team.repository.service.InvalidConfigurationPropertyException;
import com.ibm.team.repository.service.internal.Adoptions;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class hold the configuration data for a service.  It is generally associated
 * with a ServiceConfigurationUpdate object.
 */
@SuppressWarnings("deprecation")
public class ServiceConfiguration {

	private static final String NLS_PROPERTY_KEY_CHANGED = "ServiceConfiguration.PropertyKeyChanged";
    private static final String NLS_INVALID_PROPERTY_TYPE_AND_VALID = "ServiceConfiguration.InvalidPropertyTypeAndValid";
    private static final String NLS_PROPERTY_KEY_IS_NOT_REGISTERED_FOR_SERVICE = "ServiceConfiguration.PropertyKeyIsNotRegisteredForService";
    private static final String NLS_PROPERTY_VALUE_IS_NOT_VALID = "ServiceConfiguration.PropertyValueIsNotValid";
    private static final String NLS_SERVICE_IMPLEMENTATION_HAS_INVALID_PROPERTIES = "ServiceConfiguration.ServiceImplementationHasInvalidProperties";
    private static final String NLS_SERVICE_IS_MISSING_THE_REQUIRED_PROPERTY = "ServiceConfiguration.ServiceIsMissingTheRequiredProperty";

    /**
     * Cached override values, keyed by property descriptor.
     */
    private Map<IConfigurationPropertyElementDescriptor, String> overrides;

    /**
     * Null when the service declares no prerequisites; every method reading it must first check
     * for null or be reached only after such a check.
     */
    private final IConfigurationPropertiesElementDescriptor configurationProperties;
    private final IAbstractServiceElementDescriptor descriptor;
    private final ConfigurationManager manager;
    private static Log LOGGER = LogFactory.getLog(ServiceConfiguration.class);

    /**
     * Sensitive values are stored wrapped as "[" + encrypted text + "]" so encoded and plain
     * values can be told apart.
     */
    private static final String OPEN_ENCODING = "[";
    private static final String CLOSE_ENCODING = "]";
    private static final String ENCRYPTION_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();

    /**
     * Constructs the mapping object.
     * @param descriptor the service implementation mapping.
     * @param manager the configuration manager responsible for this mapping.
     */
    public ServiceConfiguration(IAbstractServiceElementDescriptor descriptor, ConfigurationManager manager) {
        super();
        if (descriptor == null) {
            throw new IllegalArgumentException("descriptor must not be null");
        }
        this.descriptor = descriptor;
        IPrerequisitesElementDescriptor prerequisitesElementDescriptor = descriptor.getPrerequisitesElementDescriptor();
        configurationProperties = prerequisitesElementDescriptor != null ?
            prerequisitesElementDescriptor.getConfigurationPropertiesElementDescriptor() :
            null;
        this.manager = manager;
    }

    /**
     * Adds a property configuration update to the list of updates.
     * @param update the collection of updates for all services.
     * @param key the simple property key to be updated.
     * @param value the new property value.
     */
    public void addUpdate(ServiceConfigurationUpdate update, String key, String value) {
        if (update == null) {
            throw new IllegalArgumentException("update must not be null");
        }
        if (key == null) {
            throw new IllegalArgumentException("key must not be null");
        }
        // find the configuration descriptor so we can get access and update policies
        IConfigurationPropertyElementDescriptor desc = findDescriptor(key);
        if (desc != null) {
            update.addUpdate(
                descriptor,
                getQualifiedKey(key),
                desc.getAccessPolicy(),
                desc.getUpdatePolicy(),
                value);
        } else {
            String pattern = Messages.getServerString(NLS_PROPERTY_KEY_IS_NOT_REGISTERED_FOR_SERVICE);
            String message = NLS.bind(pattern, key, new Object[] { descriptor.getImplementationClassAttribute() });
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Estimates the initial size of a hashed collection that is to hold the given
     * number of elements at a load factor of 0.75.
     * 
     * @param initialCapacity the number of elements.
     * @return the estimated size, or <code>0</code> if the number is not positive.
     * @see HashMap
     * @see #getOverrides()
     */
    private int estimateHashedCollectionSize(int initialCapacity) {
        if (initialCapacity <= 0) {
            return 0;
        }
        
        int hashedSize = (initialCapacity  * 4) / 3 + 1;
        
        return hashedSize;
    }

    /**
     * Fetches the override value of a property, also looking under its old keys,
     * and decodes it if the property is sensitive.
     * 
     * @param descriptor the descriptor to check for the policy.
     * @param propertyName the name of the property to fetch.
     * @return either the decoded value or the raw value.  <code>null</code> if 
     *     the property value doesn't exist.
     */
    private String fetchPropertyOverride(IConfigurationPropertyElementDescriptor descriptor, String propertyName) {
        String value = null;
        String key = getQualifiedKey(propertyName);

        Set<String> oldKeys = OldPropertyKeys.get(key);
        if (oldKeys != null) {
            for (String oldKey : oldKeys) {
                // Skips an old key equal to the current one so the current key is read once,
                // below, without a renamed-key warning.
                if (value == null && !key.equals(oldKey)) {
                    value = manager.getOverrideString(oldKey);
                    if (value != null) {
                        String message = NLS.bind(Messages.getServerString(NLS_PROPERTY_KEY_CHANGED), oldKey, new Object[] { key });
                        Adoptions.LOGGER.warn(message);
                    }
                }
            }
        }
        
        if (value == null) {
            value = manager.getOverrideString(key);
        }
        
        // Only sensitive properties are decoded; other values are returned exactly as stored.
        if (descriptor.getAccessPolicy() == IConfigurationPropertyElementDescriptor.AccessPolicy.SENSITIVE) {
            if (value != null) {
                value = decodeValue(propertyName, value);
            }
        }
        return value;
    }

    /**
     * Finds the descriptor identified by the property key.
     *
     * @param propertyKey the simple property key.
     * @return the property descriptor or <code>null</code>.
     */
    private IConfigurationPropertyElementDescriptor findDescriptor(String propertyKey) {
        IConfigurationPropertyElementDescriptor desc = null;
        if (null != configurationProperties) {
            List<IConfigurationPropertyElementDescriptor> cpds = configurationProperties.getConfigurationPropertyElementDescriptors();
            for (Iterator iterator = cpds.iterator(); iterator.hasNext();) {
                IConfigurationPropertyElementDescriptor cpd = (IConfigurationPropertyElementDescriptor) iterator.next();
                String id = cpd.getNameAttribute();
                if (id.equals(propertyKey)) {
                    desc = cpd;
                    break;
                }
            }
        }
        return desc;
    }

    /**
     * Both the default and the override are parsed, so a bad default fails even when an override
     * is present. The override wins; a required property with neither throws.
     */
    private Object getConfigurationPropertyValue(IConfigurationPropertyElementDescriptor configDescriptor, String overrideString) throws TeamServiceRegistryException {
        String propertyName = configDescriptor.getNameAttribute();
        String type = configDescriptor.getTypeAttribute();
        String defaultAttribute = configDescriptor.getDefaultAttribute();
        boolean hasDefault = defaultAttribute != null;
        Object defaultValue = null;
        if (hasDefault) {
            defaultValue = parseConfigurationValue(defaultAttribute, type);
        }
        boolean hasOverride = overrideString != null;
        Object overrideValue = null;
        if (hasOverride) {
            overrideValue = parseConfigurationValue(overrideString, type);
        }
        boolean required = Boolean.parseBoolean(configDescriptor.getRequiredAttribute());
        if (required && (hasDefault == false) && (hasOverride == false)) {
            String fullyQualifiedPropertyName = getQualifiedKey(propertyName);
            String implementationClassName = descriptor.getImplementationClassAttribute();
            String pattern = Messages.getServerString(NLS_SERVICE_IS_MISSING_THE_REQUIRED_PROPERTY);
            String message = NLS.bind(pattern, implementationClassName, new Object[] { fullyQualifiedPropertyName });
            throw new TeamServiceRegistryException(message);
        }
        Object value = defaultValue;
        if (hasOverride) {
            value = overrideValue;
        }
        return value;
    }


    /**
     * Gets the configuration values using the service configuration properties
     * for the service whose descriptor was passed to the constructor.
     * If a default value is present in the configuration property and it is 
     * not overriden it appears in the result map.
     *
     * @param refreshAndSave a flag to refresh the cached properties and save them.
     * @return the map of property values by property name.
     * @throws TeamServiceRegistryException 
     */
    private Map<String, Object> getConfigurationValues(boolean refreshAndSave) throws TeamServiceRegistryException {
        int keyCount = getNumberOfProperties();
        Map<String, Object> configuration = new HashMap<String, Object>(keyCount);
        Map<IConfigurationPropertyElementDescriptor, String> propValues = configurationProperties == null ?
            Collections.<IConfigurationPropertyElementDescriptor, String>emptyMap() :
            getOverrides(refreshAndSave);
        for (Map.Entry<IConfigurationPropertyElementDescriptor, String> prop : propValues.entrySet()) {
            IConfigurationPropertyElementDescriptor propConfig = prop.getKey();
            Object value = getConfigurationPropertyValue(propConfig, prop.getValue());
            if (value != null) {
                configuration.put(propConfig.getNameAttribute(), value);
            }
        }
        return configuration;
    }
    
    /**
     * Gets the number of defined properties.
     * 
     * @return the number of property descriptors if any or <code>0</code>.
     */
    private int getNumberOfProperties() {
        if (configurationProperties == null) {
            return 0;
        }
        
        return configurationProperties.getConfigurationPropertyElementDescriptors().size();
    }

    /**
     * Gets the property overrides, using the cached ones if present.
     * 
     * @return the override values by property descriptor; empty if the service
     *     has no configuration properties.
     */
    public Map<IConfigurationPropertyElementDescriptor, String> getOverrides() {
        // The private overload reads configurationProperties without a null check, so this guard
        // is what keeps it safe.
        if (configurationProperties == null) {
            return Collections.emptyMap();
        }
        
        return getOverrides(false);
    }

    /**
     * Gets the property overrides.  The cached overrides are returned unless
     * <code>refreshAndSave</code> is set or nothing is cached yet.
     * 
     * @param refreshAndSave <code>true</code> to fetch the overrides again from the
     *     configuration manager and store them in the cache. <code>false</code> to
     *     use the cache.
     * @return the override values by property descriptor.
     */
    private Map<IConfigurationPropertyElementDescriptor, String> getOverrides(boolean refreshAndSave) {
        // Locks on this instance so a refresh cannot interleave with another read or refresh of
        // the cache.
        synchronized (this) {
            // When nothing is cached and refreshAndSave is false, the map is built but not stored,
            // so the next call fetches again until a refresh saves one.
            if ((refreshAndSave == true) || (overrides == null)) {
                List<IConfigurationPropertyElementDescriptor> configurationDescriptors = configurationProperties.getConfigurationPropertyElementDescriptors();

                int size = estimateHashedCollectionSize(configurationDescriptors.size());
                Map<IConfigurationPropertyElementDescriptor, String> overrides = new HashMap<IConfigurationPropertyElementDescriptor, String>(size);

                for (Iterator iterator = configurationDescriptors.iterator(); iterator.hasNext();) {
                    // This local shadows the service descriptor field; inside the loop it is the
                    // property descriptor.
                    IConfigurationPropertyElementDescriptor descriptor = (IConfigurationPropertyElementDescriptor) iterator.next();
                    
                    String propertyName = descriptor.getNameAttribute();
                    
                    String overrideString = fetchPropertyOverride(descriptor, propertyName);
                    
                    // A null value is stored for properties with no override, so every declared
                    // property has an entry.
                    overrides.put(descriptor, overrideString);
                }
                
                if (refreshAndSave == true) {
                    this.overrides = overrides;
                }
                
                return overrides;
            }
            
            return overrides;
        }
    }

    /**
     * Wrapper for getConfigurationValues
     */
    public Map<String, Object> getPropertiesMap() throws TeamServiceRegistryException {
        // Always refreshes the cached overrides before validating, unlike validateProperties,
        // which uses the cache.
        IConfigurationPropertiesElementDescriptor propertiesDescriptor = this.configurationProperties;
        if (propertiesDescriptor == null) {
            return Collections.EMPTY_MAP;
        }
        IConfigurationPropertyValidator validator = getPropertiesValidator();
        Map<String, Object> configuration = getConfigurationValues(true);
        if (validator != null) {
            Map<String, IStatus> validationResults = validator.validateProperties(configuration, true);
            StringBuilder errorMessage = null;
            for (Map.Entry<String, IStatus> validationResult : validationResults.entrySet()) {
                IStatus status = validationResult.getValue();
                // Only ERROR statuses are collected; warnings are ignored. All failures go into
                // one exception message, one indented line per property.
                if (status.getSeverity() == IStatus.ERROR) {
                    String propertyName = validationResult.getKey();
                    Object propertyValue = configuration.get(propertyName);
                    if (errorMessage == null) {
                        errorMessage = new StringBuilder(500);
                        String pattern = Messages.getServerString(NLS_SERVICE_IMPLEMENTATION_HAS_INVALID_PROPERTIES);
                        String message = NLS.bind(pattern, getServiceImplementationClassName(), new Object[] {});
                        errorMessage.append(message);
                        errorMessage.append('\n');
                    }
                    String pattern = Messages.getServerString(NLS_PROPERTY_VALUE_IS_NOT_VALID);
                    String message = NLS.bind(pattern, propertyValue, new Object[] { propertyName });
                    errorMessage.append('\t');
                    errorMessage.append(message);
                    String statusMessage = status.getMessage();
                    if (statusMessage != null) {
                        errorMessage.append(' ');
                        errorMessage.append(statusMessage);
                    }
                    if (status.getException() != null) {
                        String nestedExceptionMessage = status.getException().getMessage();
                        if (nestedExceptionMessage != null) {
                            errorMessage.append(' ');
                            errorMessage.append(nestedExceptionMessage);
                        }
                    }
                    errorMessage.append('\n');
                }
            }
            if (errorMessage != null) {
                String message = errorMessage.toString();
                throw new TeamServiceRegistryException(message);
            }
            return configuration;
        } else {
            return configuration;
        }
    }

    private IConfigurationPropertyValidator getPropertiesValidator() throws TeamServiceRegistryException {
        IConfigurationPropertyValidator validator = null;
        // A validator is created only when a validator class is declared.
        if (configurationProperties != null && configurationProperties.getValidatorClassAttribute() != null) {
            validator = configurationProperties.createValidatorInstance();
        }
        return validator;
    }

    /**
     * Creates a fully qualified key.
     *
     * @param propertyKey the simple property key.
     * @return the fully qualified key.
     */
    private String getQualifiedKey(String propertyKey) {
        // For example component "c" and key "port" give "c.port".
        return descriptor.getComponentIdAttribute() + '.' + propertyKey;
    }

    public String getServiceImplementationClassName() {
        return descriptor.getImplementationClassAttribute();
    }

    /**
     * Returns null for any type other than the four handled, and the caller then treats the value
     * as absent. Only STRING values are trimmed; numbers with surrounding spaces fail to parse.
     */
    private Object parseConfigurationValue(String configurationValue, String type) throws InvalidConfigurationPropertyException {
        String pattern = Messages.getServerString(NLS_INVALID_PROPERTY_TYPE_AND_VALID);
        Object object = null;
        if ("STRING".equals(type)) {
            object = configurationValue.trim();
        } else if ("INTEGER".equals(type)) {
            try {
                object = Integer.parseInt(configurationValue);
            } catch (NumberFormatException numberFormatException) {
                String message = NLS.bind(pattern, "INTEGER", new Object[] { configurationValue });
                throw new InvalidConfigurationPropertyException(message, numberFormatException);
            }
        } else if ("LONG".equals(type)) {
            try {
                object = Long.parseLong(configurationValue);
            } catch (NumberFormatException numberFormatException) {
                String message = NLS.bind(pattern, "LONG", new Object[] { configurationValue });
                throw new InvalidConfigurationPropertyException(message, numberFormatException);
            }
        } else if ("BOOLEAN".equals(type)) {
            // Boolean accepts only exact lowercase "true" or "false", unlike Boolean.parseBoolean,
            // which would turn any other text into false.
            if (configurationValue.equals(Boolean.TRUE.toString()) || configurationValue.equals(Boolean.FALSE.toString())) {
                object = Boolean.parseBoolean(configurationValue);
            } else {
                String message = NLS.bind(pattern, "BOOLEAN", new Object[] { configurationValue });
                throw new InvalidConfigurationPropertyException(message);
            }
        }
        return object;
    }

    /**
     * Validate this service's properties.  The cached values are used, with
     * any given overriding values parsed and put over them.
     *  
     * If an overriding value is unknown or cannot be parsed, the error statuses
     * are returned.  Otherwise the validator, if any, is run on the values.
     */
    public Map<String, IStatus> validateProperties(Map<String, String> overridenValues, boolean fast) throws TeamServiceRegistryException {
        // Works on a copy built from the cached overrides; the given values are never saved.
        Map<String, Object> configurationValues = getConfigurationValues(false);
        if (overridenValues != null) {
            int size = estimateHashedCollectionSize(overridenValues.size());
            Map<String, IStatus> status =  new HashMap<String, IStatus>(size);
            for (Map.Entry<String, String> overridenValue : overridenValues.entrySet()) {
                String overridenName = overridenValue.getKey();
                IConfigurationPropertyElementDescriptor desc = findDescriptor(overridenName);
                if (desc != null) {
                    String overridenString = overridenValue.getValue();
                    try {
                        Object obj = parseConfigurationValue(overridenString, desc.getTypeAttribute()); 
                        configurationValues.put(overridenName, obj);
                    } catch (InvalidConfigurationPropertyException e) {
                        IStatus newStatus = new Status(
                            IStatus.ERROR,
                            RepoServiceBundleActivator.getBundleSymbolicName(),
                            e.getMessage());
                        status.put(overridenName, newStatus);
                    }
                } else {
                    String pattern = Messages.getServerString(NLS_PROPERTY_KEY_IS_NOT_REGISTERED_FOR_SERVICE);
                    String message = NLS.bind(pattern, overridenName, new Object[] { descriptor.getImplementationClassAttribute() });
                    IStatus newStatus = new Status(
                        IStatus.ERROR,
                        RepoServiceBundleActivator.getBundleSymbolicName(),
                        message);
                    status.put(overridenName, newStatus);
                }
            }
            // Parse and unknown-key errors are returned before the validator runs, so the
            // validator only sees values that all parsed.
            if (status.isEmpty() == false) {
                return status;
            }
        }
        // Now that the configuration values have no exceptions run the rules to validate
        
        IConfigurationPropertyValidator validator = getPropertiesValidator();
        
        if (validator != null) {
            return validator.validateProperties(configurationValues, fast);
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Returns null when encryption fails; the error is logged, not thrown.
     */
    protected static String encodeValue(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        
        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }
        
        String encodedValue = null;
        
        try {
            byte[] encodedBytes = ObfuscationHelper.encrypt(value.getBytes(ENCRYPTION_ENCODING));
            
            encodedValue = String.format("%s%s%s", OPEN_ENCODING, new String(encodedBytes, ENCRYPTION_ENCODING), CLOSE_ENCODING);
        } catch (Exception e) {
            String msg = NLS.bind(Messages.getServerString("ServiceConfiguration.ErrorDataEncryption"), name, new Object[] { e.getMessage() });
            
            LOGGER.error(msg, e);
        }
        
        return encodedValue;
    }

    /**
     * Values not wrapped in brackets, or just "[]", are returned unchanged. On decryption failure
     * the error is logged and the bracket-stripped text is returned.
     */
    protected static String decodeValue(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        
        if (value == null) {
            throw new IllegalArgumentException("value must not be null");
        }
        
        String decodedValue = value;
        
        // The length check demands at least one character between the brackets.
        if (value.startsWith(OPEN_ENCODING) && value.endsWith(CLOSE_ENCODING) && value.length() > OPEN_ENCODING.length() + CLOSE_ENCODING.length()) {
            try {
                decodedValue = value.substring(OPEN_ENCODING.length(), value.length() - CLOSE_ENCODING.length());
                
                byte[] decodedBytes = decodedValue.getBytes(ENCRYPTION_ENCODING);
                
                decodedBytes = ObfuscationHelper.decrypt(decodedBytes);
                
                decodedValue = new String(decodedBytes, ENCRYPTION_ENCODING);
            } catch (Exception e) {
                String msg = NLS.bind(Messages.getServerString("ServiceConfiguration.ErrorDataDecryption"), name, new Object[] { e.getMessage() });
                
                LOGGER.error(msg, e);
            }
        }
        
        return decodedValue;
    }

    /**
     * @param encodedValue an encoded value; may be <code>null</code>.
     * @return <code>true</code> if encodeValue was applied to the value parameter; <code>false</code> otherwise.
     */
    public static boolean isEncoded(String encodedValue) {
        // Tests by actually decrypting; any exception is treated as not encoded, so a plain value
        // that happens to decrypt counts as encoded.
        if (encodedValue == null) {
            return false;
        }
        
        boolean isEncoded = false;
        
        if (encodedValue.startsWith(OPEN_ENCODING) && encodedValue.endsWith(CLOSE_ENCODING) &&
                encodedValue.length() > OPEN_ENCODING.length() + CLOSE_ENCODING.length()) {
            try {
                String decodedValue = encodedValue.substring(OPEN_ENCODING.length(), encodedValue.length() - CLOSE_ENCODING.length());
                
                byte[] decodedBytes = decodedValue.getBytes(ENCRYPTION_ENCODING);
                
                decodedBytes = ObfuscationHelper.decrypt(decodedBytes);
                
                decodedValue = new String(decodedBytes, ENCRYPTION_ENCODING);
                
                isEncoded = true;
            } catch (Exception e) {
                // Ignore as this may not be an encoded value.
            }
        }
        
        return isEncoded;
    }
}

package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor.AccessPolicy;
import com.ibm.team.repository.common.transport.internal.registry.IConfigurationPropertyElementDescriptor.UpdatePolicy;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.soda.sat.core.framework.interfaces.IBundleActivationManager;

/**
 * Provides the functionality to atomically apply updates to service
 * configuration property values.
 * 
 */
public class ServiceConfigurationUpdate
{
    /**
     * The <code>NLS</code> key that maps to the version of the update message
     * that should be used when the current request user is unknown.
     */
    private static final String
        NLS_CONFIGURATION_UPDATE_REQUESTED_BY_UNAUTHENTICATED_USER = "_NoId.ServiceConfigurationUpdate.ConfigurationUpdateRequestedByUnauthenticatedUser"; //$NON-NLS-1$
    
    /**
     * The <code>NLS</code> key that maps to the version of the update message
     * that should be used when the current request user is known.
     */
    private static final String
        NLS_CONFIGURATION_UPDATE_REQUESTED_BY = "_NoId.ServiceConfigurationUpdate.ConfigurationUpdateRequestedBy"; //$NON-NLS-1$
    
    private static final String
        NLS_FAILED_TO_PERSIST_CONFIGURATION_CHANGES = "ServiceConfigurationUpdate.FailedToPersistConfigurationChanges"; //$NON-NLS-1$
    
    private static final String
        NLS_FAILED_TO_UPDATE_CONFIGURATION_PROPERTIES = "ServiceConfigurationUpdate.FailedToUpdateConfigurationProperties"; //$NON-NLS-1$
    
    private static final String
        NLS_LOCAL_FILE_NEEDED_FOR_CONFIGURATION_PERSISTENCE = "ServiceConfigurationUpdate.LocalFileNeededForConfigurationPersistence"; //$NON-NLS-1$
    
    private static final String
        NLS_SERVER_RESTART_REQUIRED = "ServiceConfigurationUpdate.ServerRestartRequired"; //$NON-NLS-1$
    
    private static Log
        LOGGER = LogFactory.getLog(ServiceConfigurationUpdate.class);
    
    /**
     * Whether a framework restart is required.
     */
    private boolean
        needsFrameworkRestart;
    
    /**
     * The service restart required service set.
     */
    private final Set<IAbstractServiceElementDescriptor>
        needsServiceRestart;
    
    /**
     * The no service restart required service set.
     */
    private final Set<IAbstractServiceElementDescriptor>
        needsNoRestart;
    
    /**
     * Map from qualified names to access policies.
     */
    private final Map<String, AccessPolicy>
        propToAccessPolicy;
    
    /**
     * Map from qualified names to pending values. A null value removes the property from the file.
     */
    private final Map<String, String>
        propToValue;
    
    /**
     * The persist changes indicator.
     */
    private final boolean
        persistChanges;
    
    /**
     * The URL to the writable persistent store
     */
    private final String
        persistUrl;
    
    /**
     * The used OSGI services manager.
     */
    private final OsgiServicesManager
        manager;
    
    private final ConfigurationManager
        configManager;
    
    /**
     * Constructor
     * 
     * @throws IllegalArgumentException
     *             if manager is <code>null</code>, or persistChanges indicates
     *             the caller wants to persists and the provided persistent
     *             store URL is <code>null</code>
     */
    ServiceConfigurationUpdate(OsgiServicesManager manager, ConfigurationManager configManager, boolean persistChanges,
        String persistUrl)
    {
        if (manager == null)
        {
            throw new IllegalArgumentException("manager must not be null"); //$NON-NLS-1$
        }
        
        // A null URL is allowed only when nothing is persisted.
        if (persistChanges && persistUrl == null)
        {
            throw new IllegalArgumentException("persistUrl must not be null when persisting changes"); //$NON-NLS-1$
        }
        
        this.manager = manager;
        this.configManager = configManager;
        this.persistChanges = persistChanges;
        this.persistUrl = persistUrl;
        
        needsFrameworkRestart = false;
        needsServiceRestart = new HashSet<IAbstractServiceElementDescriptor>();
        needsNoRestart = new HashSet<IAbstractServiceElementDescriptor>();
        propToAccessPolicy = new HashMap<String, AccessPolicy>();
        propToValue = new HashMap<String, String>();
    }
    
    /**
     * Adds the "update" for the named configuration property.
     * 
     * @throws IllegalArgumentException
     *             if any of the parameters other than the value is
     *             <code>null</code>
     */
    void addUpdate(IAbstractServiceElementDescriptor serviceDescriptor, String name, AccessPolicy accessPolicy,
        UpdatePolicy updatePolicy, String value)
    {
        if (serviceDescriptor == null)
        {
            throw new IllegalArgumentException("The service descriptor must not be null"); //$NON-NLS-1$
        }
        
        if (name == null)
        {
            throw new IllegalArgumentException("The property name must not be null"); //$NON-NLS-1$
        }
        
        if (accessPolicy == null)
        {
            throw new IllegalArgumentException("The configuration's access policy must not be null"); //$NON-NLS-1$
        }
        
        if (updatePolicy == null)
        {
            throw new IllegalArgumentException("The configuration's update policy must not be null"); //$NON-NLS-1$
        }
        
        // The default case throws before either map is written, so a rejected update leaves no
        // value behind. The service sets are not touched either.
        switch (updatePolicy)
        {
            case NO_RESTART_REQUIRED:
            {
                needsNoRestart.add(serviceDescriptor);
                
                break;
            }
            case SERVICE_RESTART_REQUIRED:
            {
                needsServiceRestart.add(serviceDescriptor);
                
                break;
            }
            case FRAMEWORK_RESTART_REQUIRED:
            {
                // One flag covers the whole update. apply only logs a warning and restarts
                // nothing.
                needsFrameworkRestart = true;
                
                break;
            }
            default:
            {
                String pattern = "Unknown update policy \"{0}\"."; //$NON-NLS-1$
                String message = NLS.bind(pattern, updatePolicy);
                throw new UnsupportedOperationException(message);
            }
        }
        
        // A later update for the same name replaces the value and the access policy. Descriptors
        // already added to the restart sets stay there. A null value removes the property when
        // persisting.
        propToValue.put(name, value);
        propToAccessPolicy.put(name, accessPolicy);
    }
    
    /**
     * Applies the collected configuration changes. If requested, the changes
     * are first persisted to the backing property file; then every changed
     * value is set as an override in the configuration manager. The following
     * items apply:
     * 
     * <ol>
     * <li>If a service requires <i>no restart</i>, its owner is asked to
     * update its configuration properties.</li>
     * <li>If a service requires <i>a service restart</i> and is started, its
     * imported services are released and then acquired again.</li>
     * <li>If <i>a framework restart</i> is required, a warning is logged.</li>
     * </ol>
     * 
     * @throws TeamRepositoryException
     *             if any error occurs during the resulting changes to the
     *             property file backing the team service
     */
    public void apply() throws TeamRepositoryException
    {
        // All steps run under this instance's lock, so concurrent apply calls on one instance do
        // not interleave.
        synchronized (this)
        {
            // Persisting comes before any override is set or any service is touched. If writing
            // fails, the running configuration stays unchanged. Only IOException is wrapped; the
            // IllegalStateException thrown by persistChanges reaches the caller unchecked.
            if (persistChanges)
            {
                try
                {
                    persistChanges();
                }
                catch (IOException e)
                {
                    String message = Messages
                        .getServerString("ServiceConfigurationUpdate.FailedToPersistConfigurationChanges");//$NON-NLS-1$
                    throw new TeamRepositoryException(message, e);
                }
            }
            
            // This also includes the unencoded sensitive properties that persistChanges queued
            // through addUpdate. A null value here stands for a property removed from the file.
            for (Entry<String, String> entry : propToValue.entrySet())
            {
                configManager.setOverrideValue(entry.getKey(), entry.getValue());
            }
            
            if (needsFrameworkRestart)
            {
                String message;
                message = Messages.getServerString("ServiceConfigurationUpdate.ServerRestartRequired"); //$NON-NLS-1$
                LOGGER.warn(message);
            }
            
            // A set is used so that an activation manager named by more than one descriptor is
            // released and acquired only once. The initial capacity is twice the number of
            // descriptors.
            Set<IBundleActivationManager> managersToRestart = new HashSet<IBundleActivationManager>(
                needsServiceRestart.size() * 2);
            // Activation is switched off while imported services are released, so they are not
            // acquired again in the middle of the release loop. The finally block turns it back on
            // even if a release throws, so activation is never left disabled.
            AbstractActivationManagerOwner.disableActivation();  // disable imported service acquisition
            try {
                for (IAbstractServiceElementDescriptor descriptor : needsServiceRestart)
                {
                    AbstractActivationManagerOwner<?> activationOwner = manager.getBundleActivationOwner(descriptor);
                    if (activationOwner != null)
                    {
                        // Only started owners are restarted. Owners that are missing or stopped
                        // are skipped.
                        if (activationOwner.isStarted())
                        {
                            IBundleActivationManager activationManager = activationOwner
                            .getBundleActivationManager();
                            activationManager.releaseOptionalImportedServices();  // release optional services
                            activationManager.releaseImportedServices();  // release all mandatory services
                            managersToRestart.add(activationManager);
                        }
                    }
                }
            }
            finally {
                AbstractActivationManagerOwner.enableActivation();  // enable imported service acquisition
            }
            // Acquisition runs only after activation is enabled again. Each manager in the set is
            // acquired once, even when several descriptors share it. Mandatory services come back
            // first, then optional ones, which is the reverse of the release order.
            for(IBundleActivationManager activationManager : managersToRestart)  // acquire imported services
            {
                activationManager.acquireImportedServices();  
                activationManager.acquireOptionalImportedServices();
            }
            
            for (IAbstractServiceElementDescriptor descriptor : needsNoRestart)
            {
                AbstractActivationManagerOwner<?> activationOwner = manager.getBundleActivationOwner(descriptor);
                if (activationOwner != null)
                {
                    // Throwable is caught so that a failing owner is logged and the remaining
                    // owners are still updated.
                    try
                    {
                        activationOwner.updateConfigurationProperties();
                    }
                    catch (Throwable e)
                    {
                        String pattern = Messages
                            .getServerString("ServiceConfigurationUpdate.FailedToUpdateConfigurationProperties");//$NON-NLS-1$
                        String message = NLS.bind(pattern, activationOwner.getImplementationClassName());
                        LOGGER.warn(message, e);
                    }
                }
            }
        }
    }
    
    /**
     * Saves a copy of the properties file.
     * 
     * @param file
     *            provides the file for which a copy is made.
     * @return the copy of the file.
     * @throws IOException
     *             if the file copy trips over itself.
     */
    private File backupFile(File file) throws IOException
    {
        String backupName;
        
        backupName = file.getName();
        // The file name must contain a dot; otherwise lastIndexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException.
        backupName = backupName.substring(0, backupName.lastIndexOf('.'));
        // For example, "server.properties" at millisecond 1234 becomes
        // "server-1234bakup.properties" in the same directory.
        backupName = backupName + (char)'-' + System.currentTimeMillis() + "bakup.properties"; //$NON-NLS-1$
        
        File backupFile = new File(file.getParentFile(), backupName);
        FileChannel inChannel = new FileInputStream(file).getChannel();
        
        try
        {
            FileChannel outChannel = new FileOutputStream(backupFile).getChannel();
            
            try
            {
                inChannel.transferTo(0, inChannel.size(), outChannel);
            }
            finally
            {
                outChannel.close();
            }
        }
        finally
        {
            inChannel.close();
        }
        
        return backupFile;
    }
    
    /**
     * Persists the configuration property changes by updating the property file
     * backing the repository. A backup copy of the original property file is
     * created before the file is overwritten.
     */
    private void persistChanges() throws IOException, TeamRepositoryException
    {
        try
        {
            URL url = new URL(persistUrl);
            
            // Only a file: URL can be rewritten in place. Any other protocol is rejected with a
            // message that names JAZZ_HOME.
            if (!"file".equals(url.getProtocol())) //$NON-NLS-1$
            {
                String pattern = Messages
                    .getServerString("ServiceConfigurationUpdate.LocalFileNeededForConfigurationPersistence"); //$NON-NLS-1$
                String message = NLS.bind(pattern, "JAZZ_HOME"); //$NON-NLS-1$
                throw new IllegalStateException(message);
            }
            
            // Fall back to converting via URI if the plain URL path is not readable
            File propertyFile = new File(url.getFile());
            // URL.getFile keeps percent escapes such as %20, so a path containing spaces may not
            // be found. Converting through a URI decodes them.
            if (!propertyFile.canRead()) {
                try {
                    propertyFile = new File(url.toURI());
                }
                catch(URISyntaxException e) {
                    // Rethrowing as MalformedURLException sends a bad URI to the same catch below,
                    // which reports it as an invalid URL.
                    throw new MalformedURLException(e.getMessage());
                }
            }
            // The backup is taken before the file is read and before it is truncated for writing.
            // Its path is recorded in the header comment of the rewritten file.
            File backupFile = backupFile(propertyFile);
            Properties properties = new Properties();
            InputStream input = new FileInputStream(propertyFile);
            
            try
            {
                properties.load(input);
            }
            finally
            {
                input.close();
            }
            
            // Before updating the property file, encode sensitive properties
            // that have been persisted but that were not encoded.
            updateUnencodedSensitiveProperties(properties);
            
            // Now update the property file from the pending updates
            for (Entry<String, String> entry : propToValue.entrySet())
            {
                String propName = entry.getKey();
                String propValue = entry.getValue();
                
                // addUpdate always records a policy together with a value, so a missing policy
                // means the two maps are out of step.
                AccessPolicy accessPolicy = propToAccessPolicy.get(propName);
                if (accessPolicy == null)
                {
                    throw new IllegalStateException(String.format(
                        "No access policy registered for the property named \"%s\"", propName)); //$NON-NLS-1$
                }
                
                // Null values are not encoded; they remove the property below.
                if (accessPolicy == AccessPolicy.SENSITIVE && propValue != null)
                {
                    // Make sure a value that's supposed to be encoded, is encoded
                    propValue = ServiceConfiguration.encodeValue(propName, propValue);
                }
                
                if (propValue == null)
                {
                    properties.remove(propName);
                }
                else
                {
                    properties.setProperty(propName, propValue);
                }
            }
            
            TeamServiceContext context = TeamServiceContext.getCurrent();
            String userId = context.getUserid();
            // Opening the stream truncates the property file at once, so the backup above must
            // already exist.
            OutputStream output = new FileOutputStream(propertyFile);
            
            try
            {
                String path = backupFile.getAbsolutePath();
                String comment;
                
                // A null user id selects the message variant that names no user.
                if (userId != null)
                {
                    String pattern = Messages
                        .getServerString(NLS_CONFIGURATION_UPDATE_REQUESTED_BY);
                    comment = NLS.bind(pattern, userId, path);
                }
                else
                {
                    String pattern = Messages
                        .getServerString(NLS_CONFIGURATION_UPDATE_REQUESTED_BY_UNAUTHENTICATED_USER);
                    comment = NLS.bind(pattern, path);
                }
                
                // Properties.store rewrites the whole file. The comment and a timestamp become its
                // header, and the original comments and key order are not kept.
                properties.store(output, comment);
            }
            finally
            {
                output.close();
            }
        }
        catch (MalformedURLException e)
        {
            String pattern = Messages
                .getServerString("ServiceConfigurationUpdate.ConfigurationPropertyValueIsAnInvalidUrl"); //$NON-NLS-1$
            String message = NLS.bind(pattern, "JAZZ_HOME", persistUrl); //$NON-NLS-1$
            throw new IllegalStateException(message);
        }
    }
    
    /**
     * Queues updates for the properties of the property file that are
     * sensitive but not encoded, so that they are encoded when the file is
     * rewritten.
     * 
     * @param props
     *            provides the recently loaded properties from the backing file
     *            and to which any changes should be made
     */
    private void updateUnencodedSensitiveProperties(Properties props)
    {
        // The sensitive set is rebuilt from the provider registry on every persist.
        SensitiveProps configProps = new SensitiveProps();
        Enumeration<?> e = props.propertyNames();
        
        while (e.hasMoreElements())
        {
            // A Properties object loaded from a file holds only String keys, so the cast cannot
            // fail.
            String propName = (String)e.nextElement();
            
            // A pending update wins. Skipping it keeps the old file value from replacing the new
            // one.
            if (propToValue.containsKey(propName))
            {
                // It's already among the pending updates...no need to do anything with it
                continue;
            }
            
            String propValue = props.getProperty(propName);
            
            if (!configProps.isSensitive(propName))
            {
                // It's not in the sensitive set...no need to do anything with it
                continue;
            }
            
            if (ServiceConfiguration.isEncoded(propValue))
            {
                // It already looks like it's encoded...no need to do anything with it
                continue;
            }
            
            // Now we have an unencoded sensitive one to take care of
            SensitiveProps.PropDescriptor propDescriptor = configProps.getDescriptor(propName);
            // The descriptor is non-null because isSensitive was checked above. Going through
            // addUpdate puts the value in propToValue, so the loop in persistChanges encodes it.
            // It also becomes an override, and its owner is refreshed as a no-restart update in
            // apply. This method must therefore run before that loop.
            addUpdate(propDescriptor._serviceElemDescriptor, propName, propDescriptor._accessPolicy, UpdatePolicy.NO_RESTART_REQUIRED, propValue);
        }
    }
    
    /**
     * Provides a list of sensitive configuration properties along with their
     * associated descriptors.
     */
    private static class SensitiveProps
    {
        /**
         * Table from property name to property descriptor.
         */
        private final Map<String, PropDescriptor> _propTable;
        
        /**
         * Inner class used to encapsulate the information associated with a
         * sensitive configuration property.
         */
        static class PropDescriptor
        {
            final IAbstractServiceElementDescriptor _serviceElemDescriptor;
            final AccessPolicy _accessPolicy;
            
            /**
             * Constructor
             * 
             * @param desc
             *            The descriptor of the service provider in whose
             *            prerequisites it was declared.
             */
            PropDescriptor(IAbstractServiceElementDescriptor desc, AccessPolicy accessPolicy,
                UpdatePolicy updatePolicy)
            {
                super();
                
                this._serviceElemDescriptor = desc;
                this._accessPolicy = accessPolicy;
            }
        }
        
        /**
         * Default Constructor. All SENSITIVE configuration properties declared
         * in the prerequisites of service providers are collected.
         */
        SensitiveProps()
        {
            // With 10 providers, the table starts at (10 / 2) * 4 / 3 + 1 = 7. It still grows if
            // more sensitive properties are declared.
            List<IServiceProviderElementDescriptor> descriptors = ServiceProviderRegistry.INSTANCE
                .getServiceProviderElementDescriptors();
            
            // Map size is half the number of service providers, divided by the
            // 3 / 4 load factor used by the hash map constructors
            _propTable = new HashMap<String, PropDescriptor>(
                ((descriptors.size() / 2) * 4 / 3) + 1);
            // Iterate over all service provider element descriptors
            for (IServiceProviderElementDescriptor serviceDesc : descriptors)
            {
                // Get prerequisites and their configuration properties
                IPrerequisitesElementDescriptor preReqDesc = serviceDesc.getPrerequisitesElementDescriptor();
                if (preReqDesc == null)
                {
                    continue;
                }
                IConfigurationPropertiesElementDescriptor configPropsDesc = preReqDesc
                    .getConfigurationPropertiesElementDescriptor();
                if (configPropsDesc == null)
                {
                    continue;
                }
                
                // Iterate over all configuration property descriptors
                for (IConfigurationPropertyElementDescriptor configPropDesc : configPropsDesc
                    .getConfigurationPropertyElementDescriptors())
                {
                    // If the configuration property's access policy is sensitive, add it to the table
                    if (configPropDesc.getAccessPolicy() == AccessPolicy.SENSITIVE)
                    {
                        PropDescriptor propDescriptor = new PropDescriptor(serviceDesc, configPropDesc
                            .getAccessPolicy(), configPropDesc.getUpdatePolicy());
                        // If two providers declare the same qualified name, the later one replaces
                        // the earlier descriptor.
                        _propTable.put(configPropDesc.getQualifiedName(), propDescriptor);
                    }
                }
            }
        }
        
        /**
         * Submits a configuration property name for a determination whether the
         * property is deemed to be sensitive or not.
         * 
         * @param propName
         *            provides the property name to be submitted
         * @return <code>true</code> if the property name is in the sensitive
         *         property set
         */
        boolean isSensitive(String propName)
        {
            // A null name is never sensitive.
            if (propName == null)
            {
                return false;
            }
            
            return _propTable.containsKey(propName);
        }
        
        /**
         * Returns referenced property's descriptor.
         * 
         * @param propName
         *            provides the property whose descriptor is being requested.
         * @return <code>null</code> if no descriptor was found for the named
         *         property
         */
        PropDescriptor getDescriptor(String propName)
        {
            // Returns null for any name for which isSensitive is false.
            return _propTable.get(propName);
        }
    }
}

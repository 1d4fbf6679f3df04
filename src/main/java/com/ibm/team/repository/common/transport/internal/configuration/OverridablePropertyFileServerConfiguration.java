package com.ibm.team.repository.common.transport.internal.configuration;

import com.ibm.team.repository.common.transport.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Provides a Java properties file-based ServerConfiguration. Where some of the properties are Java
 * system properties. Java system properties take priority over properties defined in the file
 * <p/>
 * The location of the <code>teamserver.properties</code> is determined from a system property
 * or an IProvisionService
 */
public class OverridablePropertyFileServerConfiguration extends AbstractServerConfigurationImpl {
	private static final String NLS_LOADING_CONFIGURATION = "OverridablePropertyFileServerConfiguration.LoadingConfiguration";

	private static final String NLS_UNABLE_TO_LOAD_SERVER_CONFIGURATION = "OverridablePropertyFileServerConfiguration.UnableToLoadServerConfiguration";

	/**
	 * System property that provides the location of the configuration file
	 */
	public static final String CONFIG_URL_PROPERTY = "com.ibm.team.server.configURL";

	/**
	 * The last part of the config URI, such that you can resolve <context>/teamserver.properties
	 */
	private static final String DEFAULT_CONFIG_RESOURCE_NAME = "teamserver.properties";

	/**
	 * Value stored for null.
	 */
	private static final String NULL_VALUE = "_NULL_VALUE_";

	private static final Logger LOGGER = Logger.getLogger(OverridablePropertyFileServerConfiguration.class);

	
	/** the container for the server property values */
	private Properties propertyValues;

	/** our context */
	private IProvisionService provisionService;

	static {
		LOGGER.setLevel(Level.INFO);
	}

	/**
	 * Turns a value into the text a Properties entry can hold. Null becomes the NULL_VALUE marker
	 * so that it survives in the file and primGetValue can map it back to null.
	 */
	private String asString(Object value) {
		if (value instanceof String) {
			return (String)value;
		} if (value == null) {
			return NULL_VALUE;
		} else if (value instanceof Integer || value instanceof Boolean
				|| value instanceof BigDecimal || value instanceof Double || value instanceof Float || value instanceof Long) {
			return value.toString();
		} else if (value instanceof String[] || value instanceof List) {
			// Multi-valued types are refused rather than flattened into a single string.
			throw new IllegalArgumentException("Not yet implemented: " + value); //$NON-NLS-1$
		}
		// Any other type is refused, so only strings and the listed number and boolean types can
		// be stored.
		throw new IllegalArgumentException("Invalid value: " + value); //$NON-NLS-1$
	}

	/**
	 * Nest an IOException in our server runtime exception
	 */
	private void failedToLoadServiceConfiguration(IOException ioException) {
		String msgStr = Messages.getServerString(NLS_UNABLE_TO_LOAD_SERVER_CONFIGURATION);
		// The checked IOException is rethrown unchecked, so callers that declare IOException can
		// still see a RuntimeException instead.
		throw new RuntimeException(msgStr, ioException);
	}

	/**
	 * Determine the location of the configuration.
	 */
	public String getLocation() {
		// Use the system property if it is set
		String location = System.getProperty( CONFIG_URL_PROPERTY );
		// A set system property wins even when a provision service is configured.
		if (location != null) {
			return location;
		}
		
		// Use the provision service
		String contextURI = provisionService.getContextConfigurationUrl();
		if (contextURI != null) {
			// Plain concatenation, so the context URL must end with a separator, for example
			// ".../conf/" gives ".../conf/teamserver.properties".
			return contextURI + DEFAULT_CONFIG_RESOURCE_NAME;
		}

		// We cannot locate the configuration
		return null;
	}

	/**
	 * Obtain the input stream for the configuration file.
	 *
	 * @throws IOException if the location of a configuration file has been set but there is
	 * an error opening the stream.
	 */
	private InputStream getConfigFileInputStream() throws IOException {
		InputStream inputStream;
		String location = getLocation();
		if (location == null) {
			String msg = "{0}/{1}"; //$NON-NLS-1$
			// This location string is used only in the log message; the resource is looked up by
			// its bare name on the class loader.
			location = NLS.bind(msg, "com.ibm.team.repository.common", DEFAULT_CONFIG_RESOURCE_NAME); //$NON-NLS-1$
			Class<? extends OverridablePropertyFileServerConfiguration> clazz = this.getClass();
			ClassLoader classLoader = clazz.getClassLoader();
			// Returns null if the resource is absent; Properties.load then throws
			// NullPointerException on it.
			inputStream = classLoader.getResourceAsStream(DEFAULT_CONFIG_RESOURCE_NAME);
		}
		else {
			inputStream = getConfigFileInputStream(location);
		}
		logLoadingConfigurationFromLocation(location);
		return inputStream;
	}

	private InputStream getConfigFileInputStream(String location) {
		InputStream inputStream = null;
		try {
			URL url = new URL(location);
			inputStream = url.openStream();
		} catch (IOException ioException) {
			// A malformed URL (a subclass of IOException) is also rethrown as a RuntimeException.
			failedToLoadServiceConfiguration(ioException);
		}
		return inputStream;
	}

	/**
	 * Load the properties as defined by the location of the configuration file if there is one.
	 */
	private void loadProperties() {
		InputStream inputStream = null;
		try {
			try {
				inputStream = getConfigFileInputStream();
				loadProperties(inputStream);
			} finally {
				// The stream is closed even when loading fails; a failure from close is wrapped
				// like a load failure.
				if (inputStream!=null) {
					inputStream.close();
				}
			}
		}
		catch (IOException ioException) {
			failedToLoadServiceConfiguration(ioException);
		}
	}

	/**
	 * Load the provided input stream as properties data. The loaded {@link Properties} replace
	 * the current properties
	 *
	 * @param inputStream stream to load as properties data
	 */
	private void loadProperties(InputStream inputStream) throws IOException {
		try {
			// Holding the lock while replacing and filling the map keeps readers in
			// primGetProperties from seeing a half-loaded set.
			synchronized (this) {
				// The new set replaces the old one completely, so earlier primPutValue writes are
				// lost on reload.
				propertyValues = new Properties();
				propertyValues.load(inputStream);
			}
		}
		catch (IOException ioException) {
			failedToLoadServiceConfiguration(ioException);
		}
	}

	public void loadProperties(String url) throws IOException {
		// The public loader requires an explicit URL and does not fall back to getLocation.
		if (url==null) {
			throw new IllegalArgumentException("url must not be null"); //$NON-NLS-1$
		}
		InputStream inputStream = null;
		try {
			inputStream = getConfigFileInputStream(url);
			loadProperties(inputStream);
		} finally {
			if (inputStream!=null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Log an info statement with the location
	 */
	private void logLoadingConfigurationFromLocation(String location) {
		String msg = Messages.getServerString(NLS_LOADING_CONFIGURATION);
		msg = NLS.bind(msg, location);
		LOGGER.info(msg);
	}

	/**
	 * Does this configuration store contain a configuration value for this key?
	 */
	protected boolean primContainsKey(String key) {
		// A key counts as present if it is in the file or set as a system property. A file entry
		// holding NULL_VALUE still counts as present.
		if (!primGetProperties().containsKey(key) && System.getProperty(key) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Obtain the properties, loading them on first use.
	 */
	private Properties primGetProperties() {
		// Loading happens lazily and at most once, on first access, under the same lock that
		// loadProperties uses.
		synchronized (this) {
			if (propertyValues==null) {
				loadProperties();
			}
			return propertyValues;
		}
	}

	/**
	 * Obtain the value as a string. System properties take precedence over what is in the file.
	 */
	protected Object primGetValue(String property) {
		// A system property of the same name hides the file value, even one written through
		// primPutValue.
		Object result = System.getProperty(property);
		if (result==null) {
			result = primGetProperties().get(property);
		}
		if (NULL_VALUE.equals(result)) {
			result = null;
		}
		
		// trim it
		if (result instanceof String) {
			// Surrounding whitespace is removed on read only; stored values keep it.
			result = ((String)result).trim();
		}
		
		return result;
	}

	protected Object primPutValue(String property, Object value) {
		Properties properties = primGetProperties();
		// Writes go only to the in-memory map; nothing is written back to the file or to the
		// system properties.
		Object result = properties.setProperty(property, asString(value));
		return result;
	}

	protected Object primPutValue(String property, Object value, Object defaultValue) {
		// if value is null, the default value is written
		Object useValue = value != null ? value : defaultValue;
		return primPutValue(property, useValue);
	}


	public void setProvisionService(IProvisionService provisionService) {
		this.provisionService = provisionService;
	}

}

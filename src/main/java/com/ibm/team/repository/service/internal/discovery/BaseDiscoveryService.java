package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

/**
 * A base class for managing undisovered and discovered resources.
 */

public abstract class BaseDiscoveryService extends TeamRawService	{

	/* constants */
	public static final String CONTENT_ENCODING = HttpUtil.CharsetEncoding.UTF8.toString();
	public static final String BUNDLE_NAME = "com.ibm.team.repository.service";

	public static final String CONFIG_URL_PROPERTY = "com.ibm.team.server.configURL";
	
	/* members */
	private Date lastMod;
	private String cachedContent;
	/**
	 * Guards cachedContent, lastMod and contextConfigurationUrl together, so a reload cannot
	 * interleave with a read of the cache.
	 */
	private final Object lock      = new Object();
	private String contextConfigurationUrl;

	
	/** 
	 * {@link TeamService#deactivate()}
	 */
	protected void deactivate() {
		super.deactivate();
		cachedContent              = null;
        lastMod                    = null;
        contextConfigurationUrl    = null;
	}
	
	/**
	 * <p>
	 * This method flushes the cache and reloads the repository configuration if required.
	 * Use this method if you need to refresh the content returned by the service.
	 * </p>
	 * 
	 * @throws IOException when content cannot be loaded.
	 * @see #getServiceContent()
	 * 
	 */
	
	protected void reloadContent() throws IOException {
		// The cache is cleared and refilled under one lock, so no reader sees a null cache between
		// the two steps.
		synchronized(lock) {
			cachedContent = null;
	        lastMod       = null;
	        getServiceContent();
		}
	}

	/**
	 * <p>
	 * This method is used to retrieve the context configuration URL. the state is stores to avoid unneeded calls
	 * to an OSGi service
	 * </p> 
	 * @return the context configuration URL
	 * @see IProvisionService#getContextConfigurationUrl()
	 * 
	 */
	private String getContextConfigurationUrl() {
		synchronized(lock) {
			// The value is looked up from the provision service only once per activation;
			// deactivate() clears it so the next activation looks it up again.
			if (contextConfigurationUrl == null) {
				IProvisionService provisionService = getService(IProvisionService.class);
				contextConfigurationUrl = provisionService.getContextConfigurationUrl();
			}
			return contextConfigurationUrl;
		}
	}	

	
	/**
	 * 
	 * @return the last modification date of the service content
	 */
	protected Date getLastMod(){
		return lastMod;
	}

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Only the service root is served; any extra path segment is answered with 403.
		if (!uri.equals("")) {
			setError(response, HttpServletResponse.SC_FORBIDDEN, Messages.getClientString("BaseDiscoveryService.InvalidURLFormat"));
			return;
		}
		String content = getServiceContent();
		setLastModified(response, getLastMod());
		// The expiry is one calendar month after today's midnight, not after the current instant.
		if (expiresLater()) {
			setExpires(response, Calendar.MONTH, 1);
		}
		response.setContentType("application/rdf+xml");
		response.setCharacterEncoding(CONTENT_ENCODING);
		// The body must be encoded in the same charset that was declared in the header just above.
		response.getOutputStream().write(content.getBytes(CONTENT_ENCODING));
		response.getOutputStream().flush();
		// Setting the status after the body has been written and flushed has no effect once the
		// response is committed; the default status of 200 is what the client sees.
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Subclasses return true to have GET responses expire one month from today.
	 */
	protected boolean expiresLater() {
		return false;
	}

	/**
	 *<p>
	 * This method retrieves the content that this service handles. Specific implementations use this method
     * do check whether or not content is cached.
     * </p>
     * <p>
     * If the cached content is expired, it should be fetched using {@link #getRawContent()}. This method
     * returns a concrete implementation (created from <i>?service?.template</i> walking the server.home filesystem or any other way)
     * 
     * @return the service content
     * 
     * @throws IOException when the content cannot be obtained
	 * @see BaseDiscoveryService#getRawContent()
	 * @see BaseDiscoveryService#reloadContent()
     */ 
	protected String getServiceContent() 
	throws IOException {
		synchronized(lock) {
			// lastMod is set only when raw content is loaded, so Last-Modified stays fixed until a
			// reload. bindContent runs on every call and may vary per call without touching the
			// cache.
			if (cachedContent == null) {
				cachedContent = getRawContent();
				lastMod       = new Date(System.currentTimeMillis());
			}
			return bindContent(cachedContent);
		}
	}
	
	protected String bindContent(String content) {
		return content;
	}

	/**
	 * <p>
	 * Subclasses implement this method to retrieve content from the file system. Content
	 * should be browsed only once.
	 * </p>
     * 
     * @return the raw content
     * 
     * @throws IOException when the content cannot be obtained
	 * @see BaseDiscoveryService#reloadContent()
	 * @see BaseDiscoveryService#getServiceContent()
     */ 
	protected abstract String getRawContent()
	throws IOException;


	protected abstract Log getLogger();
  
    
	/**
	 * <p>
	 * Returns a location from a property. Null is returned if the property is empty of not defined.
	 * A MalformedURLException is thrown if the property is defined but not a valid URL.
	 * </p>
	 * @param propertyKey
	 * @return an URL read from the property or null
	 */
	protected URL getLocationFromConfigProperty(String propertyKey) throws MalformedURLException{
		URL result = null;
		String configPropertyValue = getStringConfigProperty(propertyKey);
		// A value that is null or only whitespace means "not configured" and gives null rather
		// than an error.
		if (configPropertyValue != null && !configPropertyValue.trim().equals("") ) {
			try {
				result = new URL(configPropertyValue );
			} catch (MalformedURLException ex){
				String s = NLS.bind(Messages.getClientString("BaseDiscoveryService.InvalidURLForProperty"), configPropertyValue, new Object[] { propertyKey });
				getLogger().error(s);
				throw ex;
			}
		}
		return result;
	}
	
	/**
	 * This method searches the location where the content should be present.
	 * If exists at a context configuration URL location (first tries to evaluate the relativeLocation against there then locate the content file. It returns a URL pointing at this location, 
	 *  if the com.ibm.team.server.configURL property is defined and pointing at an existing resource (when may be a URL or a local file)
	 
	 * @return the context configuration URL with the path
	 * @throws IOException when content cannot be loaded.
	 * @param lastSegment a String representing the last segment of the content URL/path
	 * @see #getRawContent()
	 * @see #getContextConfigurationUrl()
	 * 
	 */
	protected URL computeDefaultLocation(String lastSegment) throws MalformedURLException{
		
		URL result = null;
		
		// 1- get from context configuration
		result = computeLocationFromContextConfig(lastSegment);
		
		// The context configuration location is used only if it points to an existing local file.
		// Otherwise, or when it cannot be built, the system property is tried, and that result is
		// returned without any existence check and may be null.
		if (result != null && fileExists(result))
			return result;
		
		// 2- get from default team server property
		// http://urlOfServerConfigurationProject/lastSegment
		result = computeLocationFromTeamServerProperties(lastSegment);
		return result;
	}

	/**
	 * computes the location from the context configuration (ie .setup file set in tomcat.conf)
	 * @param lastSegment
	 * @return
	 */
	private URL computeLocationFromContextConfig(String lastSegment) {
		
			String contextConfigURL = getContextConfigurationUrl();
			
			try {
				return computeLocationFromUrlBase(contextConfigURL, lastSegment);
			} catch (MalformedURLException e) {
				// A malformed context URL is logged and treated as absent, so lookup falls back to
				// the system property.
				getLogger().warn("Unexpected exception while loading context config", e);
				return null;
			}
	}
	
	private URL computeLocationFromUrlBase(String configUrl, String lastSegment)
			throws MalformedURLException {
		URL result = null;
		if (configUrl != null) {
			URL configURL = new URL(configUrl);
			// lastSegment is resolved relative to the base. For example, "file:/conf/x.setup" with
			// "a.rdf" gives "file:/conf/a.rdf"; a base that does not end in a slash loses its last
			// segment.
			result = new URL(configURL, lastSegment);
		}
		return result;
	}

	/**
	 * computes the location from the team server properties (ie .setup file set in tomcat.conf)
	 * @param lastSegment
	 * @return
	 */
	private URL computeLocationFromTeamServerProperties (String lastSegment) throws MalformedURLException {
		String configURLString = System.getProperty(BaseDiscoveryService.CONFIG_URL_PROPERTY);
		return computeLocationFromUrlBase(configURLString, lastSegment);
	}

	/**
	 * Retrieves the content pointed by stream wrapped in a specific reader.
	 * Stream is closed when contents have been retrieved.
	 * 
	 * @param stream
	 * @return a String containing the "raw" content
	 * @throws IOException
	 */
	protected String getResourceContents(InputStream stream)
		throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException("stream must not be null");
		}

		// 8192 is only the starting capacity; the buffer grows as needed.
		StringBuffer buffer = new StringBuffer(8192);
		char[] chars = new char[8192];
		// The stream is always decoded as UTF-8, whatever the resource declares.
		Reader reader = new InputStreamReader(stream, CONTENT_ENCODING);

		try {
			int length;

			while ((length = reader.read(chars)) != -1) {
					buffer.append(chars, 0, length);
			}
		} finally {
			reader.close();
		}

		return buffer.toString();
	}
	
    
	/**
	 * Use a URL decoder to avoid problems on linux.
	 * @param location
	 * @return true if a file exists corresponding to the URL given as paramter
	 */
	protected boolean fileExists(URL location){
		File file = null;
		try {
			// decode from the URL standard to the file path standard ie. remove %20 and say so
			file = new File(URLDecoder.decode(location.getPath(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			getLogger().error(e.getMessage(), e);
			return false;
		}
		return file.exists();
	}
	
	protected void setError(HttpServletResponse response, int statusCode, String message) 
	throws IOException {
		StringBuffer buffer;
		buffer = new StringBuffer();
		
		
		buffer.append("<html>\n");
		buffer.append("  <head>");
		buffer.append("<title>").append(statusCode).append("</title>");
		buffer.append("</head>\n");
		
		buffer.append("  <body httpStatus=\"").append(statusCode).append("\">\n");
		buffer.append("    <h1>HTTP ").append(statusCode).append("</h1>\n");
		
		buffer.append("    <p>")
			  .append(message)
			  .append("</p>\n");
		
		buffer.append("  </body>\n");
		buffer.append("</html>\n");
		response.getOutputStream().write(bytes(buffer.toString()));
		response.setStatus(statusCode);
		response.getOutputStream().flush();
	}
	
	protected byte[] bytes(String content) {
		try {
			return content.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the Java platform, so this branch is not reached in
			// practice.
			return new byte[0];
		}
	}
	

	/**
	 * Last-Modified response header
	 */
	protected void setLastModified(HttpServletResponse response, Date date) {
		response.setHeader("Last-Modified",
				Formatter.toInternetString(date));
	}

	/**
	 * Expire response header
	 */
	protected void setExpires(HttpServletResponse response, Date date) {
		response.setHeader("Expires",
				Formatter.toInternetString(date));
	}
	
	/** sets reponse header appropriately, truncating date to day
	 * before adding the interval and assigning that as the actual expiration date
	 */
	protected void setExpires(HttpServletResponse response, int field, int addValue) {
		// Year, month and day are taken from the default time zone, so the result is local
		// midnight.
		Calendar now = Calendar.getInstance();
		GregorianCalendar expires = 
			new GregorianCalendar(
					now.get(Calendar.YEAR),
					now.get(Calendar.MONTH),
					now.get(Calendar.DAY_OF_MONTH)
			);
		expires.add(field, addValue);
		setExpires(response, expires.getTime());
	}
}

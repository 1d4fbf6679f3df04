/*
 * Holds the parts of a database location as bean properties, such as user, host, port, schema and
 * paths, and converts between a location string and those parts using ${name} templates. parse
 * walks a parsing template against the location string and cuts each value off at the literal text
 * that follows its placeholder. It stores each value through the matching setter, in a positional
 * chunks list for numeric names, or nowhere for *. assemble does the reverse for any template,
 * reading getters, chunks or a fallback Properties object. Names resolve case-insensitively
 * through introspection of the runtime class, so getter/setter pairs that a subclass adds become
 * usable placeholder names.
 */
package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BasicJDBCLocation implements IJDBCLocation {

    /**
     * Placeholder names made only of digits, such as ${0}, refer to the chunks list instead of a
     * bean property.
     */
    private static final String NUMERIC_PATERN    = "^\\d+$";
    /**
     * A ${*} placeholder consumes its part of the location string during parsing but stores it
     * nowhere.
     */
    private static final String STRING_ANY        = "*";
    private static final String EMPTY_STRING      = "";
    
    /**
     * Default for caseSensitive; when false, match searches for separators ignoring case.
     */
    private static final boolean DEFAULT_CASE_SENSITIVE = true;
    
	private String parsingTemplate;
	private Properties properties;
	private String jdbcStringTemplate;
	private String uniqueLocationTemplate;
    private String maskedLocationTemplate;
	private String locationString;
	private String user;
	private String path;
	private String password;
	private String absolutePath;
	private String relativePath;
	private String address;	
	private String host;
	private String port;
	private String schema;
	private String vendor;

    /**
     * All templates start null, so parseLocationString fails with NullPointerException from split
     * until a parsing template is set, and assemble on a null template returns the raw location
     * string.
     */
    public BasicJDBCLocation() {
        this(null, null, null, null);
    }

	/**
	 * Stores only the parsing template; nothing is parsed here and the other templates stay null.
	 */
	public BasicJDBCLocation(String parsingTemplate) throws TeamRepositoryException {
		this(parsingTemplate, null, null, null);
	}

	public BasicJDBCLocation(String parsingTemplate, String jdbcStringTemplate,	String uniqueLocationTemplate, String maskedLocationTemplate) {
		this.parsingTemplate = parsingTemplate;
		this.jdbcStringTemplate = jdbcStringTemplate; 
		this.uniqueLocationTemplate = uniqueLocationTemplate;
        this.maskedLocationTemplate = maskedLocationTemplate;
	}

	public BasicJDBCLocation(Properties properties, String parsingTemplate, String jdbcStringTemplate, String uniqueLocationTemplate, String maskedLocationTemplate) {
		this(parsingTemplate, jdbcStringTemplate, uniqueLocationTemplate, maskedLocationTemplate);
		this.properties = properties;
	}
	
	/**
	 * Parses immediately, so the bean fields are filled, or a TeamRepositoryException is thrown,
	 * before the constructor returns; chunks is already initialised because field initialisers run
	 * before this body.
	 */
	public BasicJDBCLocation(String locationString, String parsingTemplate, String jdbcStringTemplate, String uniqueLocationTemplate, String maskedLocationTemplate) throws TeamRepositoryException {
		this(parsingTemplate, jdbcStringTemplate, uniqueLocationTemplate, maskedLocationTemplate);
		parseLocationString(locationString);
	}
	
	public BasicJDBCLocation(String locationString, Properties properties, String parsingTemplate, String jdbcStringTemplate, String uniqueLocationTemplate, String maskedLocationTemplate) throws TeamRepositoryException {
		this(properties, parsingTemplate, jdbcStringTemplate, uniqueLocationTemplate, maskedLocationTemplate);
		parseLocationString(locationString);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getJDBCString()
	 */
	public String getJDBCString() throws TeamRepositoryException {
		// With no JDBC template set, assemble returns the stored location string unchanged.
		return assemble(getJdbcStringTemplate());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getMaskedLocationString()
	 */
	public String getMaskedLocationString() throws TeamRepositoryException {
		return assemble(getMaskedLocationTemplate());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getCustomString(java.lang.String, boolean)
	 */
	public String getCustomString(String template, boolean strict) throws TeamRepositoryException {
		// Passes null properties, so a placeholder that names no bean property throws even when
		// strict is false.
		return assemble(template, null, strict);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getCustomString(java.lang.String, java.util.Properties, boolean)
	 */
	public String getCustomString(String template, Properties properties, boolean strict) throws TeamRepositoryException {
		// Names that match no bean property are looked up in the given properties, not in the ones
		// held by this object.
		return assemble(template, properties, strict);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getUniqueLocationString()
	 */
	public String getUniqueLocationString() throws TeamRepositoryException {
		return assemble(getUniqueLocationTemplate());
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getJdbcStringTemplate()
	 */
	public String getJdbcStringTemplate() {
		return jdbcStringTemplate;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setJdbcStringTemplate(java.lang.String)
	 */
	public void setJdbcStringTemplate(String jdbcStringTemplate) {
		this.jdbcStringTemplate = jdbcStringTemplate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getMaskedLocationTemplate()
	 */
	public String getMaskedLocationTemplate() {
		return maskedLocationTemplate;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setMaskedLocationTemplate(java.lang.String)
	 */
	public void setMaskedLocationTemplate(String maskedLocationTemplate) {
		this.maskedLocationTemplate = maskedLocationTemplate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getParsingTemplate()
	 */
	public String getParsingTemplate() {
		return parsingTemplate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setParsingTemplate(java.lang.String)
	 */
	public void setParsingTemplate(String parsingTemplate) {
		this.parsingTemplate = parsingTemplate;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setUniqueLocationTemplate(java.lang.String)
	 */
	public void setUniqueLocationTemplate(String uniqueLocationTemplate) {
		this.uniqueLocationTemplate = uniqueLocationTemplate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getUniqueLocationTemplate()
	 */
	public String getUniqueLocationTemplate() {
		return uniqueLocationTemplate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getLocationString()
	 */
	public String getLocationString() {
		return locationString;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getProperties()
	 */
	public Properties getProperties() {
		return properties;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setProperties(java.util.Properties)
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#parseLocationString(java.lang.String)
	 */
	public void parseLocationString(String locationString) throws TeamRepositoryException {
		// The new string is recorded before parsing, so it stays stored even if parse throws.
		this.locationString = locationString;
		// Reset so that ${0} in an assembled template refers to this parse; bean fields set by an
		// earlier parse are not reset and keep their values when the new template omits them.
		chunks.clear();
		parse(locationString, getParsingTemplate());
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getUser()
	 */
	public String getUser() {
		return user;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setUser(java.lang.String)
	 */
	public void setUser(String user) {
		this.user = user;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getPassword()
	 */
	public String getPassword() {
		return password;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setPassword(java.lang.String)
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getHost()
	 */
	public String getHost() {
		return host;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setHost(java.lang.String)
	 */
	public void setHost(String host) {
		this.host = host;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getPort()
	 */
	public String getPort() {
		return port;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setPort(java.lang.String)
	 */
	public void setPort(String port) {
		this.port = port;
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getSchema()
	 */
	public String getSchema() {
		return schema;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setSchema(java.lang.String)
	 */
	public void setSchema(String schema) {
		this.schema = schema;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getVendor()
	 */
	public String getVendor() {
		return vendor;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setVendor(java.lang.String)
	 */
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getAbsolutePath()
	 */
	public String getAbsolutePath() {
		return absolutePath;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setAbsolutePath(java.lang.String)
	 */
	public void setAbsolutePath(String fullPath) {
		this.absolutePath = fullPath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#getAddress()
	 */
	public String getAddress() {
		return address;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.db.provider.IJDBCLocation#setAddress(java.lang.String)
	 */
	public void setAddress(String address) {
		this.address = address;
	}	

//------------ protected 	
	protected PropertyDescriptor findDescriptor(String sProp) throws IntrospectionException {
	    // Introspects the runtime class, so properties declared by subclasses are found too, along
	    // with read-only ones such as locationString and class.
	    BeanInfo bi               = Introspector.getBeanInfo(getClass());
	    PropertyDescriptor[] pds  = bi.getPropertyDescriptors();
	    for(int i=0; i<pds.length; i++) {
	        // The comparison ignores case, so ${HOST} and ${host} both resolve to the host
	        // property.
	        if(pds[i].getName().equalsIgnoreCase(sProp)) return pds[i];
	    }
	    return null;
	}
		
	protected void parse(String locationString, String template) throws TeamRepositoryException {
		String[] parts = template.split("\\$\\{");
		// Cursor into locationString; each branch below moves it past the text it consumes.
		int currentLocation = 0;
		for(int i=0; i<parts.length; i++) {
			//search for closing curly bracket
			String actualValue = null;
			int index = parts[i].indexOf('}');
			// The first part comes before any ${, so a } inside it is literal text, not the end of
			// a name.
			if(index>-1 && i>0) { //encountered curly brackets
				String pattern = parts[i].substring(0, index);
				String after   = parts[i].substring(index+1);
			
				// Once the location string is used up, this placeholder and any later one get an
				// empty value instead of failing.
				if(currentLocation>=locationString.length()) {
					//nothing left to consume
					currentLocation=locationString.length();
					actualValue = EMPTY_STRING;
				} else { 
					int endOfActualValueIndex = -1; 
					endOfActualValueIndex = match(locationString, currentLocation, after);
					
					// A placeholder at the end of the template, or one whose following literal
					// cannot be found, takes all remaining text; the cursor then moves beyond the
					// end, so any later placeholder gets an empty value.
					if(EMPTY_STRING.equals(after) || endOfActualValueIndex<0) { 
						//take the rest of the location string
						endOfActualValueIndex = locationString.length();
						
						actualValue = locationString.substring(currentLocation, endOfActualValueIndex);
						currentLocation = endOfActualValueIndex + after.length();
						
					} else if(endOfActualValueIndex==currentLocation && currentLocation>0) {
						// The separator sits right at the cursor after the start, so the value
						// would be empty; the loop below looks for a later separator that is not
						// directly adjacent and keeps the leading separator in the value. For
						// template ${host}/${absolutePath}/${schema} and location srv//data/S1,
						// host is srv, absolutePath is /data and schema is S1.
						actualValue = EMPTY_STRING;
						if(after.length()>0) {							
							//look for a later occurrence of the separator
							for(int loc=currentLocation; loc<locationString.length(); loc+=after.length()) {
								// Runs of adjacent separators are stepped over one separator
								// length at a time; if no later separator exists, the value stays
								// empty and the cursor does not move.
								int nextMatch = match(locationString, loc+1, after);
								
								if(nextMatch<0) break;
								if(nextMatch!=loc + after.length()) {
									endOfActualValueIndex = nextMatch;
									
									actualValue = locationString.substring(currentLocation, endOfActualValueIndex);
									currentLocation = endOfActualValueIndex + after.length();
									break;
								}
							}
						}
					} else { // normal case
						actualValue = locationString.substring(currentLocation, endOfActualValueIndex);
						currentLocation = endOfActualValueIndex + after.length(); 
					}
				}
				
				// Numeric chunks are added in the order they appear. parseLocationString clears
				// chunks before each parse.
				if(!STRING_ANY.equals(pattern)) {
					if(pattern.matches(NUMERIC_PATERN)) {
						// The digits written in the parsing template are not used as a slot
						// number: assemble reads the first numeric placeholder parsed as ${0}, the
						// second as ${1}, and so on.
						chunks.add(actualValue);
					} else {
						// Any other name goes through the bean setter; a name with no matching
						// property throws TeamRepositoryException.
						populate(pattern, actualValue);
					}
				} 				
			} else {
				// A literal part with no placeholder; the leading part of the template must open
				// the location string, otherwise parsing fails with TeamRepositoryException.
				int length = parts[i].length();
				if(length>0 && !locationString.substring(currentLocation, length).equals(parts[i])) {
					throw new TeamRepositoryException( 
						NLS.bind("Failed to parse the template \"{0}\".", template ) 
					);
				}
				
				// Skips the literal text; placeholder parts instead advance past their separator
				// above.
				currentLocation +=length;
			}			
		}
	}

	private int match(String locationString, int currentLocation, String after) {
		int endOfActualValueIndex;
		if(isCaseSensitive()) {
			// indexOf from the cursor returns -1 when the separator is absent, which sends parse
			// to the take-the-rest branch.
			endOfActualValueIndex = locationString.indexOf(after, currentLocation);
		} else {
			// Both strings are upper-cased in the default locale before searching.
			endOfActualValueIndex = locationString.toUpperCase().indexOf(after.toUpperCase(), currentLocation);
		}
		return endOfActualValueIndex;
	}
	
	protected String assemble(String template) throws TeamRepositoryException {
	    // Uses the held properties as the fallback in non-strict mode, so unresolved names become
	    // empty text.
	    return this.assemble(template, this.getProperties(), false);
	}
	
	protected String assemble(String template, Properties properties, boolean strict) throws TeamRepositoryException {
	    // A null template yields the location string as it was given to parseLocationString.
	    if(template == null) return locationString;
	    
		StringBuffer sb = new StringBuffer(10);
		String[] parts = template.split("\\$\\{");
		for(int i=0; i<parts.length; i++) {
			//search for closing curly bracket
			int index = parts[i].indexOf('}');
			if(index>-1 && i>0) { //encountered curly brackets
				String pattern = parts[i].substring(0, index);
	
				String substituteVal = null;
				if(pattern.matches(NUMERIC_PATERN)) {
					// Index into chunks from the last parse; an index past the chunks parsed
					// throws IndexOutOfBoundsException from the list, whatever strict is.
					substituteVal = (String)chunks.get(Integer.parseInt(pattern));
				} else {
					// Named placeholders read the bean getter and fall back to properties for
					// names with no bean property.
					substituteVal = substitute(pattern, properties);
				}
				
	            //substituteVal will be null if no value exists
				if(substituteVal == null && strict) {
	                throw new TeamRepositoryException( 
	                    NLS.bind("Failed to assemble the template \"{0}\".", template ) 
	                );
				}
				// In non-strict mode a missing value is written as nothing; ${user}@${host} with
				// no user set and host srv gives @srv.
				sb.append(substituteVal == null ? EMPTY_STRING : substituteVal);
				
				//add whatever is left of the value
				if(index < parts[i].length() - 1) {
					// Literal text after the } is copied after the value.
					sb.append(parts[i].substring(index+1));
				}
			} else {
				// The first part, and any part with no closing }, is copied as it is; the ${
				// consumed by split is not put back.
				sb.append(parts[i]);
			}
		}	
		
		return sb.toString();
	}

	protected void populate(String pattern, String actualValue) throws TeamRepositoryException {
		PropertyDescriptor pd = null;
		String failedToParseTemplateMessage = "Failed to parse the template for variable \"{0}\".";
        try {
			// Resolves the placeholder name to a bean property, ignoring case.
			pd = findDescriptor(pattern);
		} catch (IntrospectionException e) {
			throw new TeamRepositoryException( 
					NLS.bind(failedToParseTemplateMessage, pattern ),
					e
				);
		}
        
		if(pd==null) {
			throw new TeamRepositoryException(
					NLS.bind(failedToParseTemplateMessage, pattern )
				);
        }
		
		// The parsed value is passed to the setter as a String.
		Method m = pd.getWriteMethod();
		String failedToExecuteSetterMethodMessage = "Failed to execute the setter method for \"{0}\" property.";
		try {
			m.invoke(this, new Object[] {actualValue});
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException( 
					NLS.bind(failedToExecuteSetterMethodMessage, pattern ),
					e
				);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException( 
					NLS.bind(failedToExecuteSetterMethodMessage, pattern ),
					e
				);
		} catch (InvocationTargetException e) {
			throw new TeamRepositoryException( 
					NLS.bind(failedToExecuteSetterMethodMessage, pattern ),
					e
				);
		}
	}
	
	protected String substitute(String pattern, Properties properties) throws TeamRepositoryException {
		PropertyDescriptor pd = null;
		String variableValue = null;
		try {
			pd = findDescriptor(pattern);
		} catch (IntrospectionException e) {
			throw new TeamRepositoryException( 
					NLS.bind("Failed to assemble the template for variable \"{0}\".", pattern ),
					e
				);
		}
        
        // Names with no bean property fall back to properties, whose lookup may itself return
        // null; without properties, the name is an error whatever strict says.
        if(pd == null) {
            //fall back to the supplied properties for this value
            if(properties != null) {
                return properties.getProperty(pattern);
            } else {
                throw new TeamRepositoryException( 
					NLS.bind("Failed to assemble the template for variable \"{0}\".", pattern )
				);
            }            
        }

		Method m = pd.getReadMethod();
		String message = "Failed to execute the getter method for \"{0}\" property.";
		try {
			// The getter result is cast to String, so a placeholder naming a non-String property
			// such as caseSensitive fails with ClassCastException.
			variableValue = (String)m.invoke(this);
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException( 
					NLS.bind(message, pattern ),
					e
				);
		} catch (IllegalAccessException e) {
			throw new TeamRepositoryException( 
					NLS.bind(message, pattern ),
					e
				);
		} catch (InvocationTargetException e) {
			throw new TeamRepositoryException( 
					NLS.bind(message, pattern ),
					e
				);
		}
		return variableValue;
	}
	
	/**
	 * Values of numeric placeholders from the latest parse, in order; it is initialised before any
	 * constructor body runs, so the parsing constructors can use it.
	 */
	private List chunks = new ArrayList(10);
	/**
	 * When true, match compares separators exactly; when false, it compares upper-cased copies.
	 */
	private boolean caseSensitive = DEFAULT_CASE_SENSITIVE;

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}	
}

package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Properties;

/**
 * The IJDBCLocation interface represents the information in a JDBC URL
 * request meant for creation of a database connexion.  
 * 
 */
public interface IJDBCLocation {

    /**
     * @return a JDBCUrl which is suitable for bulding a database connexion.
     * This String may include sensitive information.
     * @throws TeamRepositoryException if the JDBCUrl cannot be constructed.
     */
    public String getJDBCString() throws TeamRepositoryException;
    
    /**
     * @return A String representing this location which could be used to identify
     * this location to another thread.  This String may contain sensitive information.
     * @throws TeamRepositoryException if the unique String cannot be constructed.
     */
    public String getUniqueLocationString() throws TeamRepositoryException;
    
    /**
     * @return a jdbc url string which is suitable for outputting to log and console.
     * This String will not contain sensitive information.
     * @throws TeamRepositoryException if the JDBCUrl cannot be constructed.
     */
    public String getMaskedLocationString() throws TeamRepositoryException;
    
    /**
     * @return a substitution string formed as follows:Template Modifiers:
     * @param template a template.
     * @param encode if the parameters should be encoded when insert into the template.
     * 
     * @return a string filled in from the IJDBCLocation data according to the rules below..
     * 
     * The default template string is:
     *      ${DATABASE_TYPE}://${LOCATION_STRING}
     *     
     * Other Replacement Token Fields
     * -------------------------------
     * PROPERTIES.<PROPERTY NAME>[<default>] 
     *      - either an insertion of the property PROPERTY NAME
     *      or, if this property has not been set, the non-null 'default value'.
     * 
     * JDBC_PROPERTIES 
     *      - full dump of all JDBC Setting properties
     * 
     * DATABASE_TYPE, LOCATION, CASE_SENSITIVE
     *      - tokens specific to the JDBC request.
     *      DATABASE_TYPE and LOCATION are required in the JDBCLocation.
     *      CASE_SENSITIVE actually means "is case sensitive"
     *      
     * @throws TeamRepositoryException if the custom String cannot be constructed.
     */
    public String getCustomString(String template,
                                  boolean encode)
    throws TeamRepositoryException;

    /**
     * @return a substitution string formed as follows:Template Modifiers:
     * This method allows an external provider of Properties to be added to
     * the default set of properties (i.e.,if the template contains ${PROPERTIES.MyProp}).
     * @param template a template.
     * @param props named Properties.  These properties are NOT added to this location.
     * @param encode if the parameters should be encoded when insert into the template.
     * 
     * @return a string filled in from the IJDBCLocation data according to the rules below..
     * 
     * The default template string is:
     *      ${DATABASE_TYPE}://${LOCATION_STRING}
     *      
     * Although case is irrelevant, the convention is to include thes tokens in all caps.
     * There are 2 sets of tokens - direct property mage and other
     * 
     * Property Replacement Tokens
     * ----------------------------
     * PROPERTIES.<PROPERTY NAME>[<default>] 
     *      - either an insertion of the property PROPERTY NAME
     *      or, if this property has not been set, the non-null 'default value'.
     *      
     * JDBC_PROPERTIES 
     *      - full dump of all JDBC setting properties
     * 
     * DATABASE_TYPE, LOCATION, CASE_SENSITIVE
     *      - tokens specific to the JDBC request.
     *      DATABASE_TYPE and LOCATION are required in the JDBCLocation.
     *      CASE_SENSITIVE actually means "is case sensitive"
     *      
     * @throws TeamRepositoryException if the custom String cannot be constructed.
     */
    public String getCustomString(String template,
                                  Properties props,
                                  boolean encode)
    throws TeamRepositoryException;

    /**
     * Same flag as the CASE_SENSITIVE template token, which means the location is case sensitive.
     */
    public boolean isCaseSensitive();
    public void setCaseSensitive(boolean b);
    public Properties getProperties();
    public void setProperties(Properties properties);
    
    /**
     * The templates follow the token rules of getCustomString and produce the JDBC, masked and
     * unique location strings.
     */
    public String getJdbcStringTemplate();
    public void setJdbcStringTemplate(String aJdbcStringTemplate);
    public String getMaskedLocationTemplate();
    public void setMaskedLocationTemplate(String aMaskedLocationTemplate);

    /**
     * Template used by parseLocationString to split a location string into its fields.
     */
    public String getParsingTemplate();
    public void setParsingTemplate(String aParsingTemplate);

    public void setUniqueLocationTemplate(String aUniqueLocationTemplate);
    public String getUniqueLocationTemplate();

    /**
     * Fills this location's fields from the location string; throws TeamRepositoryException when
     * the string cannot be parsed.
     */
    public void parseLocationString(String location)
    throws TeamRepositoryException;
    
}

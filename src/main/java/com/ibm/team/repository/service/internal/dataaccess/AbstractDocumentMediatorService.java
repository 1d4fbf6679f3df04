package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base for mediator services: holds the db provider and offers statement preparation, quiet close
 * helpers and dirty-read isolation switching shared by subclasses.
 */
public class AbstractDocumentMediatorService {

    /*====================================================================*
     * STATIC CONSTANTS
     *====================================================================*/
    
    static final String UTF8_NAME = "UTF-8"; //$NON-NLS-1$
    
    /** Message indicating an error occurred tring to prepare an SQL statement */
    static final String ERROR_PREPARING_MSG = Messages.getServerString("AbstractDocumentMediatorService.errorPreparingStatement"); //$NON-NLS-1$;

    /** Message indicating an error occurred trying to set a parameter into an SQL statement */
    static final String ERROR_SETTING_PARM_MSG = Messages.getServerString("AbstractDocumentMediatorService.errorSettingParm"); //$NON-NLS-1$;
    
    /**
     * Shared by all instances; AbstractRow uses it through DocumentMediatorService when
     * marshalling items for storage.
     */
    protected static final Marshaller eObjectMarshaller = new DocumentMarshaller();

    /**
     * Resolved once so marshalling calls pass a Charset object rather than looking up the name
     * each time.
     */
    static final Charset UTF8 = Charset.forName("UTF-8");

    
    /*====================================================================*
     * INSTANCE VARIABLES
     *====================================================================*/
    
    /** An IDbProvider instance provides a layer of abstraction between the mediator services
     *  and the database being utilized. 
     */
    private IDbProvider provider;

    /*====================================================================*
     * PUBLIC CONSTRUCTOR
     *====================================================================*/

    /**
     * <p>
     * Create a new mediator service.
     * </p>
     * 
     * @param provider A provider that encapsulates a db product
     */
    public AbstractDocumentMediatorService( IDbProvider provider ) 
    {
        super();
        this.provider = provider;
    }
    
    /*====================================================================*
     * ACCESSORS
     *====================================================================*/
    
    protected IDbProvider getProvider() {
        return provider;
    }
    
    /*====================================================================*
     * PUBLIC METHODS
     *====================================================================*/

    /**
     * <p>
     * Prepare an SQL statement.
     * </p>
     * 
     * @param conn
     * @param sqlQuery
     * @param nonNullParameters
     * @return
     * @throws InternalRepositoryException
     */
    public PreparedStatement prepareQuery( Connection  conn, 
                                           String      sqlQuery,
                                           Object[]    nonNullParameters) 
        throws InternalRepositoryException 
    {
        PreparedStatement ps        = null;
        // Declared outside the try so the catch can report which 1-based parameter index failed to
        // bind.
        int               i         = 0;

        try {
            ps  = conn.prepareStatement(sqlQuery);

        } catch( SQLException e) {
            String message = NLS.bind(ERROR_PREPARING_MSG, sqlQuery);
            throw new InternalRepositoryException(message, e);
        }

        // A null array means the statement has no parameters and is returned unbound; an empty
        // array gives the same result.
        if(  nonNullParameters != null ) {
            try {
                // JDBC parameter indexes are 1-based while the array is 0-based, so index i reads
                // element i - 1; with three parameters, i runs 1..3 over elements 0..2.
                for (i = 1; i <= nonNullParameters.length; i++) {
                    Object parameter = nonNullParameters[i - 1];
                    ps.setObject(i, parameter);
                }
    
                return ps;
            } catch( SQLException e) {

                // Close the prepared statement before throwing the exception.
                closePreparedStatement(ps);
                
                // The statement is closed before this throw, so the caller never receives a
                // half-bound statement it would have to release.
                String message = NLS.bind(ERROR_SETTING_PARM_MSG, Integer.valueOf(i), sqlQuery);
                throw new InternalRepositoryException(message, e);
            }                
        }
        else {
            return ps;
        }
    }

    /**
     * <p>
     * Close a result set.
     * </p>
     * 
     * @param rs
     */
    static protected void closeResultSet(ResultSet rs) {
        // Close failures are swallowed so cleanup in finally blocks never masks the original
        // exception; the null assignment only clears the local copy.
        if (rs != null) { 
        	try {
				rs.close();
			} catch (SQLException e) {
				rs = null;
			} 
        }
    }
    
    /**
     * <p>
     * Close a prepared statement.
     * </p>
     * 
     * @param ps
     */
    static protected void closePreparedStatement(PreparedStatement ps) { 
        // Same rule as closeResultSet: a failing close is ignored and null input is a no-op.
        if (ps != null) { 
        	try {
				ps.close();
			} catch (SQLException e) {
				ps = null;
			} 
        }
    }

    /**
     * Determine whether dirty read mode can be entered.
     *  
     * @param provider
     * @param conn
     * @return
     * @throws InternalRepositoryException
     */
    static protected boolean canEnterDirtyReadMode(IDbProvider provider, Connection conn) throws InternalRepositoryException {
        // Any SQLException while inspecting the connection is treated as "cannot enter", never as
        // an error.
        try {
            // Auto-commit connections can always enter dirty read mode.
            if( conn.getAutoCommit() ) {
                return true;
            }
            // Otherwise only read-only connections at read-committed isolation qualify.
            if( !conn.isReadOnly() ) {
                return false;
            } 
            int ti = conn.getTransactionIsolation();
            // Compared against the provider's value, not a JDBC constant, because the provider
            // decides what read-committed means for its database.
            if( ti != provider.readCommitted() ) {
                return false;
            }
            return true;
        }
        catch( SQLException e ) {
            return false;
        }
    }
    
    /**
     * Start dirty read mode.
     * @param provider
     * @param conn
     * @return
     * @throws InternalRepositoryException
     */
    static protected boolean startDirtyRead(IDbProvider provider, Connection conn) throws InternalRepositoryException {
        // Returns false rather than throwing when the driver rejects the level, so callers can
        // fall back to a normal read.
        try {
            conn.setTransactionIsolation(provider.readUncommitted());
            return true;
        }
        catch( SQLException e ) {
            return false;
        }
    }

    /**
     * End dirty read mode.
     * 
     * @param provider
     * @param conn
     * @throws InternalRepositoryException
     */
    static protected void endDirtyRead(IDbProvider provider, Connection conn) throws InternalRepositoryException {
        // Always restores read-committed, not the level in force before startDirtyRead; a failure
        // here propagates because the connection would be left reading uncommitted data.
        try {
            // Set the isolation level back  to 'read committed' before proceeding.
            conn.setTransactionIsolation(provider.readCommitted());
        }
        catch( SQLException e ) {
            throw new InternalRepositoryException(e);
        }
    }
    
}

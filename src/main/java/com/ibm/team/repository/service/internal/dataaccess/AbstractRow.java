package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.zip.GZIPOutputStream;

import org.eclipse.emf.ecore.EObject;

/**
 * <code>AbstractRow</code> provides basic "glue" for things that we do in DBRow
 * subclasses that are somewhat DB and/or EMF specific, so that the individual rows
 * don't have to produce as much code.
 * 
 */

public abstract class AbstractRow implements IRow, IDataAccessConstants
{

    /*
     * ====================================================================*
     * STATIC CONSTANTS
     *
     * *
     */

	public static String ITEM_FILE_TOO_LARGE_MSG = Messages.getServerString("AbstractRow.itemFileSize"); //$NON-NLS-1$

	/**
	 * Used when the connection cannot be read to build the parameter-binding error report.
	 */
	static final String COULD_NOT_GET_CONNECTION_MSG = Messages.getServerString("AbstractRow.couldNotGetConnection"); //$NON-NLS-1$

    /** Message describing problems preparing a row for execution */
    static final String EXCEPTION_WHILE_SETTING_PARM_MSG = Messages.getServerString("AbstractRow.exceptionSettingParmName"); //$NON-NLS-1$;
    
    /** Message indicating an attempt was made to store a working copy */
    static final String SHOULD_NOT_STORE_MSG = Messages.getServerString("AbstractRow.shouldNotBeStoringWorkingCopy"); //$NON-NLS-1$;

    /** Message indicating we failed attempting to serialize an {@link EObject} */
    static final String FAILED_TO_SERIALIZE_MSG = Messages.getServerString("AbstractRow.failedToSerialize");  //$NON-NLS-1$

    /** Message indicating an attempt was made to store a working copy */
    static final String SHOULD_NOT_STORE_ATTRIBUTE_MSG = Messages.getServerString("AbstractRow.shouldNotBeStoring"); //$NON-NLS-1$;
    
    /** Message reporting a put_X or delete_X SQL statement did not run as expected */
    static final String SINGLE_ROW_OPERATION_FAILED_MSG = Messages.getServerString("AbstractRow.singleRowOperationFailed"); //$NON-NLS-1$;
    
    /** When the item handle identifies an item that is not in the repository */
    static final String ITEM_NOT_FOUND_MSG = Messages.getServerString("AbstractRow.itemNotFound"); //$NON-NLS-1$;
    
    /** When the item handle is current for some other row(s) and not current */
    static final String EXPECTED_ONE_ROW_MSG = Messages.getServerString("AbstractRow.expectedOneRow"); //$NON-NLS-1$;
    
    /** General exception thrown while trying to run SQL statement */
    static final String SQL_STMT_FAILED_MSG = Messages.getServerString("AbstractRow.sqlStatementFailed"); //$NON-NLS-1$;
    
    /**
     * Printed in messages in place of a missing handle.
     */
    static final String NULL = "<null>"; //$NON-NLS-1$
    
    /** Constant used with {@link AbstractObjectFetcher#getEncoding(int)} */
    public static final int ENCODING_BY_MARSHALLER = 1;

    /** Constant used with {@link AbstractObjectFetcher#getEncoding(int)} */
    public static final int ENCODING_BY_MARSHALLER_AND_GZIP = 2;

    
    /*
     * ====================================================================*
     * INSTANCE VARIABLES
     *
     * *
     */

    /** Handle of the item, if any */
    protected final ItemHandle handle;
    
    /*
     * ====================================================================*
     * PUBLIC CONSTRUCTORS
     *
     * *
     */

    /**
     * <p>
     * Create a new instance for the given item handle.
     * </p>
     * 
     * @param handle
     */
    public AbstractRow( ItemHandle handle ) {
        this.handle = handle;
    }
    
    /**
     * <p>
     * Create a new instance by looking up the handle to the containing item.
     * </p>
     * 
     * @param dataSource
     */
    public AbstractRow( EObject dataSource ) {
        // The handle may end up null when no container of dataSource is an ItemHandle.
        this.handle = toItemHandle(dataSource);
    }
    
    /**
     * <p>
     * Find the handle to the containing item (if any).
     * </p>
     * 
     * @param dataSource
     * @return
     */
    public ItemHandle toItemHandle(EObject dataSource) {
        // Walks up the EMF containment chain, including dataSource itself, and returns the nearest
        // ItemHandle; null input or no handle ancestor gives null.
        for(EObject tmp = dataSource; tmp != null; tmp = tmp.eContainer()) {
            if(tmp instanceof ItemHandle) {
                ItemHandle handle = (ItemHandle)tmp;
                return handle;
            }
        }
        return null;        
    }
    
    /*
     * ====================================================================*
     * PUBLIC METHODS
     *
     * *
     */

    /**
     * <p>
     * Return the {@link ItemHandle}.
     * </p>
     * 
     * @return
     */
    public ItemHandle getHandle() {
        return handle;
    }

    
    /**
     * <p>
     * Return true if the row must not be batched and should be executed
     * immediately. This method works in conjunction with {@link BatchingRowReceiver}.
     * </p>
     * 
     * @return
     */
    public boolean doNotBatch() {
        return false;
    }
    
    /**
     * <p>
     * Override this to return true if the row should be skipped.
     * </p>
     * 
     * @return
     */
    public boolean skipRow() {
        return false;
    }
    
    /*====================================================================*
     * HELPER METHODS THAT SET PS INDEX
     *====================================================================*/
    
    /**
     * <p>
     * Throw an exception indicating that an exception happened while attempting
     * to set a parameter name.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param e
     * @throws InternalRepositoryException
     */
    private void throwSettingParameterException(PreparedStatement ps, String parameterName, SQLException e) throws InternalRepositoryException {
        // Needs the statement's connection to build the detailed error; if even that fails, a
        // simpler exception is thrown instead.
        Connection connection;
        try {
            connection = ps.getConnection();
        } catch (SQLException e1) {
            throw new InternalRepositoryException(COULD_NOT_GET_CONNECTION_MSG, e1);
        }
        // Always throws, so the callers' catch blocks never fall through after it.
        throw BatchingRowReceiver.createIRE(NLS.bind(EXCEPTION_WHILE_SETTING_PARM_MSG, parameterName), getSQL(), this, connection, e);
    }
    
    /**
     * <p>
     * Set an integer value in an SQL statement.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param parameterIndex
     * @param v
     * @throws InternalRepositoryException
     */
    protected void setInt(PreparedStatement ps, String parameterName, int parameterIndex, int v) throws InternalRepositoryException {
        try {
            ps.setInt(parameterIndex, v);
        } catch (SQLException e) {
            throwSettingParameterException(ps, parameterName, e);
        }
    }
    
    /**
     * <p>
     * Set an integer value in an SQL statement.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param parameterIndex
     * @param v
     * @throws InternalRepositoryException
     */
    protected void setInt(PreparedStatement ps, String parameterName, int parameterIndex, Integer v) throws InternalRepositoryException {
        try {
            // A null Integer is bound as SQL NULL of type INTEGER; calling the unboxing setInt
            // with it would throw NullPointerException.
            if (v != null) {
                ps.setInt(parameterIndex, v);
            } else {
                ps.setNull(parameterIndex, Types.INTEGER);
            }
        } catch (SQLException e) {
            throwSettingParameterException(ps, parameterName, e);
        }
    }
    
    /**
     * <p>
     * Convenience method for setting a <code>String</code> parameter.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param npar
     * @param v
     * @throws InternalRepositoryException
     */
    protected void setString(PreparedStatement ps, String parameterName, int npar, String v) throws InternalRepositoryException {
        try {
            ps.setString(npar, v);
        } catch (SQLException e) {
            throwSettingParameterException(ps, parameterName, e);
        }
    }
    
    /**
     * <p>
     * Convenience method for setting a <code>UUID</code> parameter.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param npar
     * @param v
     * @throws InternalRepositoryException
     */
    protected void setUUID(PreparedStatement ps, String parameterName, int npar, UUID v) throws InternalRepositoryException {
        try {
            // A null UUID is bound as a null string, so the column ends up NULL.
            if(v == null) {
                ps.setString(npar, null);
            }
            else {
                ps.setString(npar, v.getUuidValue());
            }
        } catch (SQLException e) {
            throwSettingParameterException(ps, parameterName, e);
        }
    }
    
    /***
     * <p>
     * Convenience method for setting a <code>Timestamp</code> parameter.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param npar
     * @param v
     * @throws InternalRepositoryException
     */
    protected void setTimestamp(PreparedStatement ps, String parameterName, int npar, Timestamp v) throws InternalRepositoryException {
        try {
			// Some providers store timestamps as epoch milliseconds in a numeric column; v must
			// not be null on either path, because getTime() is called on the first.
			if (getDbProvider().storesLongsForTimestamps()) {
				ps.setLong(npar, v.getTime());
			} else {
				ps.setTimestamp(npar, v);
			}
        } catch (SQLException e) {
            throwSettingParameterException(ps, parameterName, e);
        }
    }
    
    /***
     * <p>
     * Convenience method for setting a <code>boolean</code> parameter.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param npar
     * @param v
     * @throws InternalRepositoryException
     */
    protected void setBoolean(PreparedStatement ps, String parameterName, int npar, boolean v) throws InternalRepositoryException {
        try {
            // Booleans are stored as 1 or 0 integers rather than a driver-specific boolean type.
            if (v)
				ps.setInt(npar, 1);
			else
				ps.setInt(npar, 0);
        } catch (SQLException e) {
            throwSettingParameterException(ps, parameterName, e);
        }
    }
    
	/**
	 * This method sets a byte array as a blob or bytes parameter, validating that
	 * the size of the byte array does not exceed the maximum size allowed
	 * 
	 * @param ps
	 * @param parameterName
	 * @param npar
	 * @param v
	 * @throws InternalRepositoryException
	 */
	protected void setBlob(PreparedStatement ps, String parameterName, int npar, byte[] v)
			throws InternalRepositoryException {
		// The size limit is checked before binding so an oversized payload fails with a size
		// message instead of a driver error; a null array skips the check and is bound as null.
		long n = DbDataValidityUtil.MAX_LOB_FILE_SIZE;
		if (v != null && v.length > n)
			throw new InternalRepositoryException(NLS.bind(ITEM_FILE_TOO_LARGE_MSG, parameterName, new Object[] {
					Integer.valueOf(v.length), Long.valueOf(n) }));

		try {
			// The binding call depends on the provider because drivers differ in how they accept
			// BLOB parameters.
			if (!getDbProvider().usesSetBytesForBlobTypes())
				ps.setObject(npar, v, Types.BLOB);
			else 
				ps.setBytes(npar, v);
		} catch (SQLException e) {
			throwSettingParameterException(ps, parameterName, e);
		}

	}
    
    /**
     * <p>
     * Marshall an item and set it as a blob parameter.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param npar
     * @param item
     * @throws InternalRepositoryException
     */
    protected void setDocument(PreparedStatement ps, String parameterName, int npar, Item item) throws InternalRepositoryException 
    {
        // Working copies are rejected so only non-working-copy item state reaches storage.
        if(item.isWorkingCopy()) {
            throw new InternalRepositoryException(SHOULD_NOT_STORE_MSG);
        }

        // Stored without compression; readers must treat this as ENCODING_BY_MARSHALLER rather
        // than the gzip encoding.
        byte[] bytes = marshalObjectToBytes( DocumentMediatorService.eObjectMarshaller, (EObject) item );
        setBlob(ps, parameterName, npar,  bytes);        
    }

    /**
     * <p>
     * Marshall an EMF Object into an array of bytes.
     * @param marshaller
     * @param eObject
     * @return
     * @throws InternalRepositoryException
     */
    protected byte[] marshalObjectToBytes(Marshaller marshaller, EObject eObject) throws InternalRepositoryException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // default 'marshal'
        try { 
            // Always UTF-8, so readers can decode the bytes without a stored charset.
            marshaller.marshalObjectToOutputStream(eObject, byteArrayOutputStream, AbstractDocumentMediatorService.UTF8);

        } catch (MarshallingException e) {
            // Display the object's string form
            String message = NLS.bind(FAILED_TO_SERIALIZE_MSG, eObject.toString());
            throw new InternalRepositoryException(message, e );  
        }
        return byteArrayOutputStream.toByteArray();
    }
    
    /**
     * <p>
     * Marshall an item with GZIP compression and set it as a blob parameter.
     * </p>
     * 
     * @param ps
     * @param parameterName
     * @param npar
     * @param item
     * @throws InternalRepositoryException
     */
    protected void setDocumentGZIP(PreparedStatement ps, String parameterName, int npar, Item item) throws InternalRepositoryException 
    {
        if(item.isWorkingCopy()) {
            throw new InternalRepositoryException(SHOULD_NOT_STORE_ATTRIBUTE_MSG);
        }

        // Gzip-compressed output; readers must use the gzip decoding path
        // (ENCODING_BY_MARSHALLER_AND_GZIP).
        byte[] bytes = marshalObjectToBytesUsingGzip( DocumentMediatorService.eObjectMarshaller, (EObject) item );
        setBlob(ps, parameterName, npar,  bytes);        
    }

    /**
     * <p>
     * Marshall an EMF Object into an array of bytes with compression.
     * @param marshaller
     * @param eObject
     * @return
     * @throws InternalRepositoryException
     */
    protected byte[] marshalObjectToBytesUsingGzip(Marshaller marshaller, EObject eObject) throws InternalRepositoryException {

        // The limit in setBlob applies to these compressed bytes, not the uncompressed document.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // We need to GZip the data.              
        GZIPOutputStream zipOutputStream = null;
        
        try { 
            // Create the zip output stream.
            zipOutputStream = new GZIPOutputStream(byteArrayOutputStream);

            // Use the marshaller to write to the compressed output stream.
            marshaller.marshalObjectToOutputStream(eObject, zipOutputStream, AbstractDocumentMediatorService.UTF8);
            
        } catch (MarshallingException e) {
            // Display the object's string form
            String message = NLS.bind(FAILED_TO_SERIALIZE_MSG, eObject.toString());
            throw new InternalRepositoryException(message, e );  

        } catch (IOException e) { 
            throw new InternalRepositoryException(e);

        } finally {
            // Close the output stream.
            closeStream(zipOutputStream);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * <p>
     * Close an output stream.
     * </p>
     * 
     * @param outputStream
     * @throws InternalRepositoryException
     */
    protected void closeStream(OutputStream outputStream) throws InternalRepositoryException {
        try {
            if(outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) { 
            throw new InternalRepositoryException(e);
        }
    }

    /**
     * <p>
     * Check a result to verify that it is equal to 1.
     * </p>
     * 
     * @param result
     * @throws TeamRepositoryException
     */
    public void validateResult(int result) throws TeamRepositoryException {
        // Exactly one affected row is required; 0 or more than 1 is reported with the SQL and
        // handle.
        if (result == 1)
			return;
		String message = NLS.bind(SINGLE_ROW_OPERATION_FAILED_MSG, getSQL(), handleToString());
		InternalRepositoryException ex = new InternalRepositoryException(message);
		ex.setData(getHandle());
		throw ex;
    }
    
    /**
     * <p>
     * Throw {@link ItemNotFoundException} if result != 1. 
     * </p>
     * 
     * @param result
     * @throws TeamRepositoryException
     */
    protected void oneOrNotFound(int result) throws TeamRepositoryException {
        // Any count other than 1 is reported as the item not existing, including counts above 1.
        if (result != 1)
        {
            String message = NLS.bind(ITEM_NOT_FOUND_MSG, handleToString());
            throw new ItemNotFoundException(message, getHandle());
        }        
    }

    /**
     * <p>
     * Throw {@link StaleDataException} if result != 1.
     * </p>
     * 
     * @param result
     * @throws TeamRepositoryException
     */
    protected void oneOrStaleData(int result) throws TeamRepositoryException {
        // Used for optimistic checks: a count other than one means another writer changed the row,
        // and the actual count is put in the message.
        if (result == 1)
			return;
		String message = NLS.bind(EXPECTED_ONE_ROW_MSG, Integer.valueOf(result), handleToString());
		throw new StaleDataException(message, getHandle());
        
    }

    /**
     * <p>
     * Convert a JDBC exception into a {@link InternalRepositoryException}.
     * 
     * </p>
     * 
     * @param ex
     * @param reciever
     * @throws TeamRepositoryException
     */
    public void handleExecuteException(SQLException ex, IRowReceiver reciever) throws TeamRepositoryException {
        // The receiver builds the exception so it can include its own context; this method always
        // throws.
        throw reciever.createIRE(SQL_STMT_FAILED_MSG, getSQL(), this, ex);
    }
    
    /**
     * <p>
     * Return a string with the handle value or a message indicating there is no handle.
     * </p>
     * 
     * @return
     */
    public String handleToString() {
        if(handle == null) {
            return NULL;
        }
        return handle.toString();
    }
    
    /**
     * <p>
     * Return true if the row needs to be rewritten.
     * </p>
     * 
     * @return
     */
    public boolean needsRewrite() {   
        return false;
    }

    public IDbProvider getDbProvider() {
        return RepositoryDatabase.getCurrentDatabase().getDbProvider();
    }
    
}

package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.GZIPInputStream;

/**
 * Base for fetchers that read stored item state: reads the encoding column, the raw or
 * gzip-decoded blob, and demarshals it into an object.
 */
public abstract class AbstractObjectFetcher extends FetchRows {

    /*
     * ====================================================================*
     * STATIC CONSTANTS
     *
     * *
     */

    /** Message indicating a problem getting the encoding value from an item_state row */
    static final String VAL_ENCODING_MSG = Messages.getServerString("AbstractObjectFetcher.unableToReadValueEncoding"); //$NON-NLS-1$

    /** Message indicating a problem getting the item_state itself from an item_state row */
    static final String UNABLE_TO_READ_COLUMN_MSG = Messages.getServerString("AbstractObjectFetcher.unableToReadItemValueColumn"); //$NON-NLS-1$

    /** Message indicating a problem extracting the data from IItemState.item_value as a binary stream. */
    static final String UNABLE_TO_EXTRACT_MSG = Messages.getServerString("AbstractObjectFetcher.unableToExtractBinaryStream"); //$NON-NLS-1$

    /** Message indicating the an attempt to decompress an item_state binary stream failed */
    static final String FAILED_TO_UNZIP_MSG = Messages.getServerString("AbstractObjectFetcher.failedToUnzipBlobStream");  //$NON-NLS-1$

    static final String UNABLE_TO_DEMARSHALL_MSG = Messages.getServerString("AbstractObjectFetcher.unableToDemarshallItemState"); //$NON-NLS-1$;

    /*
     * ====================================================================*
     * PUBLIC CONSTRUCTOR
     *
     * *
     */

    /**
     * <p>
     * Create a new instance.
     * </p>
     *
     * @param conn
     * @param query
     * @param parameters
     * @throws SQLException
     */
    public AbstractObjectFetcher(Connection conn, String query, Object[] parameters) throws SQLException {
        super(conn, query, parameters);
    }

    /**
     * <p>
     * Create a new instance.
     * </p>
     *
     * @param conn
     * @param query
     * @param parmTypes
     * @param parameters
     * @throws SQLException
     */
    public AbstractObjectFetcher(Connection conn, String query, int[] parmTypes, Object[] parameters) throws SQLException {
        super(conn, query, parmTypes, parameters);
    }

    /**
     * <p>
     * Create a new instance that wraps an existing result set.
     * </p>
     *
     * @param rs
     */
    public AbstractObjectFetcher(ResultSet rs) {
        super( rs );
    }

    /*
     * ====================================================================*
     * PUBLIC METHODS
     *
     * *
     */

    /**
     * <p>
     * Read the encoding value of the item_state.
     * </p>
     *
     * @param ndx The index into the item_state row for the encoding value.
     * @return The encoding value.
     * @throws InternalRepositoryException
     */
    protected int getEncoding( int ndx ) throws InternalRepositoryException {

        try {
            // A SQL NULL encoding comes back as 0 under JDBC getInt rules, which matches neither
            // ENCODING_BY_MARSHALLER (1) nor ENCODING_BY_MARSHALLER_AND_GZIP (2).
            int val = getInt( ndx );
            return val;
        }
        catch(SQLException e) {
            throw new InternalRepositoryException(VAL_ENCODING_MSG, e);
        }
    }

    /**
     * <p>
     * Get the data from an item_state row as an {@link InputStream}.
     * </p>
     *
     * @param ndx is the index of the column with the <code>IItemState.item_value</code>
     * @return
     * @throws InternalRepositoryException
     */
    protected InputStream getRawBinaryStream(int ndx) throws InternalRepositoryException {
        InputStream is = null;

        // Returns null for a SQL NULL column; callers must check before wrapping the stream.
        try {
            is = getBinaryStream( ndx );
            return is;
        }
        catch(SQLException e) {

            // THROW a standard exception.
            throw new InternalRepositoryException(UNABLE_TO_READ_COLUMN_MSG, e );
        }
    }

    /**
     * <p>
     * Get an {@link InputStream} for a row in the <code>ITEM_STATE</code> table.
     * The stream is initially compressed.
     * </p>
     *
     * @param ndx The index of the column in the <code>ITEM_STATE</code> row that has the data.
     * @return
     * @throws InternalRepositoryException
     */
    protected InputStream getUnGzippedBinaryStream(int ndx) throws InternalRepositoryException {

        try {
            InputStream rawBinaryStream = getRawBinaryStream(ndx);
            // A NULL column yields null here, which deserializeObject in turn maps to a null
            // object.
            if(rawBinaryStream == null) {
                return null;
            }

            /*
             * Uncompress the data.
             */
            GZIPInputStream uncompressedStream = new GZIPInputStream(rawBinaryStream, 8192);
            return uncompressedStream;

        } catch (IOException e) { // If we cannot uncompress the stream, stop processing immediately.

            // THROW a standard exception.
            throw new InternalRepositoryException(FAILED_TO_UNZIP_MSG, e );
        }
    }

    /**
     * <p>
     * Return an <code>Object</code> demarshalled from the {@link InputStream}
     * for the data in <code>ITEM_STATE</code>.
     * </p>
     *
     * @param marshaller
     * @param inputStream
     * @param encoding
     * @return The object for the row, or null if the input stream is null
     * @throws InternalRepositoryException
     */
    protected Object deserializeObject(EObjectMarshaller marshaller, InputStream inputStream, int encoding) throws InternalRepositoryException {

        // Lets the null from a NULL column flow through to a null result without a separate check
        // by the caller.
        if(inputStream == null) {
            return null;
        }

        Object object = null;

        try {
            object = marshaller.demarshalInputStreamToObject( inputStream );

        } catch (MarshallingException e) {
            // The encoding is only put into the error message; the same marshaller call is used
            // whatever its value.
            String message = NLS.bind(UNABLE_TO_DEMARSHALL_MSG, encoding);
            throw new InternalRepositoryException(message, e);
        }

        return object;
    }

}

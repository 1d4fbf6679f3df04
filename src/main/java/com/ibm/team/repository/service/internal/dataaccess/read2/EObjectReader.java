package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;
import com.ibm.team.repository.service.internal.dataaccess.transformer.InvalidPropertyException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Base of the readers that build EMF objects of one class from the rows of its table. The
 * single-valued feature readers each read a run of columns of a row, in the order of
 * {@link #allColumns}; the many-valued feature readers load their values with queries of their
 * own once the rows are read.
 */
public abstract class EObjectReader {

    /**
     * Resolved once when the class is initialized; it is bound with the class name only when
     * reading a result set fails.
     */
    static final String PROCESSING_RESULT_SET_MSG = Messages.getServerString("EObjectReader.processingResultSet"); //$NON-NLS-1$

    /** The class of the objects read. */
    protected final EClass clazz;
    /** The factory creating the objects read. */
    protected final EFactory classFactory;
    /** The table the objects are read from. */
    protected final TableMap tableMap;
    /** The readers of the single-valued features, in column order. */
    protected final List singleValuedFeatureReaders;
    /** Single-valued feature readers by EStructuralFeature. */
    protected final Map singleValuedFeatureReaderMap;
    /** Readers of the values kept in other tables, by EStructuralFeature. */
    protected final Map manyValuedFeatureReaderMap;
    /** All the columns the single-valued feature readers read, in their order. */
    protected final List<ColumnMap> allColumns;

    /**
     * Creates the reader.
     *
     * @param clazz the class of the objects read
     * @param tableMap the table they are read from
     * @param singleValuedFeatureReaders the single-valued feature readers, in column order
     * @param singleValuedFeatureReaderMap the same readers by feature
     * @param manyValuedFeatureReaderMap the readers of values kept in other tables, by feature
     * @param allColumns the columns of all the single-valued feature readers
     */
    public EObjectReader(EClass clazz, TableMap tableMap, List singleValuedFeatureReaders,
            Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap, List<ColumnMap> allColumns) {
        this.clazz = clazz;
        // Objects are created by the factory of the class's own package, because create(clazz)
        // needs a factory that knows the class.
        this.classFactory = clazz.getEPackage().getEFactoryInstance();
        this.tableMap = tableMap;
        this.singleValuedFeatureReaders = singleValuedFeatureReaders;
        this.singleValuedFeatureReaderMap = singleValuedFeatureReaderMap;
        this.manyValuedFeatureReaderMap = manyValuedFeatureReaderMap;
        this.allColumns = allColumns;
    }

    /**
     * Runs a query reading all the single-valued features and hands each object to
     * {@link #processResult(Object, ResultSet, Map, Map)}.
     *
     * @see #executeQuery(Connection, String, Object[], String, List, Map, Map)
     */
    protected void executeQuery(Connection connection, String sqlBeforeParams, Object[] params,
            String sqlAfterParams, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        executeQuery(connection, sqlBeforeParams, params, sqlAfterParams, singleValuedFeatureReaders, fkToOwner, pkToSelf);
    }

    /**
     * Runs a query whose select list holds the columns of the given readers, in order. The query
     * text ends in an "IN " predicate; the parameter list for params is placed after it, in
     * blocks if there are many, followed by sqlAfterParams.
     *
     * @param connection the connection
     * @param sqlBeforeParams the query up to the parameter list
     * @param params the values of the parameter list
     * @param sqlAfterParams the query text after the parameter list
     * @param featureReaders the readers of the selected columns
     * @param fkToOwner passed on to processResult
     * @param pkToSelf passed on to processResult, which collects the objects in it
     * @throws InternalRepositoryException if the query or reading a row fails
     */
    protected void executeQuery(Connection connection, String sqlBeforeParams, Object[] params,
            String sqlAfterParams, List featureReaders, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        ResultSet resultSet = null;
        try {
            // However the parameters are split into blocks, all matching rows come back through
            // this one result set.
            resultSet = QueryByBlocksFactory.exec(connection, sqlBeforeParams, null, params, sqlAfterParams);
            while (resultSet.next()) {
                // The select list must hold the columns of featureReaders first and in the same
                // order, since each reader is handed its column by position from 1.
                Object value = transformResultSetToObjectPartial(resultSet, featureReaders);
                processResult(value, resultSet, fkToOwner, pkToSelf);
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped here, naming the class; an InternalRepositoryException
            // thrown by processResult passes through unchanged.
            throw new InternalRepositoryException(NLS.bind(PROCESSING_RESULT_SET_MSG, clazz.getName()), e);
        } finally {
            // Closing in finally also covers a failure in processResult; if exec threw, resultSet
            // is still null and closeResultSet skips it.
            closeResultSet(resultSet);
        }
    }

    /**
     * Does what is needed with one object read, typically adding it to pkToSelf under its key.
     *
     * @param value the object read
     * @param rs the result set, on the object's row
     * @param fkToOwner the owners by key, or null
     * @param pkToSelf the map collecting the objects read
     * @throws InternalRepositoryException if the row cannot be processed
     */
    protected abstract void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf)
            throws InternalRepositoryException;

    /**
     * Creates an object and sets its single-valued features from the current row, each reader
     * reading the columns it was created for. A value a reader finds invalid is left unset.
     *
     * @param resultSet the result set, on the row to read
     * @return the new object
     * @throws SQLException if reading fails
     */
    protected Object transformResultSetToObject(ResultSet resultSet) throws SQLException {
        EObject eObject = classFactory.create(clazz);
        // Unlike the partial variant, no column number is passed, so each reader must know where
        // its own columns are.
        for (Iterator i = singleValuedFeatureReaders.iterator(); i.hasNext();) {
            ISingleValuedFeatureReader featureReader = (ISingleValuedFeatureReader) i.next();
            try {
                // One invalid value skips only that feature; the rest of the row is still read.
                eObject.eSet(featureReader.getFeature(), featureReader.transformToObject(resultSet));
            } catch (InvalidPropertyException e) {
                // the feature keeps its default value
            }
        }
        return eObject;
    }

    /**
     * Creates an object and sets the features of the given readers, whose columns come first in
     * the row, in order.
     *
     * @param resultSet the result set, on the row to read
     * @param featureReaders the readers of the selected columns
     * @return the new object
     * @throws SQLException if reading fails
     */
    protected Object transformResultSetToObjectPartial(ResultSet resultSet, List featureReaders) throws SQLException {
        // JDBC counts columns from 1, so the first reader starts at the first column.
        return transformResultSetToObjectPartial(resultSet, featureReaders, 1);
    }

    /**
     * Creates an object and sets the features of the given readers, whose columns follow one
     * another from columnNumber on.
     *
     * @param resultSet the result set, on the row to read
     * @param featureReaders the readers of the selected columns
     * @param columnNumber the first column, counted from 1
     * @return the new object
     * @throws SQLException if reading fails
     */
    protected Object transformResultSetToObjectPartial(ResultSet resultSet, List featureReaders, int columnNumber)
            throws SQLException {
        EObject eObject = classFactory.create(clazz);
        for (Iterator i = featureReaders.iterator(); i.hasNext();) {
            ISingleValuedFeatureReader featureReader = (ISingleValuedFeatureReader) i.next();
            try {
                eObject.eSet(featureReader.getFeature(), featureReader.transformToObject(resultSet, columnNumber));
            } catch (InvalidPropertyException e) {
                // the feature keeps its default value
            }
            // This advances even when the value was invalid, so the next reader still starts at
            // its own columns. Readers of 1, 2 and 1 columns starting at 1 read column 1, columns
            // 2 to 3, and column 4.
            columnNumber += featureReader.getNumberOfColumns();
        }
        return eObject;
    }

    /**
     * Loads the values of those of the given features that are kept in other tables into the
     * objects of the map.
     *
     * @param connection the connection
     * @param structuralFeatures the features asked for
     * @param keyToObject the objects read, by the key their values refer to
     * @throws InternalRepositoryException if a query fails
     */
    protected void fetchManyValuedFeatures(Connection connection, List structuralFeatures, Map keyToObject)
            throws InternalRepositoryException {
        List<IFeatureReader> readers = new ArrayList<IFeatureReader>();
        for (Iterator i = structuralFeatures.iterator(); i.hasNext();) {
            // Features without a reader that loads from other tables are ignored.
            IFeatureReader reader = (IFeatureReader) manyValuedFeatureReaderMap.get((EStructuralFeature) i.next());
            // A reader registered under several features is kept once, so its queries run only
            // once.
            if (reader != null && !readers.contains(reader)) {
                readers.add(reader);
            }
        }
        fetchManyValuedFeaturesUsingFeatureReaders(connection, readers, keyToObject);
    }

    /**
     * Lets each of the readers load its values into the objects of the map.
     *
     * @param connection the connection
     * @param featureReaders the readers, each with {@link IFeatureReader#hasManyValuedFeatures()}
     * @param keyToObject the objects read, by the key their values refer to
     * @throws InternalRepositoryException if a query fails
     */
    protected void fetchManyValuedFeaturesUsingFeatureReaders(Connection connection, Collection featureReaders,
            Map keyToObject) throws InternalRepositoryException {
        // With no objects there are no keys to put in the parameter list, so no query is run.
        if (keyToObject.isEmpty()) {
            return;
        }
        for (Iterator i = featureReaders.iterator(); i.hasNext();) {
            IFeatureReader reader = (IFeatureReader) i.next();
            // Only readers that hold collections run queries; for the others there is nothing to
            // load.
            if (reader.hasManyValuedFeatures()) {
                reader.getManyValuedFeatures(connection, keyToObject);
            }
        }
    }

    /**
     * Closes a result set, ignoring failures.
     *
     * @param resultSet the result set, or null
     */
    protected void closeResultSet(ResultSet resultSet) {
        if (resultSet != null) {
            try {
                resultSet.close();
            } catch (SQLException e) {
                // nothing more can be done
            }
        }
    }
}

/*
 * Loads one many-valued feature for a whole batch of owner objects with a single query whose
 * parameters are the owners' foreign keys. Each row is turned into a value by the single-valued
 * reader, and the value is added to the collection of the owner whose key is in the row's
 * foreign-key column. When a primary-key column number has been set, each value is also recorded
 * under its primary key, and the helper reader then fills in the values' own many-valued features
 * in a second pass. Owners that got no rows end up with an empty list for the feature.
 * setPrimaryKeyColumnNumber must be called before getManyValuedFeatures for that second pass to
 * run.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public class ManyValuedFeatureReader implements IFeatureReader {

    final static String ERROR_EXECUTING_QUERY_MSG = Messages.getServerString("ManyValuedFeatureReader.errorQuery");
    final static String PROCESSING_RESULT_SET_MSG = Messages.getServerString("ManyValuedFeatureReader.processingResult");
    final static String UNABLE_TO_FETCH_PK_MSG = Messages.getServerString("ManyValuedFeatureReader.unableToFetchPK");
    final static String UNABLE_TO_FETCH_FK_MSG = Messages.getServerString("ManyValuedFeatureReader.unableToFetchFK");
    final static String FK_NUL_MSG = Messages.getServerString("ManyValuedFeatureReader.fkNull");

    private FeatureMap manyValuedFeatureMap;
    private final ISingleValuedFeatureReader singleValuedFeatureReader;
    private final String sqlBeforeParams;
    private final String sqlAfterParams;
    /**
     * Stays -1 until setPrimaryKeyColumnNumber is called, and is only read when pkColumnNumberSet
     * is true.
     */
    private int pkColumnNumber = -1;
    /**
     * JDBC column holding the owner's foreign key, counted from 1.
     */
    private final int fkColumnNumber;
    private boolean pkColumnNumberSet;

    public ManyValuedFeatureReader(final FeatureMap featureMap, final ISingleValuedFeatureReader singleValuedFeatureReader, final String sqlBeforeParams, final String sqlAfterParams, final int fkColumnNumber) {

        this.manyValuedFeatureMap = featureMap;
        this.singleValuedFeatureReader = singleValuedFeatureReader;
        this.sqlBeforeParams = sqlBeforeParams;
        this.sqlAfterParams = sqlAfterParams;
        this.fkColumnNumber = fkColumnNumber;
        pkColumnNumberSet = false;
    }

    //  values for columnNumber start with 1
    public void setPrimaryKeyColumnNumber(int columnNumber) {
        pkColumnNumber = columnNumber;
        pkColumnNumberSet = true;
    }

    public EStructuralFeature getFeature() {
        return manyValuedFeatureMap.getFeature();
    }

    public int getType() {
        return 4;
    }

    public boolean hasManyValuedFeatures() {
        return true;
    }

    /**
     * fkToOwner maps foreign-key values to owning EObjects, and its keys become the query
     * parameters. A row's foreign key is looked up in this map by equality, so its type must match
     * the keys.
     */
    public void getManyValuedFeatures(Connection conn, Map fkToOwner) throws InternalRepositoryException {
        final Map pkToSelf = new HashMap();
        executeQuery(conn, sqlBeforeParams, fkToOwner.keySet().toArray(), sqlAfterParams, fkToOwner, pkToSelf);

        // The second pass needs the single-valued reader to be a HelperReader, or the cast throws
        // ClassCastException.
        if (pkColumnNumberSet) {
                ((HelperReader) singleValuedFeatureReader).fetchManyValuedFeatures(conn, pkToSelf);
            }
        }

    private void executeQuery(Connection conn, String sqlBeforeParams, Object[] params, String sqlAfterParams, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        ResultSet resultSet = null;
        try {
            resultSet = QueryByBlocksFactory.exec(conn, sqlBeforeParams, null, params, sqlAfterParams);
            while (resultSet.next()) {

                Object value = singleValuedFeatureReader.transformToObject(resultSet);

                processResult(value, resultSet, fkToOwner, pkToSelf);
            }
            // Runs only after every row has been added, so the empty default lands only on owners
            // that no row touched.
            setDefaultValueForUnSetManyValuedFeature(fkToOwner, manyValuedFeatureMap.getFeature());
        } catch (InternalRepositoryException e) {
            // Rewraps with the generic query message. SQL failures below are instead reported with
            // the feature name.
            throw new InternalRepositoryException(ERROR_EXECUTING_QUERY_MSG, e);
        } catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind(PROCESSING_RESULT_SET_MSG, manyValuedFeatureMap.getFeature().getName()), e);
        } finally {
            // Runs on success and on every failure path, so the result set is closed before any
            // exception leaves.
            closeResultSet(resultSet);
        }
    }

    //  Base on the pk fetch the non-containment feature and create an association.
    private void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf) throws InternalRepositoryException {
        // The foreign key is read and checked for every row before the primary key, so a row with
        // a null foreign key fails even when the value is null.
        addFeatureValue(rs, value, fkColumnNumber, fkToOwner, manyValuedFeatureMap.getFeature());
        if (pkColumnNumberSet) {
            final Object key;
            try {
                key = rs.getObject(pkColumnNumber);
            } catch (SQLException e) {
                throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FETCH_PK_MSG, manyValuedFeatureMap.getFeature().getName()), e);
            }
            // Rows with the same primary key overwrite each other, leaving the last row's value.
            pkToSelf.put(key, value);
        }
    }

    /*
     * Given the foriegn key iteratively retrieve all its parent and associate this value
     * to them.
     */
    private void addFeatureValue(ResultSet rs, Object value, int fkColumnNumber, Map fkToOwner, EStructuralFeature feature) throws InternalRepositoryException {
        final Object key;
        try {
            key = rs.getObject(fkColumnNumber);
        } catch (SQLException e) {
            throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FETCH_FK_MSG, manyValuedFeatureMap.getFeature().getName()), e);
        }
        //See if it is possible for key to be null.
        if (key == null) {
            // A row without a foreign key cannot be tied to an owner, so reading stops with an
            // error.
            throw new InternalRepositoryException(NLS.bind(FK_NUL_MSG, manyValuedFeatureMap.getFeature().getName()));
        }
        if (value != null) {
            final EObject owner = (EObject) fkToOwner.get(key);
            //   Fetch the list
            final Collection destination = (Collection) owner.eGet(feature);
            // Adds to the live list returned by eGet, so the owner changes in place. Two rows with
            // the same foreign key add two values to that owner.
            destination.add(value);
        }

    }

    private void setDefaultValueForUnSetManyValuedFeature(Map fkToOwner, EStructuralFeature feature) {
        for (Iterator i = fkToOwner.values().iterator(); i.hasNext(); ) {
            EObject eObject = (EObject) i.next();
            // EMF reports an empty many-valued list as unset, so this catches every owner that
            // received no values.
            if (!eObject.eIsSet(feature)) {
                eObject.eSet(feature, Collections.EMPTY_LIST);
            }
        }
    }

    protected void closeResultSet(ResultSet resultSet) {

        if (resultSet != null) {
            try {
                resultSet.close();
                resultSet = null;
            } catch (SQLException e) {
                // TODO our own exception here...
            }
        }
    }

}

package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Reads a helper object from a run of columns: either the columns of a single-valued helper
 * feature inlined in its owner's row, or the columns of a row of a helper collection table. The
 * helper's own collections are kept in tables keyed by the helper's internal id.
 */
public class HelperReader extends EObjectReader implements ISingleValuedFeatureReader {

    private static final EAttribute INTERNAL_ID = RepositoryPackage.eINSTANCE.getHelper_InternalId();

    /** The map of the feature whose values are the helpers. */
    private final FeatureMap helperFeatureMap;

    /**
     * Creates the reader.
     *
     * @param featureMap the map of the helper-valued feature
     * @param columnsToSelect the columns of the helper's single-valued features
     * @param singleValuedFeatureReaders the readers of those features, in column order
     * @param singleValuedFeatureReaderMap the same readers by feature
     * @param manyValuedFeatureReaderMap the readers of the helper's collections, by feature
     */
    public HelperReader(FeatureMap featureMap, List<ColumnMap> columnsToSelect, List singleValuedFeatureReaders,
            Map singleValuedFeatureReaderMap, Map manyValuedFeatureReaderMap) {
        // The objects read are of the feature's referenced type; their columns are those of the
        // feature map's table.
        super(featureMap.getEReferenceType(), featureMap.getTableMap(), singleValuedFeatureReaders,
                singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, columnsToSelect);
        this.helperFeatureMap = featureMap;
    }

    /** {@inheritDoc} */
    public List<ColumnMap> getColumns() {
        // For a helper inlined in its owner, these are columns of the owner's row, not of a table
        // of its own.
        return allColumns;
    }

    /** {@inheritDoc} */
    public int getNumberOfColumns() {
        return allColumns.size();
    }

    /** {@inheritDoc} */
    public EStructuralFeature getFeature() {
        return helperFeatureMap.getFeature();
    }

    /** {@inheritDoc} */
    public int getType() {
        return HELPER_FEATURE;
    }

    /**
     * Reads the helper from the columns this reader was created for; a row without an internal id
     * holds no helper.
     */
    public Object transformToObject(ResultSet rs) throws SQLException {
        return presentOrNull((EObject) transformResultSetToObject(rs));
    }

    /**
     * Reads the helper from the columns starting at the given one.
     */
    public Object transformToObject(ResultSet rs, int column) throws SQLException {
        return presentOrNull((EObject) transformResultSetToObjectPartial(rs, singleValuedFeatureReaders, column));
    }

    private static EObject presentOrNull(EObject helper) {
        // A null internal id means the columns hold no helper, so the owner gets null instead of
        // an empty helper. An id that fails to read is also left unset and gives null.
        return helper.eGet(INTERNAL_ID) == null ? null : helper;
    }

    /**
     * @return true when the helper has collections of its own
     */
    public boolean hasManyValuedFeatures() {
        return !manyValuedFeatureReaderMap.isEmpty();
    }

    /**
     * Loads the collections of the helpers held by the given owners, for a helper feature
     * inlined in the owners' rows.
     *
     * @param connection the connection
     * @param ownersByKey the owners read
     * @throws InternalRepositoryException if a query fails
     */
    public void getManyValuedFeatures(Connection connection, Map ownersByKey) throws InternalRepositoryException {
        Map<String, EObject> helpersById = new HashMap<String, EObject>();
        EStructuralFeature feature = getFeature();
        for (Iterator i = ownersByKey.values().iterator(); i.hasNext();) {
            EObject owner = (EObject) i.next();
            // Owners of classes that lack this feature are skipped; eGet with a feature the class
            // does not have would throw.
            if (!owner.eClass().getEAllStructuralFeatures().contains(feature)) {
                continue;
            }
            EObject helper = (EObject) owner.eGet(feature);
            UUID id = helper == null ? null : (UUID) helper.eGet(INTERNAL_ID);
            if (id != null) {
                // Helpers are keyed by the raw id string, because their collection tables refer to
                // that id.
                helpersById.put(id.getUuidValue(), helper);
            }
        }
        // If no owner holds a helper, the map is empty and no query is run.
        fetchManyValuedFeatures(connection, helpersById);
    }

    /**
     * Loads the collections of the given helpers.
     *
     * @param connection the connection
     * @param helpersById the helpers, by raw internal id
     * @throws InternalRepositoryException if a query fails
     */
    public void fetchManyValuedFeatures(Connection connection, Map helpersById) throws InternalRepositoryException {
        fetchManyValuedFeaturesUsingFeatureReaders(connection, manyValuedFeatureReaderMap.values(), helpersById);
    }

    /**
     * Helpers are read as part of their owner's rows, never by a query of their own.
     */
    @Override
    protected void processResult(Object value, ResultSet rs, Map fkToOwner, Map pkToSelf)
            throws InternalRepositoryException {
        // nothing to do
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return "HelperReader(" + helperFeatureMap.computeFeaturePath() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}

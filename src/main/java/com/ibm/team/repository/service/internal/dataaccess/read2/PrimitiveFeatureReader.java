/*
 * Reads one single-valued feature by handing the conversion of result-set columns to a property
 * transformer. The columns come from the list given to the constructor, or from the feature map
 * when that list is null. It has no many-valued features, so getManyValuedFeatures does nothing.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EStructuralFeature;

public class PrimitiveFeatureReader implements ISingleValuedFeatureReader {
    final static String PRIM_TO_STRING = "PrimitiveFeatureReader(%s)"; //$NON-NLS-1$

    protected FeatureMap featureMap;
    protected final IPropertyTransformer transformer;
    protected final List<ColumnMap> columnMaps;

    public PrimitiveFeatureReader(FeatureMap fMap, IPropertyTransformer transformer,
            List colMaps) {
        this.featureMap = fMap;
        this.transformer = transformer;

        if (colMaps != null) {
            // A non-null list wins, even if it is empty, and then getNumberOfColumns returns 0.
            columnMaps = colMaps;
        } else {
            columnMaps = fMap.getColumnMaps();
        }
    }

    public EStructuralFeature getFeature() {
        return featureMap.getFeature();
    }

    public int getType() {
        return 0;
    }

    public boolean hasManyValuedFeatures() {
        return false;
    }

    public List getColumns() {
        return columnMaps;
    }

    public int getNumberOfColumns() {
        return getColumns().size();
    }


    public void getManyValuedFeatures(Connection conn, Map fkToOwner) throws InternalRepositoryException {
        /* no-op */
    }

    /**
     * This overload names the column explicitly. The one-argument overload lets the transformer
     * pick its columns itself.
     */
    public Object transformToObject(ResultSet rs, int columnNumber) throws SQLException {
            return transformer.transformToObject(rs, columnNumber);
}

    public Object transformToObject(ResultSet resultSet) throws SQLException {
        return transformer.transformToObject(resultSet);
    }

   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      // Labels the reader by its feature path, for example "PrimitiveFeatureReader(path)".
      return String.format(PRIM_TO_STRING,
                           featureMap.computeFeaturePath());
   }

}

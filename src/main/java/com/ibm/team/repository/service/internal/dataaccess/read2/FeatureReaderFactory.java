package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.dataaccess.transformer.AbstractHandleTransformer;
import com.ibm.team.repository.service.internal.dataaccess.transformer.ConcreteHandleTransformer;
import com.ibm.team.repository.service.internal.dataaccess.transformer.IPropertyTransformer;
import com.ibm.team.repository.service.internal.dataaccess.transformer.PropertyTransformerFactory;
import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;

/**
 * Builds the feature readers of a class from its mapping, so that they read the rows the savers
 * of write2 write: attributes from their column, item references from the referenced item id
 * column (and a type discriminator column for polymorphic references), helpers from their
 * columns inlined in the owner's row, and collections from their child tables.
 */
public class FeatureReaderFactory implements IItemReaderConstants {

    /** The factory. */
    public static final FeatureReaderFactory INSTANCE = new FeatureReaderFactory();

    private static final EAttribute ITEM_ID_ATTR = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
    private static final EAttribute INTERNAL_ID_ATTR = RepositoryPackage.eINSTANCE.getHelper_InternalId();

    private FeatureReaderFactory() {
        // Singleton.
    }

    /**
     * Fills the lists and maps with the readers of the features of an item class.
     *
     * @param clazz the item class
     * @param columnsToSelect receives the columns of the single-valued readers, in order
     * @param featureReaders receives the single-valued readers, in column order
     * @param singleValuedFeatureReaderMap receives the single-valued readers by feature
     * @param manyValuedFeatureReaderMap receives, by feature, the readers of values kept in other
     *            tables
     * @param itemTableMap the table map of the item class
     */
    public void populateFeatureReaders(EClass clazz, List<ColumnMap> columnsToSelect,
            List<ISingleValuedFeatureReader> featureReaders, Map singleValuedFeatureReaderMap,
            Map manyValuedFeatureReaderMap, ItemTableMap itemTableMap) {
        // Item rows are read from column 1, so the first reader's columns start there.
        populate(itemTableMap.getFeatureMaps(clazz), 1, columnsToSelect, featureReaders, singleValuedFeatureReaderMap,
                manyValuedFeatureReaderMap);
    }

    private void populate(List featureMaps, int firstColumn, List<ColumnMap> columns,
            List<ISingleValuedFeatureReader> readers, Map singleValued, Map manyValued) {
        for (Object o : featureMaps) {
            FeatureMap featureMap = (FeatureMap) o;
            if (featureMap.isMany()) {
                // A collection takes no columns of the owner's row and is loaded by its own query,
                // so column numbering goes on unchanged.
                manyValued.put(featureMap.getFeature(), createCollectionReader((MultivaluedFeatureMap) featureMap));
                continue;
            }
            // Each reader starts right after the columns already collected at this level. Starting
            // at 1 with 3 columns collected, the next reader starts at column 4; inside a helper
            // starting at column 5 with 2 columns collected, it starts at column 7.
            ISingleValuedFeatureReader reader = createReader(featureMap, firstColumn + columns.size());
            // Columns and readers must be appended together and in the same order, because later
            // start columns are derived from the size of this list.
            columns.addAll(reader.getColumns());
            readers.add(reader);
            singleValued.put(featureMap.getFeature(), reader);
            // A helper with collections of its own is also listed as many-valued, so those
            // collections are loaded once the owners are read.
            if (reader.hasManyValuedFeatures()) {
                manyValued.put(featureMap.getFeature(), reader);
            }
        }
    }

    /**
     * Creates the reader of a feature whose columns start at the given column of the rows read.
     */
    private ISingleValuedFeatureReader createReader(FeatureMap featureMap, int firstColumn) {
        String path = featureMap.computeFeaturePath();
        if (featureMap.isHelperRef()) {
            List<ColumnMap> columns = new ArrayList<ColumnMap>();
            List<ISingleValuedFeatureReader> readers = new ArrayList<ISingleValuedFeatureReader>();
            Map singleValued = new HashMap();
            Map manyValued = new HashMap();
            // The helper's columns are numbered on from its own first column, inline in the
            // owner's row, and its collections go to its own many-valued map.
            populate(featureMap.getFeatureMaps(), firstColumn, columns, readers, singleValued, manyValued);
            // Helpers whose type is a subtype of CONTENT_CLASS get a ContentReader; every other
            // helper gets a HelperReader.
            if (CONTENT_CLASS.isSuperTypeOf(featureMap.getEReferenceType())) {
                return new ContentReader(featureMap, columns, readers, singleValued, manyValued);
            }
            return new HelperReader(featureMap, columns, readers, singleValued, manyValued);
        }
        if (featureMap.isItemRef()) {
            ColumnMap idColumn = featureMap.getFeatureMap(ITEM_ID_ATTR).getFirstAttributeColumn();
            ColumnMap discriminator = featureMap.getReferenceDiscriminatorColumn();
            if (discriminator != null) {
                // Polymorphic reference: the id is in firstColumn and the discriminator is right
                // after it, matching the order of the column list below.
                IPropertyTransformer transformer = new AbstractHandleTransformer(path, firstColumn, firstColumn + 1);
                return new PrimitiveFeatureReader(featureMap, transformer, Arrays.asList(idColumn, discriminator));
            }
            // Only the id column is read; the handle class is fixed by the declared reference
            // type.
            IPropertyTransformer transformer = new ConcreteHandleTransformer(path, firstColumn,
                    handleClass(featureMap.getEReferenceType()));
            return new PrimitiveFeatureReader(featureMap, transformer, Collections.singletonList(idColumn));
        }
        EAttribute attribute = (EAttribute) featureMap.getFeature();
        IPropertyTransformer transformer = PropertyTransformerFactory.INSTANCE.createPrimitivePropertyTransformer(path,
                attribute.getEAttributeType(), firstColumn);
        return new PrimitiveFeatureReader(featureMap, transformer,
                Collections.singletonList(featureMap.getFirstAttributeColumn()));
    }

    /**
     * Creates the reader of a collection: one query per batch of owners selects the value columns
     * and the parent key of the collection table, in position order when the table keeps one.
     */
    private ManyValuedFeatureReader createCollectionReader(MultivaluedFeatureMap featureMap) {
        ChildTableMap childTable = featureMap.getChildTableMap();
        // In the collection query the value columns come first, starting at column 1.
        ISingleValuedFeatureReader valueReader = createReader(featureMap, 1);
        List<ColumnMap> columns = valueReader.getColumns();
        ColumnMap parentKey = childTable.getParentKeyColumn();
        StringBuffer sql = new StringBuffer(128).append("SELECT "); //$NON-NLS-1$
        for (ColumnMap column : columns) {
            sql.append(column.getDbName()).append(", "); //$NON-NLS-1$
        }
        // The parent key is selected after all the value columns, so it is column columns.size() +
        // 1: with 3 value columns it is column 4.
        sql.append(parentKey.getDbName()).append(" FROM ").append(childTable.getQualifiedName()) //$NON-NLS-1$
                .append(" WHERE ").append(parentKey.getDbName()).append(" IN "); //$NON-NLS-1$ //$NON-NLS-2$
        ColumnMap position = featureMap.getPositionColumn();
        // Without a position column there is no ORDER BY, so the values come in whatever order the
        // database returns them.
        String sqlAfterParams = position == null ? "" : " ORDER BY " + position.getDbName(); //$NON-NLS-1$ //$NON-NLS-2$
        ManyValuedFeatureReader reader = new ManyValuedFeatureReader(featureMap, valueReader, sql.toString(),
                sqlAfterParams, columns.size() + 1);
        if (valueReader instanceof HelperReader && valueReader.hasManyValuedFeatures()) {
            // nested collections refer to the helper's internal id
            ColumnMap idColumn = featureMap.getFeatureMap(INTERNAL_ID_ATTR).getFirstAttributeColumn();
            // indexOf counts from 0 and result set columns count from 1, hence the + 1.
            reader.setPrimaryKeyColumnNumber(columns.indexOf(idColumn) + 1);
        }
        return reader;
    }

    private static EClass handleClass(EClass referenceType) {
        if (ItemUtil.isHandle(referenceType)) {
            return referenceType;
        }
        ItemType itemType = ItemUtil.itemTypeFor(referenceType);
        // A type with no item type keeps its declared class.
        return itemType == null ? referenceType : ItemUtil.getHandleEClass(itemType);
    }
}

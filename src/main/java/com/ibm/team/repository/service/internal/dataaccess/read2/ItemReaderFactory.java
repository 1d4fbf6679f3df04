/*
 * Builds and caches one item reader per EMF item class, kept in a single shared instance.
 * getItemReader returns a cached reader or creates one. To create one, it checks that the class is
 * a strict subclass of ManagedItem or UnmanagedItem, lets FeatureReaderFactory fill the column
 * list and feature reader collections from the table map, and picks, in that order,
 * SimpleItemReader, AuditableReader, or VersionableReader for any other class.
 */
package com.ibm.team.repository.service.internal.dataaccess.read2;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public class ItemReaderFactory {

	/**
	 * Message template bound with the class name when validation rejects a class.
	 */
	static final String MUST_BE_VERSIONABLE_MSG = Messages.getServerString("ItemReaderFactory.mustBeAuditable"); //$NON-NLS-1$

	private static final int DEFAULT_SIZE = 30;
	
	public static ItemReaderFactory INSTANCE = new ItemReaderFactory();

	/**
	 * Guarded by synchronizing on the map itself. It is keyed by EClass alone, so the table map
	 * passed on later calls for a cached class is ignored.
	 */
	private final Map<EClass, IItemReader> cachedItemReaders = new HashMap<EClass, IItemReader>(DEFAULT_SIZE);
	
	private ItemReaderFactory() {}

	public ItemReader getItemReader(EClass clazz, ItemTableMap itemTableMap) {
		ItemReader itemReader;
		synchronized (cachedItemReaders) {
			itemReader = (ItemReader) cachedItemReaders.get(clazz);
			if (itemReader != null) {
				return itemReader;
			}
		}
		// The reader is built outside the lock, so other lookups are not held while it runs, and
		// two threads may each build one for the same class.
		itemReader = createItemReader(clazz, itemTableMap);
		synchronized (cachedItemReaders) {
			// If another thread cached a reader in the meantime, that entry is kept and this call
			// still returns the reader it built.
			ItemReader itemReader2 = (ItemReader) cachedItemReaders.get(clazz);
			if (itemReader2 == null) {
				cachedItemReaders.put(clazz, itemReader);
			}
		}		
		return itemReader;
	}

	/**
	 * Creates the reader matching the kind of item the class describes:
	 * a simple item, an auditable or a versionable.
	 * 
	 * @param clazz the Item class
	 * @param itemTableMap the table map of the Item class
	 */
	private ItemReader createItemReader(EClass clazz, ItemTableMap itemTableMap) {
		// Rejects unsupported classes with IllegalArgumentException before any feature readers are
		// built.
		validateClass(clazz);
		List<ColumnMap> columnsToSelect = new ArrayList<ColumnMap>();
		List<ISingleValuedFeatureReader> featureReaders = new ArrayList<ISingleValuedFeatureReader>();
		Map singleValuedFeatureReaderMap = new HashMap();
        Map manyValuedFeatureReaderMap = new HashMap();
		FeatureReaderFactory.INSTANCE.populateFeatureReaders(clazz, columnsToSelect, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemTableMap);
		ColumnMap itemIdColumn = getItemIdColumnMap(itemTableMap);
		// The simple-item check comes first, and only the auditable and versionable readers need
		// the state id column.
		if (isSimpleItem(clazz)) {
			return new SimpleItemReader(itemTableMap, columnsToSelect, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemIdColumn);
		}
		ColumnMap stateIdColumn = getStateIdColumnMap(itemTableMap);
		if (isAuditable(clazz)) {
			return new AuditableReader(itemTableMap, columnsToSelect, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemIdColumn, stateIdColumn);
		}
		// A valid class that is neither a simple item nor auditable gets a VersionableReader.
		return new VersionableReader(itemTableMap, columnsToSelect, featureReaders, singleValuedFeatureReaderMap, manyValuedFeatureReaderMap, itemIdColumn, stateIdColumn);
	}
	
    /**
     * Validate that the Item class is something that subclasses ManagedItem
     * or UnmanagedItem.
     * @param clazz the Item class
     */
    private void validateClass(EClass clazz) {
        if (isSubClass(RepositoryPackage.eINSTANCE.getManagedItem(), clazz) ||
                isSubClass(RepositoryPackage.eINSTANCE.getUnmanagedItem(), clazz)) {
            return;
        }
        throw new IllegalArgumentException(NLS.bind(MUST_BE_VERSIONABLE_MSG, clazz.getName()));
    }

    private boolean isSubClass(EClass base, EClass clazz) {
        // Strict subtype test: a class is not its own subclass, so passing ManagedItem itself
        // fails validation.
        if ((base != clazz) && (base.isSuperTypeOf(clazz))) {
            return true;
        }
        return false;
    }

	private boolean isAuditable(EClass clazz) {
		return isSubClass(RepositoryPackage.eINSTANCE.getAuditableHandle(), clazz);
	}
	
	private boolean isSimpleItem(EClass clazz) {
		return isSubClass(RepositoryPackage.eINSTANCE.getSimpleItemHandle(), clazz);
	}

	private ColumnMap getItemIdColumnMap(TableMap tableMap) {
		FeatureMap itemIdFeatureMap = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_ItemId());
		// Takes the first attribute column from the feature map of the item id feature.
		return itemIdFeatureMap.getFirstAttributeColumn();
	}

	private ColumnMap getStateIdColumnMap(TableMap tableMap) {
		FeatureMap itemIdFeatureMap = tableMap.getFeatureMap(RepositoryPackage.eINSTANCE.getItemHandle_StateId());
		return itemIdFeatureMap.getFirstAttributeColumn();
	}
}

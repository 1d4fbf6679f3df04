/*
 * Supplies object-relational mapping metadata for the repository package on top of
 * ComponentORMProvider. It adds fixed tables, extra indices on the ChangeEvent item table, and a
 * wrapped mediator service for ChangeEvent through overridden hooks. Every custom table goes
 * through createQualifiedTable, which checks the "SCHEMA.TABLE" name against the logical schema of
 * the current schema map before creating the table. Index columns are found through the item table
 * map's feature maps, reaching into a reference's ItemId sub-feature where the column belongs to a
 * referenced item.
 */
package com.ibm.team.repository.service.internal.db.metadata;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.ComponentORMProvider;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcorePackage;

public class RepositoryComponentMetadataProvider extends ComponentORMProvider {
	
	/**
	 * Looked up once from the package singleton; the index builders use these as keys into the
	 * item table map's feature maps, and CHANGE_EVENT is compared by identity in addCustomIndices.
	 */
	private static final EClass CHANGE_EVENT = RepositoryPackage.eINSTANCE.getChangeEvent();
	private static final EReference CHANGE_EVENT_ITEM = RepositoryPackage.eINSTANCE.getChangeEvent_Item();
	private static final EReference CHANGE_EVENT_PROCESS_AREA = RepositoryPackage.eINSTANCE.getChangeEvent_EventProcessArea();
	private static final EReference CHANGE_EVENT_AUTHOR = RepositoryPackage.eINSTANCE.getChangeEvent_EventAuthor();
	private static final EAttribute CHANGE_EVENT_CATEGORY = RepositoryPackage.eINSTANCE.getChangeEvent_EventCategory();
	private static final EAttribute ITEM_ID = RepositoryPackage.eINSTANCE.getItemHandle_ItemId();
	private static final EAttribute MODIFIED = RepositoryPackage.eINSTANCE.getItem_Modified();
	
	public RepositoryComponentMetadataProvider(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, EPackage epackage) {
		super(cmpms, mappingService, epackage);
	}

	public RepositoryComponentMetadataProvider(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService, String packageURI) {
		super(cmpms, mappingService, packageURI);
	}

	@Override
	public IMediatorService getMediatorService(EClass eClass) {
		// ChangeEvent is picked here by class name, not by identity as in addCustomIndices; every
		// other class gets the base mediator unchanged.
		if (eClass.getName().equals("ChangeEvent")) {
			return createChangeEventMediatorService(eClass);
		}
		
		return super.getMediatorService(eClass);
	}

	private IMediatorService createChangeEventMediatorService(EClass eClass) {
		// The ChangeEvent mediator only decorates the standard one, so a null from the base class
		// is passed back unwrapped rather than wrapped as null.
		IMediatorService standardService = super.getMediatorService(eClass);
		if (standardService == null) {
			return null;
		}
		
		return new ChangeEventMediatorService(standardService);
	}

	@Override
	protected void addCustomIndices(EClass eClass, AbstractORMap parentMap) {
		// An identity check against the EClass from RepositoryPackage.eINSTANCE, so a same-named
		// class from another EPackage gets no custom indices.
		if (eClass == CHANGE_EVENT) {
			addChangeEventCustomIndices(parentMap);
		}
		return;
	}

	private void addChangeEventCustomIndices(AbstractORMap parentMap) {
		// The indices need columns of an item table; a non-item map is rejected with
		// IllegalArgumentException here, before the cast below.
		if (! parentMap.getTableMap().isItem()) {
			throw new IllegalArgumentException("Parent Map must reference an item map");
		}
		ItemTableMap itemTableMap = (ItemTableMap) parentMap.getTableMap();
			
		addChangeEventByTypeIndex1(itemTableMap);
		addChangeEventByTypeIndex2(itemTableMap);
		addChangeEventByProcessAreaIndex(itemTableMap);
	}

	/**
	 * Adds an index on item type, modified and item id.
	 */
	private void addChangeEventByTypeIndex1(ItemTableMap tableMap) {
		ColumnMap itemIdCol = getSubColumn(tableMap, CHANGE_EVENT_ITEM, ITEM_ID);
		ColumnMap typeCol = getDiscriminatorColumn(tableMap, CHANGE_EVENT_ITEM);
		ColumnMap modifiedCol = getColumn(tableMap,  MODIFIED);
		// Column order sets the index key order: item type first, then modified, then item id. The
		// trailing comma in the initializer is legal Java and adds no element.
		ColumnMap[] cols = {typeCol, modifiedCol, itemIdCol,};
		addIndex(tableMap, cols, "CHANGE_EVENT_BY_TYPE1", false);
	}

	/**
	 * Adds an index on process area, author, item type, modified and item id.
	 */
	private void addChangeEventByTypeIndex2(ItemTableMap tableMap) {
		ColumnMap itemIdCol = getSubColumn(tableMap, CHANGE_EVENT_ITEM, ITEM_ID);
		ColumnMap typeCol = getDiscriminatorColumn(tableMap, CHANGE_EVENT_ITEM);
		// Process area and author are references, so each resolves to the ItemId column of the
		// referenced item rather than to a column of its own.
		ColumnMap processAreaCol = getSubColumn(tableMap, CHANGE_EVENT_PROCESS_AREA, ITEM_ID);		
		ColumnMap authorCol = getSubColumn(tableMap, CHANGE_EVENT_AUTHOR, ITEM_ID);
		ColumnMap modifiedCol = getColumn(tableMap,  MODIFIED);
		ColumnMap[] cols = {processAreaCol, authorCol, typeCol, modifiedCol, itemIdCol,};
		addIndex(tableMap, cols, "CHANGE_EVENT_BY_TYPE2", false);
	}

	/**
	 * Adds an index on process area, modified and category.
	 */
	private void addChangeEventByProcessAreaIndex(ItemTableMap tableMap) {
		ColumnMap processAreaCol = getSubColumn(tableMap, CHANGE_EVENT_PROCESS_AREA, ITEM_ID);		
		ColumnMap modifiedCol = getColumn(tableMap,  MODIFIED);
		ColumnMap categoryCol = getColumn(tableMap,  CHANGE_EVENT_CATEGORY);
		ColumnMap[] cols = {processAreaCol, modifiedCol, categoryCol};
		addIndex(tableMap, cols, "CHANGE_EVENT_BY_PROCESS_AREA", false);
	}

	/**
	 * Requires the whole name to be exactly two word-character parts joined by one dot. For
	 * "REPOSITORY.ALL_TYPES", group 1 is "REPOSITORY" and group 2 is "ALL_TYPES"; "A.B.C" or a
	 * name with no dot fails and throws below.
	 */
	private static Pattern TABLE_PATTERN  = Pattern.compile("(\\w+)\\.(\\w+)");
	
	protected Table createQualifiedTable(String qualifiedTableName) throws MappingException {
		Matcher matcher = TABLE_PATTERN.matcher(qualifiedTableName);
		if (matcher.matches()) {
			String logicalSchema = matcher.group(1);
			String logicalTable = matcher.group(2);
			String currentLogicalSchema =  getSchemaMap().getSchema().getLogicalName();
			
			// Compared without case, so "repository" would pass against "REPOSITORY"; any other
			// schema stops mapping with a MappingException.
			if (!logicalSchema.equalsIgnoreCase(currentLogicalSchema)) {
				String message = NLS.bind("The table was qualified with the \"{0}\" logical schema but was being put in the \"{1}\" logical schema",logicalSchema, new Object[] {currentLogicalSchema});
				throw new MappingException(message); 
			}
			// Only the table part is passed on; the schema comes from the current schema map that
			// was just checked.
			return createNewTable(logicalTable);
		}
		else {
			String message = NLS.bind("The table \"{0}\" is not match the required pattern",qualifiedTableName, new Object[] {});
			throw new MappingException(message);
		}
	}

	@Override
	protected void addCustomTables() throws MappingException {
		// Each step can throw MappingException from createQualifiedTable, which leaves the tables
		// after it undefined.
		defineAllTypesTable();
		defineDeletedItemsTable();
		defineItemToTypesTable();
		defineCurrentsTable();
		defineItemStatesTable();
		defineContentStorageTable();
		defineUserContextTable();
		defineContextURLMappingTable();
	}

	private void defineAllTypesTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.ALL_TYPES");
		// ALL_TYPES pairs an int DBID key with a type name of up to 1000 characters; several
		// tables below hold int ITEM_TYPE_DBID columns of the same type.
		Column dbidCol = createColumn(table, EcorePackage.eINSTANCE.getEInt(), "DBID", false);
		createStringColumn(table, "ITEM_TYPE", 1000, false);
		addPrimaryKey(table, dbidCol);
	}

	private void defineDeletedItemsTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.DELETED_ITEMS");
		Column uuidColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false);
		createColumn(table, RepositoryPackage.eINSTANCE.getTimestamp(), "DELETED_WHEN", false);
		createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "DELETED_BY", false);
		createColumn(table, EcorePackage.eINSTANCE.getEInt(), "ITEM_TYPE_DBID", false);
		createColumn(table, EcorePackage.eINSTANCE.getEBoolean(), "CONTENT_DELETED", false);
		createColumn(table, EcorePackage.eINSTANCE.getEBoolean(), "STATES_DELETED", false);
		
		// Keyed on the item UUID alone, so a deleted item has at most one row here.
		addPrimaryKey(table, uuidColumn);
	}
	private void defineItemToTypesTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.ITEM_TYPES");
		Column uuidColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false);
		Column dbidColumn = createColumn(table, EcorePackage.eINSTANCE.getEInt(), "ITEM_TYPE_DBID", false);
		addPrimaryKey(table, uuidColumn);
		// A non-unique index so items can be found by their type DBID.
		addIndex(table, new Column[] {dbidColumn}, "ITEM_TYPES_IT", false);
	}

	private void defineCurrentsTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.ITEM_CURRENTS");
		Column itemColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false);
		createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "STATE_UUID", false);
		// Keyed on the item UUID, so each item maps to exactly one STATE_UUID.
		addPrimaryKey(table, itemColumn);
	}
	private void defineItemStatesTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.ITEM_STATES");
		Column itemColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "ITEM_UUID", false);
		Column keyColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "KEY_UUID", false);
		Column modifiedColumn = createColumn(table, RepositoryPackage.eINSTANCE.getTimestamp(), "MODIFIED", false);
		Column dbidColumn = createColumn(table, EcorePackage.eINSTANCE.getEInt(), "ITEM_TYPE_DBID", false);
		createColumn(table, EcorePackage.eINSTANCE.getEInt(), "VAL_ENCODING", false);
		createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "ITEM_VALUE", false);
		// The key is KEY_UUID, not ITEM_UUID, so one item can have many state rows.
		// ITEM_STATES_ITEMID serves lookups by item, and ITEM_STATES_MOD orders rows by type, then
		// modified, then item.
		addPrimaryKey(table, keyColumn);
		addIndex(table, new Column[] {dbidColumn, modifiedColumn, itemColumn}, "ITEM_STATES_MOD", false);
		addIndex(table, new Column[] {itemColumn}, "ITEM_STATES_ITEMID", false);
	}
	
	private void defineContentStorageTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.CONTENT_STORAGE");
		Column uuidColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "uuid", false);
		createColumn(table, EcorePackage.eINSTANCE.getEBoolean(), "claimed", false);
		Column ownerColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "owner_item_uuid", false);
		createColumn(table, EcorePackage.eINSTANCE.getEInt(), "owner_item_type_dbid", false);			
		createColumn(table, EcorePackage.eINSTANCE.getELong(), "file_size", false);
		createStringColumn(table, "mime_type", 255, true);
		createColumn(table, RepositoryPackage.eINSTANCE.getTimestamp(), "modified", false);
		createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "delta_parent", true);
		createColumn(table, EcorePackage.eINSTANCE.getEInt(), "compression_method", false);
		createColumn(table, EcorePackage.eINSTANCE.getEInt(), "line_delimiter", false);
		createColumn(table, EcorePackage.eINSTANCE.getELong(), "content_hash_code", false);
		createStringColumn(table, "character_encoding", 255, true);
		createColumn(table, EcorePackage.eINSTANCE.getELong(), "stored_length", false);
		createColumn(table, EcorePackage.eINSTANCE.getEByteArray(), "content_bytes", true);
		addPrimaryKey(table, uuidColumn);
		// Indexes the owning item's UUID so content rows can be found by owner; the primary key
		// covers lookups by content UUID.
		addIndex(table, new Column[] {ownerColumn}, "content_of_item", false);
	}

	private void defineUserContextTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.CONTEXT_MEMBERS");
		Column contextIdColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "CONTEXT_UUID", false);
		Column memberIdColumn = createColumn(table, RepositoryPackage.eINSTANCE.getUUID(), "MEMBER_UUID", false);
		// The composite key lets each context and member pair appear only once; the two
		// single-column indices allow lookups from either side.
		addPrimaryKey(table, contextIdColumn,  memberIdColumn);
		addIndex(table, new Column[] {contextIdColumn}, "CONTEXT_ITEMID", false);
		addIndex(table, new Column[] {memberIdColumn}, "CONTEXT_MEMBER_ITEMID", false);
	}
	
	private void defineContextURLMappingTable() throws MappingException {
		Table table = createQualifiedTable("REPOSITORY.CONTEXT_URL_MAPPING");
		Column contextURLColumn = createStringColumn(table,"CONTEXT_URL", 1000, false);
		Column contextIdColumn = createColumn(table,RepositoryPackage.eINSTANCE.getUUID(), "CONTEXT_UUID", false);
		// Keyed on the URL and context pair; these two addIndex calls pass true as the last
		// argument, where every other addIndex call in this class passes false.
		addPrimaryKey(table, contextURLColumn,  contextIdColumn);
		addIndex(table, new Column[] {contextIdColumn}, "CONTEXT_ID_INDEX", true);
		addIndex(table, new Column[] {contextURLColumn}, "CONTEXT_URL_INDEX", true);
	}
	
	
	// ========================= Column Map Accessors --- for Building Custom Indices

	
	private ColumnMap getDiscriminatorColumn(ItemTableMap map, EReference feature) {
		// The discriminator column of a reference is what the ChangeEvent indices use as the item
		// type column.
		FeatureMap featureMap = map.getFeatureMap(feature);
		if (featureMap instanceof SingleValuedFeatureMap) {
			return featureMap.getReferenceDiscriminatorColumn();
		}
		// Multi-valued features, and a missing feature map (instanceof is false for null), both
		// end here.
		throw new IllegalArgumentException("Only single valued features map directly to a single column");
	}
	    
	private ColumnMap getColumn(ItemTableMap map, EAttribute feature) {
		FeatureMap featureMap = map.getFeatureMap(feature);
		if (featureMap instanceof SingleValuedFeatureMap) {
			return featureMap.getFirstAttributeColumn();
		}
		throw new IllegalArgumentException("Only single valued features map directly to a single column");
	}
    
	private ColumnMap getSubColumn(ItemTableMap map, EReference ref, EAttribute subFeature) {
		FeatureMap featureMap = map.getFeatureMap(ref);
		// A two-level lookup: first the reference's feature map, then the map of the sub-feature
		// inside it. For example, the ChangeEvent item reference with ItemId gives the column
		// holding the referenced item's id.
		FeatureMap subFeatureMap = featureMap.getFeatureMap(subFeature);
		if (subFeatureMap instanceof SingleValuedFeatureMap) {
			return subFeatureMap.getFirstAttributeColumn();
		}
		throw new IllegalArgumentException("Only single valued features map directly to a single column");
	}
	    
}

package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Index;
import com.ibm.team.repository.service.internal.rdbmodel.Key;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Builds the relational model (tables, columns, keys, indices) and picks database names for it.
 * Naming goes through the GenerationContext when one is given; otherwise it goes through the
 * mapper with logicalSchemaName and an empty set of used names.
 */
public class TableCreationHelper {
	
	private static Log LOGGER = LogFactory.getLog(TableCreationHelper.class);
	
	private GenerationContext context;
	private DataTypeMapper mapper;
	private String logicalSchemaName;
	
	/**
	 * The context supplies the mapper. With this constructor every name is made valid by the
	 * context, and logicalSchemaName stays null.
	 */
	public TableCreationHelper(GenerationContext context) {
		this(context.getMapper());
		this.context = context;
	}
	
	/**
	 * Without a context, table, key and index names are checked only against an empty set.
	 * Uniqueness across calls is then up to the mapper.
	 */
	protected TableCreationHelper(DataTypeMapper mapper, String logicalSchemaName) {
		this(mapper);
		this.logicalSchemaName = logicalSchemaName;
	}
	
	private TableCreationHelper(DataTypeMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * Get a sets of strings corresponding to the database names of the columns.
	 */
	private Set getAllColumnNames(Table table) {
		// Columns whose dbName is still null are skipped. This matters because createColumn adds
		// the new, unnamed column before it gathers the used names.
		EList columns = table.getColumns();
		Set result = new HashSet(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			Column col = (Column) columns.get(i);
			if (col.getDbName() != null) {
				result.add(col.getDbName());
			}
		}
		return result;
	}
	
	/**
	 * Initialize the various column type settings (BLOB vs VARCHAR, etc.) for this column. 
	 * @param column the column to set the settings on
	 * @param type the EMF type
	 */
	private void setColumnTypes(Column column, EDataType type) throws MappingException {
		String dbType = mapper.getColumnType(type);
		// If there is no mapping, the dbType will be null.  Throw an exception
		if (dbType == null) {
			throw new MappingException("Unable to map type to DB type: " + type.getName());
		}
		
		column.setDbType(dbType);
		
		final Integer jdbcType = mapper.getJDBCType(type);
		// If there is no mapping, the jdbcType will be null.  Throw an exception
		if (jdbcType == null) {
			throw new MappingException("Unable to map type to DB type: " + type.getName());
		}
		column.setJdbcType(jdbcType.intValue());
	}
	

	/**
	 * Create a column with the specified type and name.  Handles placement.
	 * 
	 * @param table the table to create the column under
	 * @param type the EMF type
	 * @param desiredName the name of the column
	 * @param nullable true if this column is nullable
	 * @return the column created
	 */	
	public Column createColumn(Table table, EDataType type, String desiredName, boolean nullable) throws MappingException {

			Column column = RdbFactory.eINSTANCE.createColumn();
			// The column is attached before the used names are collected. It has no dbName yet, so
			// it is not counted against itself.
			table.getColumns().add(column);
			Set usedColumnNames = getAllColumnNames(table);

			column.setLogicalName(desiredName);
			// The database name may differ from desiredName. The mapper adjusts it so it is valid
			// and does not clash with the other column names already in this table.
			column.setDbName(mapper.asValidColumnName(desiredName, usedColumnNames));
			column.setNullable(nullable);
			// The type is set after the column is already in the table. If the type cannot be
			// mapped, the MappingException leaves that column in the table.
			setColumnTypes(column, type);

			return column;
	}
	
	/**
	 * Create a column to store a string
	 * @param table the table to create the column under
	 * @param logicalName the logical name of the column
	 * @param size the maximum size of the string
	 * @param nullable true if this column is nullable
	 * @return the column created
	 */
	public Column createStringColumn(Table table, String logicalName, int size, boolean nullable) throws MappingException {
		// The column is first created with the EInt mappings, which must exist or this throws. The
		// string type and JDBC type for size then overwrite them.
		Column column = createColumn(table, EcorePackage.eINSTANCE.getEInt(), logicalName, nullable);
		column.setDbType(mapper.getStringColumnType(size));
		column.setJdbcType(mapper.getStringJDBCType(size).intValue());
		return column;
	}
	
	protected void setUniqueValidNameForKey(Key pk) {
		// The key name comes from the owning table's dbName, so the key must already be on a
		// table. For table "ITEMS" the logical name is "ITEMS_PK".
		String base = pk.getTable().getDbName();
		String logicalName = base + "_PK";
		String uniqueName;
		if (context != null) {
			uniqueName = context.asValidIndexName(logicalName);
		} else {
			uniqueName = mapper.asValidIndexName(logicalSchemaName, logicalName, Collections.EMPTY_SET);
		}
		pk.setDbName(uniqueName);
		pk.setLogicalName(logicalName);
	}
	
	public void addPrimaryKey(Table table, Column[] columns) {
		Key pk = RdbFactory.eINSTANCE.createKey();
		// The key is attached to the table before it is named, because naming reads pk.getTable().
		table.setPrimaryKey(pk);
		setUniqueValidNameForKey(pk);
		for (Column col: columns) {
			pk.getColumns().add(col);
		}
		 
	}

	
	/**
	 * Create a table in the given schema.  Handles placement.
	 * 
	 * @param schema the schema that the table will reside in
	 * @param name the logical name for the table. The actual name to be used in the db will be calculated.
	 * @return the newly created table
	 */
	public Table createTable(Schema schema, String name) {

		Table table = RdbFactory.eINSTANCE.createTable();

		String uniqueName;
		if (context != null) {
			uniqueName = context.asValidTableName(name);
		}
		else {
			uniqueName = mapper.asValidTableName(logicalSchemaName, name, Collections.EMPTY_SET);
		}
		
		table.setDbName(uniqueName);
		table.setLogicalName(name);
		
		// The table's names are set before it is added to the schema.
		schema.getTables().add(table);
		
		return table;
	}
	
	/** 
	 * Add an index to a table's index snapshot.
	 */
	public void addIndex(Table table, Column[] cols, String baseName, boolean unique) {
		Index index = RdbFactory.eINSTANCE.createIndex();
		// The index is named before merging, so a new index that the merge discards has still had
		// a name chosen for it.
		setUniqueValidNameForIndex(index, baseName);
		index.setUnique(unique);
		for (Column col: cols) {
			index.getColumns().add(col);
		}
		mergeIndex(table, index);
	}
	
	protected void setUniqueValidNameForIndex(Index index, String base) {
		String uniqueName;
		if (context != null) {
			uniqueName =  context.asValidIndexName(base);
		} else {
			uniqueName = mapper.asValidIndexName(logicalSchemaName, base, Collections.EMPTY_SET);
		}
		index.setDbName(uniqueName);
		index.setLogicalName(base);
	}
	
	/**
	 * Merges the new index into the indices on the table.  Like an INSERT OR IGNORE except
	 * it applies transformation rules that delete redundant indices.
	 */protected void mergeIndex(Table table, Index newIndex) {
		// The scan is in list order. Only the third branch stops early. The first two branches can
		// change uniqueness and keep going, so later indices are compared against the updated
		// newIndex.
		boolean shouldAdd = true; 
		final List<Index> indices = table.getIndices();
		for (Iterator<Index> iter = indices.iterator(); iter.hasNext();) {

			Index index = iter.next();
			// For two unique indices, neither is dropped and only the covering one stays unique.
			// For example, unique (A) and unique (A,B) leave (A) unique and (A,B) non-unique.
			if (newIndex.isUnique() && index.isUnique()) {
				// If either is a subset of the other, then remove the uniqueness of
				// the subset index. This is the one case where we can't blindly
				// insert the new index because:
				// 1. we want to keep the smallest set possible for the back-end 
				// 2. uniqueness is considered context shower and not an attribute that 
				// improves backend performance when map a uniqueness if a subset of a
				// non-unique set.
				// 
				if (index.isUnorderedSubsetOf(newIndex)) {
					newIndex.setUnique(false);
					if (LOGGER.isInfoEnabled()) {
						String message = NLS.bind("Making index \"{0}\" non-unique because \"{1}\" covers it", 
								newIndex, index);
						LOGGER.info(message);
					}
				} else if (newIndex.isUnorderedSubsetOf(index)) {
					index.setUnique(false);
					if (LOGGER.isInfoEnabled()) {
						String message = NLS.bind("Making index \"{0}\" non-unique because \"{1}\" covers it", 
								index, newIndex);
						LOGGER.info(message);
					}
				}
			} else if (index.isSubsetOf(newIndex) && ! index.isUnique()) {
				// Delete the redundant subset index, keep the newIndex.
				// For example, if we have indices in this order:
				// 1. TEAM_ID, COMPOUND_ID, NAMESPACE
				// 2. TEAM_ID, COMPOUND_ID
				// Remove the second index.
				iter.remove();
				if (LOGGER.isInfoEnabled()) {
					String message = NLS.bind("Dropping index \"{0}\" because \"{1}\" covers it", 
							index, newIndex);
					LOGGER.info(message);
				}
			} else if (newIndex.isSubsetOf(index) && ! newIndex.isUnique()) {
				// Don't even add the new index.  
				// Keep index "2" instead in the above example.
				shouldAdd = false;
				if (LOGGER.isInfoEnabled()) {
					String message = NLS.bind("Dropping index \"{0}\" because \"{1}\" covers it", 
							newIndex, index);
					LOGGER.info(message);
				}
				break;
			}

			
		}
		if (shouldAdd)
			indices.add(newIndex);
	}
}

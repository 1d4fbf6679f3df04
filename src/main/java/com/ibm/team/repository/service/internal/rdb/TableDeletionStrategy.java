/*
 * Overrides the single-schema drop step so that each view, then each table, recorded in TABLE_MAP
 * for the schema is dropped before the schema itself. Objects are listed under the logical schema
 * name but dropped in the provider's single schema in single-schema mode. Two named schemas also
 * let their schema provider delete its own tables.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TableDeletionStrategy extends SchemaDeletionStrategy {

	static final String VIEW = "VIEW"; //$NON-NLS-1$
	static final String TABLE = "TABLE"; //$NON-NLS-1$

	static final String SELECT = "SELECT {TABLE_NAME} FROM {%s} WHERE {SCHEMA_NAME} = ? AND {TYPE} = ?";  //$NON-NLS-1$
	
	static final String COLLECT_MSG = Messages.getServerString("TableDeletionStrategy.needToDrop");  //$NON-NLS-1$


	public TableDeletionStrategy(Schema masterSchema, Connection connection, AbstractDatabaseService service) {
		super(masterSchema, connection, service);
	}

	@Override
	protected void doDropSchema(String schemaName, Connection txConnection) throws TeamRepositoryException {
		// In single-schema mode every object lives in the provider's single schema. That name is
		// used for the drops, while TABLE_MAP is still queried under schemaName.
		String realDbSchema = schemaName;
		if (getProvider().useSingleSchema()) {
			realDbSchema = getProvider().getSingleSchemaName();
		}

		List<String> views = getTablesOrViewsToDrop(schemaName, txConnection, VIEW);

		for (String view: views) {
			getProvider().dropView(realDbSchema, view, txConnection);
		}

		List<String> tables = getTablesOrViewsToDrop(schemaName, txConnection, TABLE);
		
		for (String table: tables) {
			getProvider().dropTable(realDbSchema, table, txConnection);
		}
		
		// Exact, case-sensitive match; for other names, or when no provider declares the schema,
		// this step is skipped.
		if ("TYTO".equals(schemaName) || "ATHENE".equals(schemaName)) { //$NON-NLS-1$ //$NON-NLS-2$
			AbstractSchemaProvider provider = findSchemaProvider(schemaName);
			if (provider != null) {
				provider.deleteSchemaTables(schemaName, txConnection);
			}
		}
		// Passes flag false, where the base class passes true.
		getProvider().dropSchema(schemaName, txConnection, false);
 
	}

	/**
	 * Binds the schema name exactly as given; an empty list means nothing of that type is
	 * recorded.
	 */
	private List<String> getTablesOrViewsToDrop(String schemaName, Connection txConnection, String type) throws TeamRepositoryException {
		List<String> tablesToDrop= new ArrayList<String>(20);
		try {
			String query = String.format(Locale.ENGLISH, SELECT, getQualifiedLogicalTableMap());
			PreparedStatement statement = txConnection.prepareStatement(getRewriter().rewriteQuery(query));
			try {
				statement.setString(1, schemaName);
				statement.setString(2, type);
				ResultSet set = statement.executeQuery();
				try {
					while (set.next()) {
 						String tableName = set.getString(1);
 						tablesToDrop.add(tableName);
					}
				} finally {
					set.close();
				}
			} finally {
				statement.close();
			}
			
		} catch (SQLException e) {
			throw new TeamRepositoryException(COLLECT_MSG, e);
		}
		return tablesToDrop;
	}
}

/*
 * Builds one schema's tables and indices by handing statement generation, existence checks and
 * drops to a pluggable database provider, while the inherited builder runs the statements.
 * Creation wraps the inherited build with cleanup: tables missing beforehand are recorded, and if
 * the build throws, those that now exist are dropped, then the schema too unless the provider uses
 * a single shared schema. Create statements are generated once and cached when non-empty. Creating
 * indices also triggers statistics collection for the schema.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.IIndexStatement;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.db.util.JdbcDBBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PluggableJdbcDbBuilder extends JdbcDBBuilder {	
	
	static final String FAILED_CLEANUP_MSG = Messages.getServerString("PluggableJdbcDbBuilder.failedSchemaCleanup"); //$NON-NLS-1$
    
    static final String NO_STMT_MSG = Messages.getServerString("PluggableJdbcDbBuilder.noStmtsInSchema"); //$NON-NLS-1$

    private ISchema schema;
	
	private String[] createStatements;
	
	private IDbProvider provider;

	public PluggableJdbcDbBuilder(JdbcDB aDB, ISchema schema, IDbProvider provider) {
		super(aDB);
		this.schema = schema;
		this.provider = provider;
	}

	@Override
	public String schema() {
		
		return schema.getName();
	}
	
	/**
	 * Each table is checked against the live connection, so only tables absent before the build
	 * are returned and pre-existing tables are never dropped by failure cleanup.
	 */
	private List<ITable> getTablesToBuild() throws TeamRepositoryException {
	    List<ITable> tablesToBuild = new ArrayList<ITable>(schema.getTables().size());
	    for (ITable table : schema.getTables()) {
	        if (!provider.doesTableExist(table, db().connection())) {
	            tablesToBuild.add(table);
	        }
	    }
	    return tablesToBuild;
	}
	
	private void dropTable(ITable table) throws TeamRepositoryException {
	    String realSchemaName = table.getSchema().getName();
	    // In single-schema mode every table lives in the provider's one schema, so the table's own
	    // schema name would point at the wrong place.
	    if (provider.useSingleSchema()) {
	        realSchemaName = provider.getSingleSchemaName();
	    }
	    provider.dropTable(realSchemaName, table.getName(), db().connection());
	}
	
	private String getSchemaToBuild() {
	    if (provider.useSingleSchema()) {
	        // Single schema case writes everything to the overall schema, so there
	        // is no separate schema to build.
	        return null;
	    }
	    
	    return schema.getName();
	}

	@Override
	public void buildArtifactsFromCreateStatements() throws TeamRepositoryException, SQLException {
	    // Whether we're building a stand-alone schema, or a single, overall schema
	    String schemaToBuild = getSchemaToBuild();

	    // The tables that required building in this schema. If we fail to create,
	    // they're the tables we clean up when we fail
        List<ITable> tablesToBuild = getTablesToBuild();
        
		// The flag is set only after the inherited build returns, so any throwable, checked or
		// not, triggers cleanup in the finally block while the original throwable still
		// propagates.
		boolean success = false;
		try {
			super.buildArtifactsFromCreateStatements();
	        success = true;
		} 
		finally {
		    if (! success) {
		        try {
	                for (ITable table : tablesToBuild) {
	                    // Existence is checked again because the build may have failed before this
	                    // table was created.
	                    if (provider.doesTableExist(table, db().connection())) {
	                        dropTable(table);
	                    }
	                }
	                // Null in single-schema mode, so the shared schema is never dropped.
	                if (schemaToBuild != null) {
	                    provider.dropSchema(schemaToBuild, db().connection(), false);
	                }
		        }
		        catch (Throwable t) {
		            // Catching Throwable here keeps a cleanup failure from replacing the exception
		            // that made the build fail.
		            logger.error(NLS.bind(FAILED_CLEANUP_MSG, schemaToBuild), t);
		        }
		    }
		}
	}

	@Override
	public String[] createTableStatements() {
	    
		// Only a non-empty result is cached; when no usable statements exist the empty array is
		// not stored, so the provider is asked again on the next call.
		if (createStatements != null)
			return createStatements;
		
		String[] genStmts = provider.getCreateStatements(schema);
		if (genStmts == null) {
			genStmts = new String[0];
		}
		
		List allStmts = new ArrayList(genStmts.length);
		
		addNonEmpty(allStmts, genStmts);
		// For example, provider output of null, a blank string and one CREATE statement leaves a
		// single trimmed statement; if every entry were null or blank, a warning is logged
		// instead.
		if (allStmts.isEmpty()) {
			logger.warn(NLS.bind(NO_STMT_MSG, schema()));
			return new String[0];
		}
		
		createStatements = (String[])allStmts.toArray(new String[allStmts.size()]);
		return createStatements;
		
	}

	@Override
	public List<IIndexStatement> createIndicesStatements() {
		
		return provider.getCreateIndexStatements(schema);
	}
	
	@Override
	public List<IIndexStatement> dropIndicesStatements() {
	    return provider.getDropIndexStatements(schema);
	}
	
	@Override
	public IIndexStatement dropIndexStatement(IIndex anIndex) {
	    return provider.getDropIndexStatement(anIndex);
	}
	
	/**
	 * Skips null entries and entries that are empty after trimming, and adds the trimmed form of
	 * the rest.
	 */
	private void addNonEmpty(List allStmts, String[] stmtsToAdd) {
		for (int i = 0; i < stmtsToAdd.length; ++i) {
			String stmt = stmtsToAdd[i];
			if (stmt == null)
				continue;
			stmt = stmt.trim();
			if (stmt.length() == 0)
				continue;
			allStmts.add(stmt);
		}
	}
    
    @Override
    protected String getQualifiedIndexName(IIndex anIndex) {
        return provider.getQualifiedName(anIndex);
    }
    
    @Override
    protected boolean doesIndexExist(IIndex anIndex)
            throws TeamRepositoryException {
        return provider.doesIndexExist(anIndex, db().connection());
    }

    @Override
    protected String[] createTableStatements(ITable aTable) {
        return provider.getCreateTableStatements(aTable);
    }
    
    @Override
    public void createIndices(boolean avoidDuplicates) throws SQLException, TeamRepositoryException {
        // Indices are created by the inherited code first, so statistics are collected over the
        // finished indices.
        super.createIndices(avoidDuplicates);
        provider.collectStatistics(schema, db().connection());
    }
}

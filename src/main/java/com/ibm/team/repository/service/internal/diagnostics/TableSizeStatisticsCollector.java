/*
 * Counts the rows of each table in the schemas of the component packages and keeps a bounded,
 * oldest-first history of those snapshots. latest() gets the table names from allTables(), runs
 * one count query per table in its own transaction on the bootstrapping database, and appends the
 * resulting TableSizes to the history. singleton() creates one shared instance on first use, and
 * reset() drops it together with its history. createTimeSeries() turns the history into one row
 * per snapshot. The parsing helpers pull an object name out of CREATE or ALTER statements.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IRepositoryDatabase;
import com.ibm.team.repository.service.internal.db.util.DataSet;
import com.ibm.team.repository.service.internal.db.util.TableSizes;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;
import com.ibm.team.repository.service.internal.rdb.ConnectionRunnable;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.util.EMFPackageUtil;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EPackage;

public class TableSizeStatisticsCollector {

	/**
	 * Shared by every caller of singleton() until reset() sets it back to null.
	 */
	private static TableSizeStatisticsCollector INSTANCE = null;
	/**
	 * Zero or a negative value turns off remembering, so latest() still returns snapshots but
	 * history() stays empty.
	 */
	public static int HISTORY_SIZE = 10; // collect so may around but no more than this many records
	
	/** 
	 * When true collected stats are output sorted by name, otherwise by size/rows.
	 */
	public static boolean SORT_BY_NAME = false;	
	
	/**
	 * Index 0 holds the oldest snapshot and the last index the newest; latest() appends and
	 * evicts, and first(), last() and get() read it.
	 */
	private final List/*<TableSizes>*/ fHistory = new ArrayList/*<TableSizes>*/();
	private final IComponentMetadataProviderManagerService cmpms;
	private final IComponentService componentService;
	private IRepositoryDatabase bootstrappingDatabase;

	public TableSizeStatisticsCollector(IComponentMetadataProviderManagerService cmpms, IComponentService componentService) {
		this.cmpms = cmpms;
		this.componentService = componentService;
	}
	
	/**
	 * The arguments are used only when the instance is created, so later calls get the existing
	 * instance whatever services they pass. Callers reach this through the synchronized
	 * singleton().
	 */
	private static TableSizeStatisticsCollector singletonAux(IComponentMetadataProviderManagerService cmpms, IComponentService mappingService) {
		if (INSTANCE == null) {
			INSTANCE = new TableSizeStatisticsCollector(cmpms, mappingService);
		}
		return INSTANCE;
	}
	
	public synchronized static TableSizeStatisticsCollector singleton(IComponentMetadataProviderManagerService cmpms, IComponentService componentService) {
		return singletonAux(cmpms, componentService);
	}
	
	/** 
	 * Snapshot current table sizes in rows and print timestamp + summary
	 * in tab delimited format to the given PrintStream. The resulting printout
	 * can be pasted into a spreadsheet.
	 */
	public synchronized static void printTabDelimitedTableSizes(IComponentMetadataProviderManagerService cmpms, IComponentService componentService, PrintStream out) throws TeamRepositoryException {
		// Each call takes a new snapshot through latest(), so printing also adds an entry to the
		// history.
		if (TableSizeStatisticsCollector.SORT_BY_NAME) {
			singleton(cmpms, componentService).latest().printTabDelimitedOnSortByName(out);
		} else {
			singleton(cmpms, componentService).latest().printTabDelimitedOnSortBySize(out);
		}
	}
	
	public synchronized static void reset() {
		INSTANCE = null;
	}

	/**
	 * Names are gathered package by package in the order getAllPackagesSorted returns, and within
	 * a package in the order the schema lists its tables.
	 */
	private List/*<String>*/ allTables() throws TeamRepositoryException {
		List/*<String>*/ tableNames = new ArrayList/*<String>*/();
		EPackage[] sorted = getAllPackagesSorted(false);
		for (int i = 0; i < sorted.length; i++) {
			ISchema schema = getSchema(sorted[i].getNsURI());
			ITable[] tables = schema.getTables().toArray(new ITable[0]);
			for (ITable table : tables) {
				tableNames.add(table.getName());
			}
		}
		return tableNames;
	}

	private ISchema getSchema(String packageNsUri) throws TeamRepositoryException {
		return cmpms.getSchema(packageNsUri);
	}

	/** 
	 * Sort packages top down to bottom up in dependency order.
	 */
	private EPackage[] getAllPackagesSorted(boolean rootFirst) {
		final Collection verticalPackages = componentService.getComponentPackages();
		EPackage[] sorted = EMFPackageUtil.INSTANCE.asDependencySortedArray(((EPackage[])verticalPackages.toArray(new EPackage[verticalPackages.size()])), rootFirst);
		return sorted;
	}

	/** 
	 * Very little parsing here.
	 */
	public String artifactNameFrom(String aCreate) {
		VapStringReader aReader = new VapStringReader(aCreate);
		aReader.skipSpaces();
		String token = aReader.gatherUntil(' ');
		if (!(token.equalsIgnoreCase("create") || token.equalsIgnoreCase("alter"))) {
			throw new RuntimeException("unexpected token = > " + token);
		}
		aReader.skipChar(" ");
		token = aReader.gatherUntil(' ');
		if (token.equalsIgnoreCase("table") || token.equalsIgnoreCase("tablespace") || token.equalsIgnoreCase("view") || token.equalsIgnoreCase("index")) {
			aReader.skipSpaces();
			return nextSQLElementName(aReader, false);			
		}
		if (token.equalsIgnoreCase("unique")) {
			aReader.skipSpaces();
			token = aReader.gatherUntil(' ');
			if (token.equalsIgnoreCase("index")) {
				aReader.skipSpaces();
				return nextSQLElementName(aReader, false);							
			}
		}		
		String msg = NLS.bind("Unexpected token \"{0}\" in statement => {1}",
				token, new Object[] { aCreate });
		throw new RuntimeException(msg);
	}	
	
	/** 
	 * DOES NOT NORMALIZE
	 */
	public String nextSQLElementName(VapStringReader aReader, boolean columnFlag) {
		StringBuffer aBuffer = new StringBuffer();
		while (true) {
			nextDottedNameChunkOn(aReader, aBuffer);
			final char c = aReader.peek();
			if (c == ',' || c  == ' ' || c == '(') {
				break;
			} else {
				aBuffer.append(aReader.next());
			}
		}
		return aBuffer.toString();
	}
	
	/**
	 * Appends the next name chunk to the supplied StringBuffer and returns its contents.
	 */
	public String nextDottedNameChunkOn(final VapStringReader aReader, StringBuffer aBuffer) {
		if (aReader.peek() == '\"') {
			aBuffer.append(aReader.nextDoubleQuotedChunk());
		} else {
			aBuffer.append(aReader.gatherUntil(" ,.("));
		} 
		return aBuffer.toString();
	}

	/**
	 * Normalize for a comparison operation. 
	 * Table names are presumed arbitrary until we know something about their history.
	 */
	public String normalize(String aName) {
		// Unquoted names are upper-cased, so "items" becomes "ITEMS", while "\"items\"" keeps its
		// case. An empty name fails at charAt(0) with StringIndexOutOfBoundsException.
		return (aName.charAt(0) != '"') ? aName.toUpperCase() : aName;
	}

	/**
	 * Looked up once and then reused for every count query this instance runs.
	 */
	private synchronized IRepositoryDatabase getBootstrappingDatabase() throws TeamRepositoryException {
		if (bootstrappingDatabase == null) {
			bootstrappingDatabase = RepositoryDatabase.getBootstrappingDatabase();
		}
		return bootstrappingDatabase;
	}
	
	
	/** 
	 * snapshot a snapshot of the table sizes and add the resulting TableSize to
	 * the list of remembered TableSize objects.
	 */
	public TableSizes latest() throws TeamRepositoryException {
		// snapshot
		TableSizes aTS = snapshotTableSizes();
		// remember
		if (TableSizeStatisticsCollector.HISTORY_SIZE > 0) {
			// With HISTORY_SIZE 10, the eleventh snapshot first removes the entry at index 0 and
			// then appends, so the size stays at 10.
			if (history().size() < TableSizeStatisticsCollector.HISTORY_SIZE) {
				history().add(aTS);
			} else {
				history().remove(0);
				history().add(aTS);
			}
		}
		return aTS;
	}
	
	public List/*<TableSizes>*/ history() {
		return fHistory;		
	}
	
	public TableSizes last() {
		if (history().isEmpty()) {
			return null;
		}
		return (TableSizes)history().get(history().size() - 1);
	}
	
	public TableSizes first() {
		if (history().isEmpty()) {
			return null;
		}
		return (TableSizes)history().get(0);
	}
	
	/**
	 * An index out of range gives null instead of an exception.
	 */
	public TableSizes get(int i) {
		if (i <= -1 || i >= history().size()) {
			return null;
		}
		return (TableSizes)history().get(i);
	}
	
	/** 
	 * Return the TableSize's reported by the database.
	 */	
	private TableSizes snapshotTableSizes() throws TeamRepositoryException {
		TableSizes aTS = new TableSizes();
		Iterator it = allTables().iterator();
		while (it.hasNext()) {
			// If a count fails, the exception leaves this loop and latest() adds nothing to the
			// history.
			doTableSize((String)it.next(), aTS.data());
		}
		return aTS;
	}
	
	/** 
	 * Add the table's size as reported by the database to the given data set.
	 */
	public void doTableSize(final String tableName, final DataSet aDS) throws TeamRepositoryException {
		// The SQLException is wrapped in TeamRepositoryException, so callers handle only one
		// exception type.
		getBootstrappingDatabase().runInTransaction(true, new ConnectionRunnable() {
			protected void run(Connection txConnection) throws TeamRepositoryException {
				try {
					addTableSize(txConnection, tableName, aDS);
				} catch (SQLException e) {
					throw new TeamRepositoryException(e);
				}
			}
		});
	}
	
	final static String SELECT_COUNT = "select count(*) from ";

	private void addTableSize(Connection c, String tableName, final DataSet aDS) throws SQLException {
		StringBuffer b = new StringBuffer();
		b.append(SELECT_COUNT).append(tableName);
		PreparedStatement ps = c.prepareStatement(b.toString());
		try {
			ResultSet rs = ps.executeQuery();
			try {
				// A count(*) query returns exactly one row, so its first column is the count and
				// is stored as the pair {tableName, count}.
				rs.next();
				aDS.add(new Object[] {tableName, rs.getInt(1)});
			} finally {
				rs.close();
			}
		} finally {
			ps.close();			
		}
	}
	
	/**
	 * Returns null when there is no history. The columns are "time" followed by the table names of
	 * the oldest snapshot.
	 */
	public DataSet createTimeSeries() {
		if (history().isEmpty()) { 
			return null;
		}
		Iterator it = history().iterator();
		List/*<String>*/ cols = new ArrayList/*<String>*/();
		cols.add("time");
		cols.addAll(first().tableNames()); 
		DataSet aDS = new DataSet("sizes over time", cols);
		// squirt out each TableSizes in the history list
		it = history().iterator();
		while (it.hasNext()) {
			Object[] a = new Object[cols.size()];
			TableSizes each = (TableSizes)it.next();
			// Each snapshot is sorted on its name column, and the counts are then copied by
			// position. Column i+1 gets the i-th count in name order, so a snapshot needs at least
			// as many tables as the first one.
			DataSet sorted = each.data().toSortedDataSet(0);
			a[0] = each.created().toString();
			List aCol = sorted.columnAt(1);
			for (int i = 0; i < cols.size() - 1; i++) {
				a[i+1] = aCol.get(i);
			}
			aDS.add(a);
		}
		return aDS;
	}
	
}

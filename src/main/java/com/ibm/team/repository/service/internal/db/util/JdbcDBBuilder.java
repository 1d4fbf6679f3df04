package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IIndex;
import com.ibm.team.repository.service.db.provider.IIndexStatement;
import com.ibm.team.repository.service.db.provider.ITable;
import com.ibm.team.repository.service.internal.query.crud.util.Array;
import com.ibm.team.repository.service.internal.query.crud.util.Association;
import com.ibm.team.repository.service.internal.query.crud.util.ListWrapper;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides a set of DB operations which build/modify the database.</br>
 * 
 * The underlying database is comprised of a collection of artifacts (eg,
 * tables, tablespaces, views, indices), each of which is created by executing
 * SQL statements supplied by the implementors of this class.</p>
 * 
 * <blockquote> Sample Create Table: <code>
 * CREATE TABLE Acme_task (columnId INTEGER NOT NULL, columnName STRING NOT NULL, columnUrl URI, columnCreator STRING NOT NULL, columnCreated TIMESTAMP NOT NULL, columnDescription STRING, PRIMARY KEY(columnId))
 * </code> </blockquote>
 * </p>
 */
@SuppressWarnings("unchecked")
public abstract class JdbcDBBuilder implements IDbUtilStrings {

	public static Log logger = LogFactory.getLog(JdbcDBBuilder.class);
	
    private interface SelectionBlock { boolean select(String s); }
    
	final static String CREATING = ">>>>creating";
	final static String ALTERING = ">>>>altering";
	
	final static String STRING_ARRAY_DEF = "String[] anArray = {\n";
	final static String STRING_ARRAY_CLOSE = "\n};\n";
		
	final static String UNEXPECTED_TOKEN_MSG = Messages.getServerString("JdbcDBBuilder.UnexpectedToken");
	final static String UNEXPECTED_TOKEN_IN_MSG = Messages.getServerString("JdbcDBBuilder.UnexpectedTokenInStatement");
	
	final static String DELIMITERS_1 = "(,";
	final static String DELIMITERS_2 = " ,.(";

    public static final boolean		FOR_REAL = true;
		
	private List						fPreview = new ArrayList();

	private JdbcDB				fJdbcDB;
	private StringBuffer				fMsg;
	private boolean						createIndices = true;
	
	public JdbcDBBuilder(JdbcDB aDB) { 
		db(aDB); 
	}
	
	public JdbcDBBuilder() {
		super();		
	}
	
	public void ignoreIndexCreates() {
		createIndices = false;
	}
			
	private StringBuffer msg() {
		if (fMsg == null) {
			fMsg = new StringBuffer();
		}
		return fMsg;
	}
	private void reset( ) {msg().setLength(0);} 
	
	public JdbcDB db() { return fJdbcDB; }
	
	public void db(JdbcDB aDB) { 
		fJdbcDB = aDB; 
	}
		
	/**
	 * Executes one statement per data entry, each built as
	 * insertPrefix + entry + ")".
	 * @param insertPrefix
	 * @throws SQLException 
	 */
	public void insertData(String[] data, String insertPrefix) throws SQLException {
		StringBuffer aBuffer = null;
		for(Iterator it = new Array(data).iterator(); it.hasNext();) {
			aBuffer = new StringBuffer();
			aBuffer.append(insertPrefix)
				   .append(it.next())
				   .append(")");
			executeStatement(aBuffer.toString());
		}
	}
			
	/**
	 * @param statements maps statement names (eg, artifact names) to the sql
	 * 				statements to execute
	 * @param isCreate
	 * @throws SQLException
	 */
    protected void executeStatements(Map statements, boolean isCreate) throws SQLException {
		// Runs the statements in the map's iteration order; the first SQLException stops the loop
		// and later entries are not executed.
		Iterator      iter = statements.entrySet().iterator();
		Map.Entry     entry = null;
		String	      name = null;
		String	      aStmt = null;
		while(iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			name  = (String) entry.getKey();
			aStmt = (String) entry.getValue();
			if (logger.isDebugEnabled()) {
				// The shared message buffer is cleared before each entry so log lines do not pile
				// up.
				this.reset();
				if (isCreate) {
					msg().append(CREATING);
				} else {
					msg().append(ALTERING);
				}
				msg()
					.append(" => ")
					.append(name);
				logger.debug(msg());
			}
			executeStatement(aStmt);
		}
	}

    /**
     * Same as executeStatements, but a failing statement is swallowed and the loop goes on with
     * the next entry, so one failure never stops the rest.
     */
    protected void executeRebuildIndexStatements(Map statements, boolean isCreate) throws SQLException {
		Iterator      iter = statements.entrySet().iterator();
		Map.Entry     entry = null;
		String	      name = null;
		String	      aStmt = null;
		while(iter.hasNext()) {
			entry = (Map.Entry) iter.next();
			name  = (String) entry.getKey();
			aStmt = (String) entry.getValue();
			if (logger.isDebugEnabled()) {
				this.reset();
				if (isCreate) {
					msg().append(CREATING);
				} else {
					msg().append(ALTERING);
				}
				msg()
					.append(" => ")
					.append(name);
				logger.debug(msg());
			}
			try {
			executeStatement(aStmt);
			} catch (SQLException e) {
				/* ignore */
			}
		}
	}

    protected abstract String getQualifiedIndexName(IIndex index);
	
	private void executeStatement(String aStmt) throws SQLException {
		db().executeQueryOn(aStmt);
	}
	
	public List preview() {
		return fPreview;
	}	
    
    /**
     * Answers whether the given index already exists in the database.
     * @throws TeamRepositoryException
     */
    protected abstract boolean doesIndexExist(IIndex index) throws TeamRepositoryException;

	/**
	 * Drops every index and then creates them all again, in that order, so a create never meets an
	 * index of the same name; a failing drop aborts before any create runs.
	 */
	public void rebuildIndices() throws SQLException {
		executeStatements(dropIndicesStatements());
		executeStatements(createIndicesStatements());
	}
    
    /**
     * With avoidDuplicates, each index that already exists is dropped before the full create list
     * runs, so the creates do not collide with it. Without it, an existing index makes its create
     * fail.
     */
    public void createIndices(boolean avoidDuplicates) throws SQLException, TeamRepositoryException {
        List createIndicesStatements = createIndicesStatements();
        
        // This code verifies that the index to be created does not yet exist
        // and if it does, it removes it.
        if (avoidDuplicates) {
	        IIndexStatement   create;
	        IIndex         index;
	        for(Iterator it = createIndicesStatements.iterator(); it.hasNext();) {
	            create = (IIndexStatement) it.next();
	            index = create.getIndex();
	            if (doesIndexExist(index)) {
	                executeStatement(dropIndexStatement( create.getIndex()).getStatement());
	            }
	        }
        }
        executeStatements(createIndicesStatements);
    }
    
    public void createTable(ITable table) throws SQLException {
    	
       	String[] createTableStatements = createTableStatements(table);
        
        executeStatements(createTableStatements);
    }
    
    protected abstract String[] createTableStatements(ITable table);

    private void executeStatements(List<IIndexStatement> indicesStatements) throws SQLException {
    		
    		String[] statements = new String[indicesStatements.size()];
    		
    		for (int i = 0; i < statements.length; i++) {
    			statements[i] = indicesStatements.get(i).getStatement();
    		}
    		
    		executeStatements(statements);
    	}


    public abstract List<IIndexStatement> createIndicesStatements();

    public abstract List<IIndexStatement> dropIndicesStatements();

    public abstract IIndexStatement dropIndexStatement(IIndex index);

	private void executeStatements(String[] statements) throws SQLException {
		for (String statement : statements) {
			executeStatement(statement);
		}
	}
	
	/**
	 * Tables go first and indices after, because an index needs its table to exist.
	 * ignoreIndexCreates() turns off the index step.
	 */
	public void buildArtifactsFromCreateStatements() throws TeamRepositoryException, SQLException {
		executeStatements(createTableStatements());
		if (createIndices) {
			createIndices(false);	
		}
 	}
	
	/**
	 * Reads the artifact name after CREATE/ALTER TABLE, TABLESPACE, VIEW, INDEX or UNIQUE INDEX,
	 * e.g. "CREATE TABLE Acme_task (..." gives "Acme_task". Any other leading keyword throws a
	 * RuntimeException.
	 */
	public String artifactNameFrom(String aCreate) {
		String artifact = null;
		
		VapStringReader aReader = new VapStringReader(aCreate);
		aReader.skipSpaces(); // drop leading white space
		// 0: CREATE (ALTER for primary key create)
		String token = aReader.gatherUntil(' ');

		// Token must be either CREATE or ALTER
		if (!token.equalsIgnoreCase("CREATE") 
				&& !token.equalsIgnoreCase("ALTER") ) 
		{
			throw new RuntimeException(NLS.bind(UNEXPECTED_TOKEN_MSG, token));
		}

		aReader.skipChar(" ");
		token = aReader.gatherUntil(' ');

		// Basic SQL artifacts can be split between these cases...
		if (token.equalsIgnoreCase("TABLE") 
				|| token.equalsIgnoreCase("TABLESPACE")
				|| token.equalsIgnoreCase("VIEW")) {
			aReader.skipSpaces(); // drop spaces
			artifact = nextSQLElementName(aReader, !FOR_REAL);
		} else if (token.equalsIgnoreCase( "INDEX")) {
			aReader.skipSpaces();
			artifact = nextSQLElementName(aReader, !FOR_REAL);
		} else if (token.equalsIgnoreCase( "UNIQUE")) {
			aReader.skipSpaces();
			token = aReader.gatherUntil(' ');
			if (token.equalsIgnoreCase("INDEX")) {
				aReader.skipSpaces(); // drop spaces
				artifact = nextSQLElementName(aReader, !FOR_REAL);
			} else {
				throw new RuntimeException(NLS.bind(UNEXPECTED_TOKEN_IN_MSG, token, aCreate));
			}
		} else {
			throw new RuntimeException(NLS.bind(UNEXPECTED_TOKEN_IN_MSG, token,  aCreate));
		}
		
		return artifact;
	}
	
	public boolean isCreateTable(String aCreate) {
		if (!this.isCreate(aCreate))   return false;
		VapStringReader aReader = new VapStringReader(aCreate);
		aReader.skipChar(" ");
		// Steps over the six letters of CREATE; this relies on isCreate having matched already.
		aReader.skip(6);     // drop CREATE
		aReader.skipChar(" ");
		String token = aReader.next(5);
		// The next five characters tell TABLE apart from TABLESPACE, since both start with
		// "TABLE".
		String token2 = aReader.next(5);
		if (token.equalsIgnoreCase("TABLE") && !token2.equalsIgnoreCase("SPACE")) {
			return true;
		}
		return false;
	}
	
	public boolean isCreateTableSpace(String aCreate) {
		if (!this.isCreate(aCreate))   return false;
		VapStringReader aReader = new VapStringReader(aCreate);
		aReader.skipChar(" ");
		aReader.skip(6);     // drop CREATE
		aReader.skipChar(" ");
		String token = aReader.next(10);
		if (token.equalsIgnoreCase("TABLESPACE")) {
			return true;
		}
		return false;		
	}

	public boolean isCreateIndex(String aCreate) {
		if (!this.isCreate(aCreate))   return false;
		VapStringReader aReader = new VapStringReader(aCreate);
		
		List aList = aReader.asBlankDelimitedSubstrings();
		// Fewer than three words cannot make CREATE INDEX x or CREATE UNIQUE INDEX.
		if (aList.size() < 3) return false;
		
		String token1 = (String) aList.get(1);
		if (token1.equalsIgnoreCase("INDEX"))   return true;
		if (!(token1.equalsIgnoreCase("UNIQUE"))) return false;   // must be CREATE UNIQUE INDEX
		
		String token2 = (String)aList.get(2);
		if (token2.equalsIgnoreCase("INDEX"))   return true;
	
		return false;
	}
	
	public boolean isCreateView(String aCreate) {
		if (!this.isCreate(aCreate))   return false;
		VapStringReader aReader = new VapStringReader(aCreate);
		aReader.skipChar(" ");
		aReader.skip(6);     // drop CREATE
		aReader.skipChar(" ");
		String token = aReader.next(4);
		if (token.equalsIgnoreCase("VIEW")) {
			return true;
		}
		return false;
	}

	public boolean isCreate(String aCreate) {
		VapStringReader aReader = new VapStringReader(aCreate);
		aReader.skipChar(" ");
		String token = aReader.next(6);
		if (token.equalsIgnoreCase("CREATE")) {
			return true;
		}
		return false;
	}
	
	public boolean isAlter(String aCreate) {
		VapStringReader aReader = new VapStringReader(aCreate);
		List aList = aReader.asBlankDelimitedSubstrings();
		// Only the first blank-separated word is checked.
		if ( ( (String) aList.get(0) ).equalsIgnoreCase("ALTER") )
			return true;
		return false;
	}
	
	public boolean isPKCreate(String aCreate) {
		VapStringReader aReader = new VapStringReader(aCreate);
		List aList = aReader.asBlankDelimitedSubstrings();
		if ( !( (String) aList.get(0) ).equalsIgnoreCase("ALTER") )
			return false;
		int i = 0;
		for (Iterator it = aList.iterator(); it.hasNext();) {
			String each = (String)it.next();
			// Matches the word pair PRIMARY KEY anywhere in an ALTER statement. i tracks the
			// position of each, so aList.get(i+1) is the next word.
			if ( each.equalsIgnoreCase("PRIMARY") && 
				( (String) aList.get(i+1) ).equalsIgnoreCase("KEY") )
				return true;
			i++;
		}
		return false;
	}
		
	/**
	 * Splits a clause into column/type pairs separated by commas; it stops at the end of input or
	 * at the first character after an element that is not a comma.
	 */
	public List createClauseElements(VapStringReader aReader) {
		List aList = new ArrayList();
		aReader.skipSpaces();
		while (true) {
			if (aReader.atEnd()) return aList;
			aReader.skipSpaces();
			aList.add(nextColumnAndTypeElement(aReader));
			aReader.skipSpaces();
			if (!aReader.atEnd() && aReader.next() != ',') break;
		}
		return aList;
	}
	
	public Association nextColumnAndTypeElement(VapStringReader aReader) {
		Association anAssoc = new Association();
		
		if (aReader.peek() == '"') {
			anAssoc.key(aReader.nextDoubleQuotedChunk());	
		} else {
			// 0:   columnId
			anAssoc.key(aReader.gatherUntil(" "));
		}
		aReader.skipSpaces();
				
		// 1:  INTEGER
		String aTypeChunk = aReader.gatherUntil(DELIMITERS_1);
		if (!aReader.atEnd()) {
			// A type with an argument list, e.g. "VARCHAR(32) NOT NULL", keeps its whole balanced
			// parentheses and the rest up to the next comma as one trimmed value.
			if (aReader.peek() == '(') {
				StringBuffer b = new StringBuffer();
				b.append(aTypeChunk)		  
				 .append(aReader.nextBalancedChunkFrom('(', ')'))
				 .append(aReader.gatherUntil(','));
				anAssoc.value(b.toString().trim());
				return anAssoc;
			}
		} 
		anAssoc.value(aTypeChunk);
			
		return anAssoc;
	}
	
	/**
	 * Appends the next name chunk (double-quoted or up to one of " ,.(") from
	 * aReader to aBuffer.
	 * @return the buffer's contents
	 */
	public String nextDottedNameChunkOn(VapStringReader aReader, StringBuffer aBuffer) {
		if (aReader.peek() == '"') {
			aBuffer.append(aReader.nextDoubleQuotedChunk());	
		} else {
			aBuffer.append(aReader.gatherUntil(DELIMITERS_2));			
		}

		return aBuffer.toString();
	}
	
	/** 
	 * Answer next Element from aReader. This would most likely be a name of a column type,
	 * a table name, etc.</p>
	 * 
	 * NOTE: if called from a column Type scanner, the starting scanner position can point
	 * to a space (if that scanner scanned in one or more 'balance' things -- eg, char count or max int), 
	 * so the caller needs to drop leading spaces prior to calling here. 
	 */
	public String nextSQLElementName(VapStringReader aReader, boolean columnFlag) {
			
		StringBuffer aBuffer = new StringBuffer();
		// Joins dotted name parts such as SCHEMA.TABLE, keeping each dot, until a comma, space or
		// '(' ends the name.
		while(true) {
			this.nextDottedNameChunkOn(aReader, aBuffer);
			char ch = aReader.peek();
			if (ch == ',' || ch == ' ' || ch == '(') return aBuffer.toString();
		    aBuffer.append(aReader.next());
		}
	}
		
	public abstract String schema();
	
	/* Unquoted names are upper-cased; double-quoted names are kept as they are. */
	public String normalize(String aName) {
		// Throws on an empty name, since charAt(0) needs at least one character. Locale.ENGLISH
		// keeps upper-casing the same whatever the default locale is.
		if (aName.charAt(0) != '"')
			return aName.toUpperCase(Locale.ENGLISH);
		else {
			return aName;
		}
	}
	
	protected SelectionBlock isCreateIndex = new SelectionBlock() {
		public boolean select(String arg) {
			return isCreateIndex(arg);
		}
	};
	protected SelectionBlock isCreateView = new SelectionBlock() {
		public boolean select(String arg) {
			return isCreateView(arg);
		}
	};
	protected SelectionBlock isCreateTable = new SelectionBlock() {
		public boolean select(String arg) {
			return isCreateTable(arg);
		}
	};	
	protected SelectionBlock isCreateTableSpace = new SelectionBlock() {
		public boolean select(String arg) {
			return isCreateTableSpace(arg);
		}
	};
	protected SelectionBlock isAlter = new SelectionBlock() {
		public boolean select(String arg) {
			return isAlter(arg);
		}
	};

	
	/**
	 * Returns only the statements aBlock accepts, keyed by their normalized artifact name and kept
	 * in source order. Two statements that normalize to the same name keep only the later
	 * statement, in the earlier one's position.
	 */
	protected Map selectStatementsFromCreateStatements(SelectionBlock aBlock) {
		Map result;
		Array anArray = new Array(createTableStatements());
		if (anArray.isEmpty()) return Collections.EMPTY_MAP;
		result = new LinkedHashMap(anArray.size());

		String aStmt;
		for(Iterator it = anArray.iterator(); it.hasNext();) {
			aStmt = (String) it.next();
			if (aBlock.select(aStmt))
				result.put(this.normalize(artifactNameFrom(aStmt)), aStmt);
		}
		return result;
	}
	
	/**
	 * Default implementation: no statements.
	 */
	public String[] createTableStatements() {
		String[] anArray = new String[0];
		return anArray;
	}
	
	public String[] readStatementsFromFile(String aFilePath) {
		ListWrapper aList = new ListWrapper();
		SQLStatementFileReader aReader = null;
		try {
			aReader = new SQLStatementFileReader(aFilePath);
			String next = null;
			while(true) {
				next = aReader.next();
				// An empty statement from the reader marks the end of the file.
				if (next.length() == 0) break;
				
				// Only CREATE statements and ALTER ... PRIMARY KEY statements are kept; all others
				// are dropped.
				if (this.isCreate(next) || this.isPKCreate(next))
					aList.add(next);
			}
			aReader.close();
		}
		catch(IOException e) {
			logger.error(e);
		}
		return aList.toStringArray();
	}
	
	/**
	 * Dump a string array to the debug log -- each string begins on newline and 
	 * is double-quoted and separated from its preceding entry with a comma.
	 * Closes on new line with "};"
	 * 
	 * @param stmts
	 */
	public void showAsStringArray(String[] stmts) {
		// 0x0022 is the double-quote character.
		final char quote = 0x0022;
		reset();
		StringBuffer b = msg();
		b.append(STRING_ARRAY_DEF);
		Array anArray = new Array(stmts);
		String aStmt;
		for(Iterator it = anArray.iterator(); it.hasNext();) {
			aStmt = (String) it.next();
			b.append("\n")
			 .append("\n")
			 .append(quote)
			 .append(aStmt)
			 .append(quote);
			if (it.hasNext()) b.append(",");
		}
		b.append(STRING_ARRAY_CLOSE);
		// The array text is built even when debug logging is off; only the output depends on the
		// level.
		if (logger.isDebugEnabled()) {
			logger.debug(b);	
		}
	}
	
	public void showDbState() throws SQLException {
		db().showDbStateFor(this.schema());
	}	
	
}

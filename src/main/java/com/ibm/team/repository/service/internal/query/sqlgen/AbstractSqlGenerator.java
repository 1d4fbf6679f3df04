/*
 * Translates a parsed query tree (AstQuery) into SQL text for several database products by
 * appending fragments to a shared JazzStringBuilder. addQueryDataElement is the central
 * dispatcher: it picks a writer by the element's class, and the function, literal and aggregate
 * writers call back into it for their arguments, so nested expressions are written recursively.
 * Each '?' marker written is recorded in an InputArgPositionMap, and each column reference is
 * qualified with a table alias taken from TableJoins. The query and TableJoins must be set before
 * generating, because alias, path and type lookups read them. getJdbcType runs a parallel dispatch
 * that yields DataType values instead of text, and database-specific spellings are chosen by
 * matching the provider name.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.AggregateFunction;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.Count;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.InputArg;
import com.ibm.team.repository.common.internal.queryast.ItemTypePseudoVariable;
import com.ibm.team.repository.common.internal.queryast.Literal;
import com.ibm.team.repository.common.internal.queryast.Predicate;
import com.ibm.team.repository.common.internal.queryast.PseudoVariable;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.common.internal.queryast.ScalarFunction;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.SafeSimpleDataFormat;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.query.ast.IAggregateFunction;
import com.ibm.team.repository.common.query.ast.IBooleanInputArg;
import com.ibm.team.repository.common.query.ast.IBooleanLiteral;
import com.ibm.team.repository.common.query.ast.IDateTimeInputArg;
import com.ibm.team.repository.common.query.ast.IEnumInputArg;
import com.ibm.team.repository.common.query.ast.IEnumLiteral;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IInputArg;
import com.ibm.team.repository.common.query.ast.ILiteral;
import com.ibm.team.repository.common.query.ast.INumericInputArg;
import com.ibm.team.repository.common.query.ast.INumericLiteral;
import com.ibm.team.repository.common.query.ast.IScalarFunction;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IStringLiteral;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDLiteral;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.util.InListValueTempTableManager;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolLookup;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolTable;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.ComponentORMProvider;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Subclasses supply toSqlOn for a whole statement, and this base class holds the per-generation
 * state and the shared element writers. predicateGen hands the same query, joins and argument map
 * to sub-generators, so the markers of one statement stay in one map.
 */
public abstract class AbstractSqlGenerator implements ISqlGenerator {

	/**
	 * Built on first use and kept in a static field, so every later instance reuses the map chosen
	 * for the database of whichever instance built it. Keys are query function names and values
	 * are the SQL names written out.
	 */
	private static SymbolLookup FUNCTION_MAP;
	/**
	 * Static cache of each function's result type code, read by getScalarFunctionType and
	 * getAggregateFunctionType with the lower-cased function name.
	 */
	private static SymbolTable FUNCITON_TYPE_MAP;
	
	/**
	 * These messages are thrown as InternalRepositoryException when a dispatch meets an element
	 * class, an input-argument kind or a function name it does not handle.
	 */
	static final String UNKNOWN_QUERY_ELEMENT_MSG = Messages.getServerString("AbstractSqlGenerator.UnknownDataElement");
	static final String UNKNOWN_INPUT_ARG_MSG = Messages.getServerString("AbstractSqlGenerator.UnknownInputArg");
	static final String UNKNOWN_FUNCTION_MSG = Messages.getServerString("AbstractSqlGenerator.UnknownScalarFunction");

	protected IMappingService mappingService;
	protected IComponentMetadataProviderManagerService cmpms;
	
	/**
	 * The query being translated. It is set through query(AstQuery) before generating, because the
	 * path, type and schema lookups read its root and return types.
	 */
	private AstQuery fQuery;
	/**
	 * Alias and primary-key lookups for the joined tables. No default is created, so it must be
	 * set through tableJoins(TableJoins) before any column is written.
	 */
	private TableJoins fTableJoins;
    /**
     * Aliases referenced by the columns written so far. The set is created lazily and cleared by
     * resetAliasesUsed.
     */
    private Set fAliasesUsed;
	/**
	 * Records the '?' markers as they are written. It is created lazily and shared with the
	 * generators made by predicateGen, so all markers of one statement land in one map.
	 */
	private InputArgPositionMap fArgPositionMap;
	private boolean fReadAccessControl = false;
	/**
	 * Context identifiers supplied by the caller, stored and returned unchanged.
	 */
	private Object[] fUserSuppliedContextInfo;
	/**
	 * the manager of the temp tables used to store in lists
	 */
	private InListValueTempTableManager fTempTables;

	/**
	 * Both services are kept for the life of the generator. The metadata manager supplies the
	 * database provider and the schemas, and the mapping service maps types and paths to tables
	 * and columns.
	 */
	public AbstractSqlGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService) {
        this.cmpms = cmpms;
        this.mappingService = mappingService;
    }
    /**
     * Must be called before any method that reads query(), which includes every path, alias-column
     * and schema lookup.
     */
    public void query(AstQuery aQuery) {
		fQuery = aQuery;
	}
	public AstQuery query() {
		return fQuery;
	}
	/**
	 * Subclasses write a complete statement into b, using the element writers below for its
	 * expressions.
	 */
	public abstract void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException;
	
	/**
	 * The map is chosen by testing Oracle first, then SQL Server, and otherwise uses the common
	 * names for DB2 and Derby. On SQL Server, mod and concat map to null because addScalarFunction
	 * writes them as '%' and '+' expressions before it consults this map. Locate likewise has its
	 * own writers for Derby, DB2, Oracle and SQL Server.
	 */
	public SymbolLookup functionMap() throws InternalRepositoryException {
		if (FUNCTION_MAP == null) {
            if (isOracle()) {
                FUNCTION_MAP = new SymbolLookup ("abs abs " +
                                              "indexof jazz_instr " +
                                              "locate jazz_instr " +
                                              "mod mod " +
                                              "sqrt sqrt " +
                                              "count count " +
                                              "sum sum " +
                                              "avg avg " +
                                              "min min " +
                                              "max max " +
                                              "concat jazz_concat " +
                                              "substring jazz_substr " +
                                              "upper upper " +
                                              "lower lower " +
                                              "length jazz_length");
            } else if (isSqlServer()) {
                FUNCTION_MAP = new SymbolLookup ("abs abs " +
                                              "indexof charindex " +
                                              "locate charindex " +
                                              "mod null " +
                                              "sqrt sqrt " +
                                              "count count " +
                                              "sum sum " +
                                              "avg avg " +
                                              "min min " +
                                              "max max " +
                                              "concat null " +
                                              "substring substring " +
                                              "upper upper " +
                                              "lower lower " +
                                              "length len");
            } else {
    			FUNCTION_MAP = new SymbolLookup ("abs abs " +
    											  "indexof locate " +
    											  "locate locate " +
    											  "mod mod " +
    											  "sqrt sqrt " +
    											  "count count " +
    											  "sum sum " +
    											  "avg avg " +
    											  "min min " +
    											  "max max " +
    											  "concat concat " +
    											  "substring substr " +
    											  "upper upper " +
    											  "lower lower " +
    											  "length length");
            }
		}		
		return FUNCTION_MAP;
	}
	
	/**
	 * Unlike functionMap, this table does not depend on the database. Codes other than -1000 are
	 * turned into a DataType by getJdbcType(int).
	 */
	public SymbolTable functionTypeMap() {
		if (FUNCITON_TYPE_MAP == null) {
            // NOTE: For locate() function we always return a 4-byte integer;
            // -1000 means the type is taken from the function's argument
			FUNCITON_TYPE_MAP = new SymbolTable("abs -1000 " +
											  	  "locate 4 " +					 
											  	  "mod -1000 " +
											  	  "sqrt 8 " +
											  	  "count -5 " +
											  	  "sum -1000 " +
											  	  "avg -1000 " +
											  	  "min -1000 " +
											  	  "max -1000 " + 
											  	  "concat 12 " +  
											  	  "substring 12  " + 						  	  
											  	  "upper 12 " + 
											  	  "lower 12 " + 
											  	  "length -5");

		}		
		return FUNCITON_TYPE_MAP;
	}

    /**
     * The map is created lazily, so a generator that writes no marker never allocates one.
     * predicateGen calls this so that the sub-generator receives the same instance.
     */
    protected InputArgPositionMap argPositionMap() {
    	if (fArgPositionMap == null) {
    		fArgPositionMap = new InputArgPositionMap();
    	}
    	return fArgPositionMap;
    }
    /**
     * Replaces the map, which lets a parent generator make this one write into the parent's
     * argument map.
     */
    protected void argPositionMap(InputArgPositionMap aMap) {
    	fArgPositionMap = aMap;
    }
    
    /**
     * Returns the joins exactly as they were set. The result is null if tableJoins(TableJoins) was
     * never called.
     */
    protected TableJoins tableJoins() throws InternalRepositoryException {
        return fTableJoins;
    }
    protected void tableJoins(TableJoins j) {
    	fTableJoins = j;
    }
    
    /**
     * Wraps the string in single quotes as given. Unlike addStringLiteral, it neither doubles
     * embedded quotes nor adds the SQL Server N prefix. Example: abc becomes 'abc'.
     */
    protected String toStringLiteral(String aString) {
    	JazzStringBuilder b = new JazzStringBuilder();
        b.append("'").append(aString).append("'");
        return b.toString();
    }
    
    /**
     * Dispatches on the concrete element class, and the first matching branch wins. An element of
     * any other class, including null (for which every instanceof test is false), raises
     * UNKNOWN_QUERY_ELEMENT_MSG.
     */
    protected void addQueryDataElement(QueryDataElement anElement, JazzStringBuilder b) throws InternalRepositoryException {
        if (anElement instanceof AggregateFunction) {
            addAggregateFunction((AggregateFunction)anElement, b);
        } else if (anElement instanceof InputArg) {
            addInputArg((InputArg)anElement, b);
        } else if (anElement instanceof IField) {
            addFieldColumn((IField)anElement, b);
        } else if (anElement instanceof FeaturePath) {
        	addFieldColumn((FeaturePath)anElement, b);
		} else if (anElement instanceof Literal) {
            addLiteral((Literal)anElement, b);
        } else if (anElement instanceof ScalarFunction) {
            addScalarFunction((ScalarFunction)anElement, b);
		} else if (anElement instanceof PseudoVariable) {
			addPseudoVariable((PseudoVariable)anElement, b);
        } else {
            throw new InternalRepositoryException(UNKNOWN_QUERY_ELEMENT_MSG);
        }
    }
    
    /**
     * Writes a JDBC parameter marker and registers the argument in the same step. As a result, the
     * map's entries follow the order in which the markers are written into the SQL.
     */
    protected void addInputArg(InputArg anArg, JazzStringBuilder b) throws InternalRepositoryException {
    	b.append("?");
    	argPositionMap().addArg(anArg);
    }

    /**
     * Casts the input arg to a varchar (4000 on DB2z, 32000 otherwise);
     * on Oracle and SQL Server the arg is added without a cast.
     * 
     * @param anArg
     * @param b
     * @throws InternalRepositoryException
     */
    protected void addString32kCastOnInputArg(InputArg anArg, JazzStringBuilder b) throws InternalRepositoryException {
        if (isOracle() || isSqlServer())
            addInputArg(anArg, b);
        else {
            // The marker is still registered by addInputArg inside the cast, so wrapping it does
            // not change the argument order.
            b.append("cast(");
            addInputArg(anArg, b);
            b.append(" as ");
            if (isDB2z()) {
                b.append("varchar(4000)");
            } else {
                b.append("varchar(32000)");
            }
            b.append(")");
        }
    }
    /** 
     * Casts the input arg to varchar(4000)
     * 
     * @param anArg
     * @param b
     * @throws InternalRepositoryException
     */
    protected void addString4kCastOnInputArg(InputArg anArg, JazzStringBuilder b) throws InternalRepositoryException {
        b.append("cast(");
        addInputArg(anArg, b);
        b.append(" as ").append("varchar(4000)").append(")");
    }
    /**
     * Casts the input arg to integer
     * 
     * @param anArg
     * @param b
     * @throws InternalRepositoryException
     */
    protected void addIntegerCastOnInputArg(InputArg anArg, JazzStringBuilder b) throws InternalRepositoryException {
        b.append("cast(");
        addInputArg(anArg, b);
        b.append(" as ").append("integer").append(")");
    }

    /**
     * Mirrors addQueryDataElement but returns a DataType. Most branches test the query interfaces,
     * while FeaturePath and PseudoVariable are tested by class. The scalar and aggregate cases may
     * recurse back here for an argument's type.
     */
    protected DataType getJdbcType(QueryDataElement anElement) throws InternalRepositoryException {
		if (anElement instanceof IAggregateFunction) {
			return getAggregateFunctionType((AggregateFunction)anElement); 
		} else if (anElement instanceof IInputArg) {
		   	return getInputArgType((IInputArg)anElement);
		} else if (anElement instanceof IField) {
			return getFieldColumnType((IField)anElement);
        } else if (anElement instanceof FeaturePath) {
            return getFieldColumnType((FeaturePath)anElement);
		} else if (anElement instanceof ILiteral) {
		   	return getLiteralType((ILiteral)anElement);
		} else if (anElement instanceof IScalarFunction) {
		   	return getScalarFunctionType((ScalarFunction)anElement);
		} else if (anElement instanceof PseudoVariable) {
			return getPseudoVariableType((PseudoVariable)anElement);
		} else {
		   	throw new InternalRepositoryException(UNKNOWN_QUERY_ELEMENT_MSG);
		}		
    }
    /**
     * The type is taken from the first column mapped to the path
     * 
     * @param aClass - not used 
     * @param aField- the path name
     * @return
     * @throws InternalRepositoryException
     */
    protected DataType getJdbcType(EClass aClass, String aField) throws InternalRepositoryException {
    	// Only the first column map of the path is used. A path with no column maps makes get(0)
    	// throw an index exception.
    	return getJdbcType(((ColumnMap)getColumnMapsForPath(aField).get(0)).getColumn().getJdbcType());
    }
		
	/**
	 * Looks up the lower-cased function name in functionTypeMap. Example: avg over a field has
	 * -1000, so the result is the field's own type through getJdbcType(QueryDataElement). count
	 * has a fixed code, so count(*), whose field is null, never reaches the field lookup.
	 */
	private DataType getAggregateFunctionType(AggregateFunction anElement) throws InternalRepositoryException {
        int type = functionTypeMap().get(anElement.getFunction().getName().toLowerCase(Locale.ENGLISH));
        if (type != -1000) { 
        	return getJdbcType(type);
        } 
        return getJdbcType(anElement.getField());
	}
	
	/**
	 * A query field is also an IQueryPath, and its pathStep string is resolved against the root
	 * item type in the same way as a FeaturePath's path.
	 */
	private DataType getFieldColumnType(IField aField) throws InternalRepositoryException {
		return getDataTypeForPath(((IQueryPath)aField).pathStep());
	}
    private DataType getFieldColumnType(FeaturePath aField) throws InternalRepositoryException {
        return getDataTypeForPath(aField.getPath());
    }

        
	/**
	 * Maps each input-argument interface to a fixed DataType. Numeric arguments use Types.NUMERIC
	 * through getJdbcType(int), and the other kinds use DataType factories. Any other kind raises
	 * UNKNOWN_INPUT_ARG_MSG.
	 */
	private DataType getInputArgType(IInputArg in) throws InternalRepositoryException {
		if (in instanceof IDateTimeInputArg) {
			return DataType.newTimeStamp();
		} else if (in instanceof INumericInputArg) {
			return getJdbcType(Types.NUMERIC);
		} else if (in instanceof IStringInputArg) {
			return DataType.newString();
		} else if (in instanceof IUUIDInputArg) {
			return DataType.newUUID();
		} else if (in instanceof IEnumInputArg) {
			return DataType.newInteger();
		} else if (in instanceof IBooleanInputArg) {
			return DataType.newBoolean();
		} else {
		   	throw new InternalRepositoryException(UNKNOWN_INPUT_ARG_MSG);
		}				
	}

	/**
	 * Follows the order of getInputArgType for the literal interfaces. A literal that matches no
	 * branch raises UNKNOWN_INPUT_ARG_MSG.
	 */
	private DataType getLiteralType(ILiteral in) throws InternalRepositoryException {
		if (in instanceof IDateTimeInputArg) {
			return DataType.newTimeStamp();
		} else if (in instanceof INumericLiteral) {
			return getJdbcType(Types.NUMERIC);
		} else if (in instanceof IStringLiteral) {
			return DataType.newString();
		} else if (in instanceof IUUIDLiteral) {
			return DataType.newUUID();
		}else if (in instanceof IEnumLiteral) {
			return DataType.newInteger();
		}else if (in instanceof IBooleanLiteral) {
			return DataType.newBoolean();
		} else {
		   	throw new InternalRepositoryException(UNKNOWN_INPUT_ARG_MSG);
		}				
	}
	
	/**
	 * Example: upper(x) yields the fixed code for upper. abs(x) has -1000, so it takes the type of
	 * its first argument, recursing if that argument is itself a function.
	 */
	private DataType getScalarFunctionType(ScalarFunction anElement) throws InternalRepositoryException {		
        int type = functionTypeMap().get(anElement.getFunction().getName().toLowerCase(Locale.ENGLISH));
        if (type != -1000) {
        	return getJdbcType(type);
        } 
        return getJdbcType((QueryDataElement)anElement.getArgs().get(0));
	}
   
	/**
	 * Every pseudo variable is typed as an item type, whatever its path.
	 */
	private DataType getPseudoVariableType(PseudoVariable anElement) throws InternalRepositoryException {		
       return DataType.newItemType(); 
	}
    

	/**
	 * Writes an expression that yields an item type identifier. With an empty path, it reads the
	 * root table's inheritance discriminator column under its alias; when that column is absent,
	 * it writes the root type's database id as a constant. With a path, it uses the terminal
	 * feature's reference discriminator column, qualified by the alias of that column's table;
	 * when no such column exists, it writes the referenced type's database id.
	 */
	private void addPseudoVariable(PseudoVariable v, JazzStringBuilder b) throws InternalRepositoryException {
		// Only ItemTypePseudoVariable is handled, and any other PseudoVariable subclass fails this
		// cast.
		ItemTypePseudoVariable p = (ItemTypePseudoVariable)v;
		if (p.getFeature().getPath().length() == 0) {
			IItemType rootType = p.getFeature().getPathRootItemType();
			ItemTableMap itemMap = mappingService.getTableMapFor(rootType);
			ColumnMap discrimCol = itemMap.getInheritanceDiscriminatorColumn();
			if (discrimCol != null) {
				b.append(toQualifiedName(tableJoins().tableAlias(""), discrimCol.getDbName()));
			} else {
				b.append(ItemTypesToDBIDs.INSTANCE.getDBID(rootType));
			}		
		} else {
			Path aPath = toPath(p.getFeature().getPath());
			FeatureMap featureMap = aPath.getPathTerminalMap();
			ColumnMap discrimCol = aPath.getPathTerminalMap().getReferenceDiscriminatorColumn();
			if (discrimCol == null) {
				b.append(ItemTypesToDBIDs.INSTANCE.getDBID(featureMap.getEReferenceType()));
			} else {
				b.append(toQualifiedName(tableJoins().tableAlias(discrimCol.getColumn().getTable()), discrimCol.getDbName()));
			}
		}		
	}

	/**
	 * Literals for which isDateTime is true go to addDateTimeLiteral before the kind is checked.
	 * The DATE_TIME_LITERAL branch below therefore sees only literals for which isDateTime is
	 * false.
	 */
	private void addLiteral(Literal aLiteral, JazzStringBuilder b) throws InternalRepositoryException {
		if (aLiteral.isDateTime()) {
			addDateTimeLiteral(aLiteral, b);
		} else {
			ElementType kind = aLiteral. getKind();
			if (kind.equals(ElementType.STRING_LITERAL)) {
				addStringLiteral(aLiteral, b);
			} else if (kind.equals(ElementType.UUID_LITERAL) || kind.equals(ElementType.DATE_TIME_LITERAL)) {
				b.append("'");
				// Doubling single quotes keeps the value inside one SQL string. Example: it's
				// becomes 'it''s'.
				String quotedString = aLiteral.getStringValue().replace("'", "''");
				b.append(quotedString); 
				b.append("'");
			} else if (kind.equals(ElementType.ITEM_TYPE_LITERAL)) {
				b.append("'");
				// The stored string is parsed into an ItemType, and only its name is written
				// between quotes, without doubling any quotes.
				ItemType type = ItemUtil.string2ItemType(aLiteral.getStringValue());
				b.append(type.getName()).append("'");
			} else {
				// All remaining kinds are written as their raw string form, unquoted.
				b.append(aLiteral.getStringValue());				
			}
		}
	}

	private void addStringLiteral(Literal aLiteral, JazzStringBuilder b) throws InternalRepositoryException {
		/* The SQL Server convention requires N literal prefix for UNICODE STRING literals). */
		if (isSqlServer())
			b.append("N");
		
		// Quotes are doubled before the provider converts the text, so any conversion applies to
		// the escaped form.
		b.append("'");
		String quotedString = aLiteral.getStringValue().replace("'", "''");
		b.append(getDbProvider().convertInputStringData(quotedString)); 
		b.append("'");
	}
	private void addDateTimeLiteral(Literal aLiteral, JazzStringBuilder b) throws InternalRepositoryException {
        // Parses the literal's text into a date and wraps its milliseconds in a Timestamp. The SQL
        // Server branch uses the raw millisecond count, and the other branch uses the Timestamp's
        // text.
        Timestamp ts = new Timestamp(SafeSimpleDataFormat.convertStringToDate(aLiteral.getStringValue()).getTime());
        if (isSqlServer()) {
        	/* The SQL Server CONVENTION requires millisecond literal representations. */
        	b.append(ts.getTime());
        } else { 
            // Uses the JDBC timestamp escape {ts '...'}, filled with Timestamp.toString's
            // yyyy-mm-dd hh:mm:ss.fffffffff text.
            b.append("{ts ").append("'").append(ts.toString()).append("'").append("}");
        }
	}
	
	/**
	 * The database-specific writers are tried first, and each returns once it has written the
	 * call. Only functions that none of them claims reach the functionMap lookup. Example: on SQL
	 * Server, mod(a, b) becomes (a % b) and never reaches the map, where mod maps to null.
	 */
	private void addScalarFunction(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {
        if (isDerby()) {
            if (f.isConcat()) {
                addConcatDerby(f,b);
                return;
            }
            if (f.isLocate()) {
                addLocateForDerby(f, b);
                return;                
            }
        }
        if (isDB2()) {
            if (f.isLocate()) {
                addLocateForDB2(f, b);
                return;
            } else if (f.isUpperOrLower()) {
                addUpperLowerDb2(f,b);
                return;
            } else if (f.isMod()) {
                addModDb2(f,b);
                return;
            }
        }
        if (isOracle()) {
            if (f.isLocate()) {
                addLocateForOracle(f, b);
                return;
            }
        }
        if (isSqlServer()) {
            if (f.isConcat()) {
                addConcatSQLServer(f,b);
                return;
            } else if (f.isMod()) {
                addModSQLServer(f,b);
                return;
            } else if (f.isLocate()) {
                addLocateForSQLServer(f, b);
                return;                
            }
        }
		// The lookup uses getFunctionName unchanged, whereas the type lookups lower-case
		// getName(). A missing entry, or one that maps to null, raises UNKNOWN_FUNCTION_MSG with
		// the function's name.
		String dbFunction = (String)functionMap().get(f.getFunction().getFunctionName());
		if (dbFunction == null) {
			throw new InternalRepositoryException(NLS.bind(UNKNOWN_FUNCTION_MSG, f.getFunction().getFunctionName()));
		}
		b.append(dbFunction).append("(");
		// Arguments are written recursively in their given order and separated by commas. A
		// function with no arguments becomes name().
		for (Iterator it = f.getArgs().iterator(); it.hasNext();) {
			Object each = it.next();
			addQueryDataElement((QueryDataElement)each, b);
			if (it.hasNext()) {
				b.append(", ");
			}
		}
		b.append(")");		
	}
	

    /**
     * Only the first two arguments are written, joined with the || operator. When either side is a
     * string input argument, the result is cast to varchar(32000). Example: concat(field, ?)
     * becomes cast((alias.col || ?) as varchar(32000)).
     */
    private void addConcatDerby(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {  
        QueryDataElement lhs = (QueryDataElement)f.getArgs().get(0);
        QueryDataElement rhs = (QueryDataElement)f.getArgs().get(1);
        boolean castConcatFlag = (lhs instanceof InputArg && ((InputArg)lhs).isStringArg()) 
                ||  (rhs instanceof InputArg && ((InputArg)rhs).isStringArg());
        if (castConcatFlag) { 
            b.append("cast(");
        }
        b.append("(");                
        addQueryDataElement(lhs, b);
        b.append(" || ");
        addQueryDataElement(rhs, b);
        b.append(")");
        if (castConcatFlag) {
            b.append(" as ").append("varchar(32000)").append(")");    
        }
     }

    /**
     * SQL Server joins strings with +. Only the first two arguments are written, and no cast is
     * added.
     */
    private void addConcatSQLServer(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {  
        QueryDataElement lhs = (QueryDataElement)f.getArgs().get(0);
        QueryDataElement rhs = (QueryDataElement)f.getArgs().get(1);
        b.append("(");                
        addQueryDataElement(lhs, b);
        b.append(" + ");
        addQueryDataElement(rhs, b);
        b.append(")");
     }

    /**
     * Writes the query's own function name rather than a functionMap entry. Only the first
     * argument is used.
     */
    private void addUpperLowerDb2(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {  
        b.append(f.getFunction().getFunctionName()).append("(");
        Object arg1 = f.getArgs().get(0);
        // Input args are cast to a varchar
        if (arg1 instanceof InputArg) 
            addString32kCastOnInputArg((InputArg)arg1, b);
        else
            addQueryDataElement((QueryDataElement)arg1, b);
        b.append(")");
     }
    
    /**
     * Every operand that is an input argument gets an integer cast. Example: mod(?, 3) becomes
     * mod(cast(? as integer), 3).
     */
    private void addModDb2(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {  
        b.append(f.getFunction().getFunctionName()).append("(");
        Object arg1 = f.getArgs().get(0);
        if (arg1 instanceof InputArg)
            addIntegerCastOnInputArg((InputArg)arg1, b);
        else
            addQueryDataElement((QueryDataElement)arg1, b);
        b.append(", ");
        Object arg2 = f.getArgs().get(1);
        if (arg2 instanceof InputArg)
            addIntegerCastOnInputArg((InputArg)arg2, b);
        else
            addQueryDataElement((QueryDataElement)arg2, b);
        b.append(")");
     }

    /**
     * SQL Server writes modulo as the % operator in parentheses, for example (a % b). Only the
     * first two arguments are used.
     */
    private void addModSQLServer(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {  
        b.append("(");
        Object arg1 = f.getArgs().get(0);
        addQueryDataElement((QueryDataElement)arg1, b);
        b.append(" % ");
        Object arg2 = f.getArgs().get(1);
        addQueryDataElement((QueryDataElement)arg2, b);
        b.append(")");
     }
    
    /**
     * Writes the query's second argument before the first, then the optional third one, under the
     * query function's own name. Example: locate(x, y) becomes locate(y, x).
     */
    private void addLocateForDerby(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {
        b.append(f.getFunction().getFunctionName()).append("(");
        Object arg1 = f.getArgs().get(1);
        Object arg2 = f.getArgs().get(0);
        addQueryDataElement((QueryDataElement)arg1, b);
        b.append(", ");
        addQueryDataElement((QueryDataElement)arg2, b);
        if (f.getArgs().size() == 3) {
            b.append(", ");
            Object arg3 = f.getArgs().get(2);
            addQueryDataElement((QueryDataElement)arg3, b);
        } 
        b.append(")");
    }

    /**
     * Keeps the argument order and always passes three arguments to jazz_instr, writing 1 as the
     * third when the query gives only two. Example: locate(x, y) becomes jazz_instr(x, y, 1).
     */
    private void addLocateForOracle(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {
        b.append("jazz_instr").append("(");
        Object arg1 = f.getArgs().get(0);
        Object arg2 = f.getArgs().get(1);
        addQueryDataElement((QueryDataElement)arg1, b);
        b.append(", ");
        addQueryDataElement((QueryDataElement)arg2, b);
        b.append(", ");
        if (f.getArgs().size() == 3) {
            Object arg3 = f.getArgs().get(2);
            addQueryDataElement((QueryDataElement)arg3, b);
        }  else {
            b.append(1);
        }
        b.append(")");
    }

    /**
     * Keeps the argument order for charindex and adds the third argument only when the query
     * supplies one.
     */
    private void addLocateForSQLServer(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {
        b.append("charindex").append("(");
        Object arg1 = f.getArgs().get(0);
        Object arg2 = f.getArgs().get(1);
        addQueryDataElement((QueryDataElement)arg1, b);
        b.append(", ");
        addQueryDataElement((QueryDataElement)arg2, b);
        if (f.getArgs().size() == 3) {
            b.append(", ");
            Object arg3 = f.getArgs().get(2);
            addQueryDataElement((QueryDataElement)arg3, b);
        }  
        b.append(")");
    }

    /**
     * Swaps the first two arguments in the same way as the Derby writer, and casts any input
     * argument among them to varchar(4000).
     */
    private void addLocateForDB2(ScalarFunction f, JazzStringBuilder b) throws InternalRepositoryException {
        b.append(f.getFunction().getFunctionName()).append("(");
        Object arg1 = f.getArgs().get(1);
        Object arg2 = f.getArgs().get(0);
        // Input args for the search strings are cast to varchar(4000)
        if (arg1 instanceof InputArg) 
            addString4kCastOnInputArg((InputArg)arg1, b);
        else 
            addQueryDataElement((QueryDataElement)arg1, b);
        b.append(", ");
        if (arg2 instanceof InputArg) 
            addString4kCastOnInputArg((InputArg)arg2, b);
        else 
            addQueryDataElement((QueryDataElement)arg2, b);
        if (f.getArgs().size() == 3) {
            b.append(", ");
            Object arg3 = f.getArgs().get(2);
            // An input arg for the start position is cast to integer
            if (arg3 instanceof InputArg)
                addIntegerCastOnInputArg((InputArg)arg3, b);
            else
                addQueryDataElement((QueryDataElement)arg3, b);            
        }   
        b.append(")");
    }
	
	/**
	 * Wraps any element in upper(), independently of functionMap and of the database-specific
	 * writers.
	 */
	protected void addUpper(QueryDataElement anElement, JazzStringBuilder b) throws InternalRepositoryException {
		b.append("upper(");
		addQueryDataElement(anElement, b);
		b.append(")");
	}
	
	/**
	 * Writes the function object's string form, then the optional distinct keyword. A Count with
	 * no field writes *, and any other aggregate writes its field recursively.
	 */
	private void addAggregateFunction(AggregateFunction f, JazzStringBuilder b) throws InternalRepositoryException {
		b.append(f.getFunction()).append("(");
		if (f.isDistinct()) {
			b.append("distinct ");
		} 
		if (f instanceof Count && f.getField() == null) {
			b.append("*");
		} else {
			addQueryDataElement(f.getField(), b);
		}
		b.append(")");
	}
	/**
	 * Resolves the alias from the path, records it in aliasesUsed, and then writes alias.column.
	 * The column comes from getColumnName, which prefers a primary-key column known to the joins.
	 */
	protected void addFieldColumn(IField aField, JazzStringBuilder b) throws InternalRepositoryException {
        String alias = getAlias(((IQueryPath)aField).pathStep());
        aliasesUsed().add(alias);
		b.append(toQualifiedName(alias, getColumnName(((IQueryPath)aField).pathStep())));
	}

    protected void addFieldColumn(FeaturePath aField, JazzStringBuilder b) throws InternalRepositoryException {
    	String alias = getAlias(aField.getPath());
        aliasesUsed().add(alias);
    	b.append(toQualifiedName(alias, getColumnName(aField.getPath())));
    }
	
	/***********************************************************
	 * Return the column name for this path
	 * @param aPath
	 * @return
	 * @throws InternalRepositoryException
	 */
	protected String getColumnName(String aPath) throws InternalRepositoryException {
		return getColumn(aPath).getDbName();
	}
	
	/**
	 * Returns the join's primary-key column for the path when TableJoins knows one. Otherwise it
	 * returns the first column mapped to the path.
	 */
	protected Column getColumn(String aPath) throws InternalRepositoryException {
		Column column = tableJoins().getPKColumnFor(aPath);
		if (column != null) {
			return column;
		} else {
			List colMaps = getColumnMapsForPath(aPath);
			return ((ColumnMap)colMaps.get(0)).getColumn();			
		}
	}
	
	/************************************************************
	 * Add the column of the path, qualified with the alias of
	 * the column's table 
	 * 
	 * @param aField
	 * @param b
	 * @throws InternalRepositoryException
	 */
	protected void addInLinedRefFieldColumn(FeaturePath aField, JazzStringBuilder b) throws InternalRepositoryException {
		// Unlike addFieldColumn, this qualifies the column by the alias of its own table and does
		// not record that alias in aliasesUsed.
		Column col = getColumn(aField.getPath());
		b.append(toQualifiedName(tableJoins().tableAlias(col.getTable()),  col.getDbName()));		
	}
	protected SchemaMap getSchemaMap() throws InternalRepositoryException{
	    // Uses the provider registered for the query's root namespace URI, cast to
	    // ComponentORMProvider.
	    ComponentORMProvider provider = (ComponentORMProvider) cmpms.getProviderForPackage(query().getRootNsURI());
	    return provider.getSchemaMap();
	}
	/**
	 * Searches all attributes, including inherited ones, by exact name. References are not
	 * searched, and no match gives null.
	 */
	protected EStructuralFeature getFeature(EClass aClass, String aFieldName) {
		for (Iterator it =  aClass.getEAllAttributes().iterator(); it.hasNext();) {
			EStructuralFeature each = (EStructuralFeature)it.next();
			if (each.getName().equals(aFieldName)) {			
				return each;
			}
		}
		return null;
	}
	protected String toQualifiedName(Table table) {
	    return table.getQualifiedName();
	}
	/**
	 * Joins the two parts with a dot. Example: ("t1", "NAME") gives t1.NAME.
	 */
	protected String toQualifiedName(String first, String second) {
		JazzStringBuilder b = new JazzStringBuilder();
		b.append(first).append(".").append(second);
		return b.toString();
	}	
		
	/**
	 * True exactly when the query's root item type equals its return item type.
	 */
	protected boolean isTagetSameAsRoot() {
		return query().getRootItemType().equals(query().getReturnItemType());
	}
	
	
	/**
	 * Treats the query as an item query exactly when its select list is empty.
	 */
	protected boolean isItemQuery() {
		return query().getSelectList().isEmpty();
	}

	protected EClass targetEClass() {
		return ItemUtil.getTypeEClass((Type)query().getReturnItemType());
	}
	
	protected ItemTableMap rootTableMap() throws InternalRepositoryException {
		return tableMap(query().getRootEClass());
	}
	
	protected ItemTableMap targetTableMap() throws InternalRepositoryException {
		return tableMap(targetEClass());
	}
	protected ItemTableMap tableMap(EClass aClass) throws InternalRepositoryException {
		return mappingService.getTableMapForEClass(aClass);
	}	
	public String getAlias(String path) throws InternalRepositoryException {
		return tableJoins().tableAlias(path);
	}
	protected DataType getJdbcType(int i) {
		return new DataType(i);
	}
	
	/**
	 * Each path helper here builds a fresh Path against the root item type, so every call repeats
	 * the mapping lookup.
	 */
	protected List getColumnMapsForPath(String aPath) throws InternalRepositoryException {
		return new Path(mappingService, aPath, query().getRootItemType()).getColumnMapsForPath();
	}

	protected boolean isInLinedRef(String aPath) throws InternalRepositoryException {
		return new Path(mappingService, aPath, query().getRootItemType()).isInLinedRef();
	}

	protected boolean isSingle(String aPath) throws InternalRepositoryException {
		return new Path(mappingService, aPath, query().getRootItemType()).isSingle();
	}
	
	protected boolean isPrimaryKey(String aPath)  throws InternalRepositoryException{
		return new Path(mappingService, aPath, query().getRootItemType()).isPrimaryKey();
	}
	
	protected DataType getDataTypeForPath(String aPath) throws InternalRepositoryException {
		return new Path(mappingService, aPath, query().getRootItemType()).getDataTypeForPath();
	}
	
	/**
	 * Resolves itemId against the query's return type rather than its root type, and takes the
	 * name of the first mapped column.
	 */
	protected String resultItemIdColumnName()  throws InternalRepositoryException {
		Path p = new Path(mappingService, "itemId", query().getReturnType());
		List colMaps = p.getColumnMapsForPath();
		return ((ColumnMap)colMaps.get(0)).getColumn().getDbName();		
	}
    
    /**
     * Created lazily. After resetAliasesUsed, the next call starts a new empty set.
     */
    protected Set aliasesUsed() {
    	if (fAliasesUsed == null) {
    		fAliasesUsed = new HashSet();
    	}
    	return fAliasesUsed;
    }
    protected void resetAliasesUsed() {
    	fAliasesUsed = null;
    }
	/*********************************************
	 * @param aPath
	 * @return the Path obj
	 */
	protected Path toPath(String aPath) {
	    return new Path(mappingService,  aPath, query().getRootItemType());
	}
	/**
	 * returns the Db provider type of the connection
	 * 
	 * @return String
	 */
	private String getTargetDB() throws InternalRepositoryException {
		// Every is* test below upper-cases this name and searches it for a fragment. A name
		// containing DB2Z or DB2I therefore also satisfies isDB2.
		return getDbProvider().getName();
	}
	protected boolean isDB2() throws InternalRepositoryException {
		return getTargetDB().toUpperCase(Locale.ENGLISH).contains("DB2");
	}
	/**
	 * True only for a DB2 name that contains neither DB2Z nor DB2I.
	 */
	protected boolean isDB2UDB() throws InternalRepositoryException {
		if (isDB2()
		&&  (!isDB2z() && !isDB2i())) {
				return true;
		}
		return false;
	}

    protected boolean isDB2i() throws InternalRepositoryException {
	    return getTargetDB().toUpperCase(Locale.ENGLISH).contains("DB2I");
    }
    protected boolean isDB2z() throws InternalRepositoryException {
        return getTargetDB().toUpperCase(Locale.ENGLISH).contains("DB2Z");
    }
	protected boolean isOracle() throws InternalRepositoryException {
		return getTargetDB().toUpperCase(Locale.ENGLISH).contains("ORACLE");
	}
    protected boolean isSqlServer() throws InternalRepositoryException {
        return getTargetDB().toUpperCase(Locale.ENGLISH).contains("SQLSERVER");
    }
	protected boolean isDerby() throws InternalRepositoryException {
		return getTargetDB().toUpperCase(Locale.ENGLISH).contains("DERBY");
	}
    /**
     * This is the provider whose name drives every database test, and it is fetched again from the
     * metadata manager on each call.
     */
    protected IDbProvider getDbProvider() {
       return cmpms.getDbProvider();
    }
    /**
     * does this column table have a contextId column
     * @param aTable
     * @return
     */
    protected boolean hasContextId(Table aTable) {
        // Matches logical names case-insensitively, so contextId, CONTEXTID and ContextId all
        // count.
        for (Iterator it = aTable.getColumns().iterator(); it.hasNext();) {
            Column each = (Column)it.next();
            if (each.getLogicalName().equalsIgnoreCase("contextId")) {
                return true;
            }
        }
        return false;
    }
	protected boolean readAccessControl() {
		return fReadAccessControl;
	}
	protected void readAccessControl(boolean aFlag) {
		fReadAccessControl = aFlag;
	}
	
	/*********************************************
	 * @param aType, DataType.INTEGER, etc
	 * @return a new SqlInputArg 
	 */
    protected SqlInputArg newInputArg(int aType) {
    	// The position is one more than the number of additional args already recorded. Example:
    	// with two recorded, the new arg gets 3. Creating the arg does not register it.
    	return new SqlInputArg(argPositionMap().additionalArgs().size() + 1, aType);
    }
    /**********************************************
     * Add an input arg of the SqlGens choice to the sql buffer
     * and map positiontion
     * 
     * Used by temp tables and created arguaments in queries 
     * @param anArg
     * @param b
     */
    protected void addInputArg(SqlInputArg anArg, JazzStringBuilder b) {
        // After the marker is appended, the position is reset to the builder's length, which is
        // the offset just past '?'. Then the arg is registered in the shared map.
        b.append("?");
        anArg.setPosition(b.length());
        argPositionMap().addArg(anArg);
    }
    /**
     * get the com.ibm.team.repository schema
     * 
     * @return
     * @throws MappingException
     */
    protected Schema getRepositorySchema() throws MappingException {
        // Looks up the schema through the metadata manager by the repository's package name.
        return cmpms.getSchema("com.ibm.team.repository");
    }
    protected Table getRepoTable(String aLogicalName) throws MappingException {
        return getRepositorySchema().getTable(aLogicalName);
    }
    
    /**
     * Read access control on temp tables is not used with derby
     */
    protected boolean useTempTableWithReadAccess() throws InternalRepositoryException {
        // Derby gets false, and every other database gets true.
        if (isDerby()) {
            return false;
        }
        return true;
    }
    
    protected Object[] userSuppliedContextInfo() {
        return fUserSuppliedContextInfo;
    }
    
    protected void userSuppliedContextInfo(Object[] uuids) {
        fUserSuppliedContextInfo = uuids;
    }
    
    /**
     * The new generator receives this generator's query, joins, argument map and read-access flag.
     * Its markers are therefore recorded in the same map, and its aliases come from the same
     * joins. If no argument map exists yet, argPositionMap() creates one here so that both
     * generators share it.
     */
    protected PredicateGenerator predicateGen(Predicate aPred) throws InternalRepositoryException {
        PredicateGenerator p = new PredicateGenerator(cmpms, mappingService);
        p.query(query());
        p.tableJoins(tableJoins());
        p.argPositionMap(argPositionMap());
        p.predicate(aPred);        
        p.readAccessControl(readAccessControl());
        return p;
    }

    /**
     * The temp-table manager for IN-list values. It stays null until it is set through
     * tempTables(InListValueTempTableManager).
     */
    protected InListValueTempTableManager tempTables() {
        return fTempTables;
    }
    
    protected void tempTables(InListValueTempTableManager m) {
        fTempTables = m;

    }
}

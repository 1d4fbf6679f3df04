package com.ibm.team.repository.service.internal.schemagen;

import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.internal.util.ItemUtil.StringSize;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.schemagen.util.ServerCodeGenUtilities;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Centralizes all mappings from EMF Ecore data types to JDBC and DDL
 * counterparts.
 */
public class DataTypeMapper {

    public static final EDataType              TIMESTAMP               = RepositoryPackage.eINSTANCE.getTimestamp();
    public static final EDataType              UUID                    = RepositoryPackage.eINSTANCE.getUUID();

    private static final EcorePackage          ECORE_PKG               = EcorePackage.eINSTANCE;

    private final ServerCodeGenUtilities       cgutils                 = ServerCodeGenUtilities.INSTANCE;

    private final Set<String>                  reservedWords;

    /**
     * Both maps are filled once in the constructor and only read afterwards, so each instance is
     * tied to a single provider.
     */
    private final Map<EClassifier, String>     eDataType2DDLType       = new HashMap<EClassifier, String>();
    private final Map<EClassifier, Integer>    eDataType2JDBCType      = new HashMap<EClassifier, Integer>();

    private final IDbProvider                  provider;

    /**
     * The name length limits come from the provider and are read once at construction.
     */
    private final int                          MAX_INDEX_NAME_LENGTH;
    private final int                          MAX_COLUMN_NAME_LENGTH;
    private final int                          MAX_TABLE_NAME_LENGTH;
    private final int                          MAX_SCHEMA_NAME_LENGTH;

    /**
     * Creates a data type mapper for the given database provider.
     * 
     * @param provider the database provider
     */
    public DataTypeMapper(IDbProvider provider) {
        this.provider = provider;
        MAX_INDEX_NAME_LENGTH = provider.getMaxIndexNameLength();
        MAX_COLUMN_NAME_LENGTH = provider.getMaxColumnNameLength();
        MAX_TABLE_NAME_LENGTH = provider.getMaxTableNameLength();
        MAX_SCHEMA_NAME_LENGTH = provider.getMaxSchemaNameLength();
        reservedWords = provider.getReservedWords();

        eDataType2DDLType.put(ECORE_PKG.getEBigDecimal(), provider.getColumnType(Types.DECIMAL));
        eDataType2DDLType.put(ECORE_PKG.getEInt(), provider.getColumnType(Types.INTEGER));
        eDataType2DDLType.put(ECORE_PKG.getEIntegerObject(), provider.getColumnType(Types.INTEGER));
        eDataType2DDLType.put(ECORE_PKG.getELong(), provider.getColumnType(Types.BIGINT));
        eDataType2DDLType.put(ECORE_PKG.getELongObject(), provider.getColumnType(Types.BIGINT));
        eDataType2DDLType.put(ECORE_PKG.getEDate(), provider.getColumnType(Types.DATE));
        eDataType2DDLType.put(ECORE_PKG.getEByteArray(), provider.getColumnType(Types.LONGVARBINARY));
        // Booleans are stored as SMALLINT in DDL, but their JDBC code is TINYINT.
        eDataType2DDLType.put(ECORE_PKG.getEBoolean(), provider.getColumnType(Types.SMALLINT));
        eDataType2DDLType.put(ECORE_PKG.getEBooleanObject(), provider.getColumnType(Types.SMALLINT));
        eDataType2DDLType.put(ECORE_PKG.getEString(), provider.getColumnType(Types.LONGVARCHAR));
        eDataType2DDLType.put(TIMESTAMP, provider.getColumnType(Types.TIMESTAMP));
        // UUIDs use the provider's own type name in DDL, while the JDBC code is CHAR.
        eDataType2DDLType.put(UUID, provider.getUuidTypeName());
        eDataType2DDLType.put(ECORE_PKG.getEDouble(), provider.getColumnType(Types.DOUBLE));
        eDataType2DDLType.put(ECORE_PKG.getEFloat(), provider.getColumnType(Types.REAL));
        eDataType2DDLType.put(ECORE_PKG.getEDoubleObject(), provider.getColumnType(Types.DOUBLE));
        eDataType2DDLType.put(ECORE_PKG.getEFloatObject(), provider.getColumnType(Types.REAL));

        eDataType2JDBCType.put(ECORE_PKG.getEBigDecimal(), new Integer(Types.DECIMAL));
        eDataType2JDBCType.put(ECORE_PKG.getEInt(), new Integer(Types.INTEGER));
        eDataType2JDBCType.put(ECORE_PKG.getEIntegerObject(), new Integer(Types.INTEGER));
        eDataType2JDBCType.put(ECORE_PKG.getELong(), new Integer(Types.BIGINT));
        eDataType2JDBCType.put(ECORE_PKG.getELongObject(), new Integer(Types.BIGINT));
        eDataType2JDBCType.put(ECORE_PKG.getEDate(), new Integer(Types.DATE));
        eDataType2JDBCType.put(ECORE_PKG.getEByteArray(), new Integer(Types.LONGVARBINARY));
        eDataType2JDBCType.put(ECORE_PKG.getEBoolean(), new Integer(Types.TINYINT));
        eDataType2JDBCType.put(ECORE_PKG.getEBooleanObject(), new Integer(Types.TINYINT));
        eDataType2JDBCType.put(ECORE_PKG.getEString(), new Integer(Types.LONGVARCHAR));
        eDataType2JDBCType.put(TIMESTAMP, new Integer(Types.TIMESTAMP));
        eDataType2JDBCType.put(UUID, new Integer(Types.CHAR));
        eDataType2JDBCType.put(ECORE_PKG.getEDouble(), new Integer(Types.DOUBLE));
        eDataType2JDBCType.put(ECORE_PKG.getEDoubleObject(), new Integer(Types.DOUBLE));
        eDataType2JDBCType.put(ECORE_PKG.getEFloat(), new Integer(Types.REAL));
        eDataType2JDBCType.put(ECORE_PKG.getEFloatObject(), new Integer(Types.REAL));

    }

    /**
     * Returns the DDL type for a StructuralFeature.
     * <p>
     * By default, invokes {@link #getColumnType(EDataType)} unless it
     * recognizes a convoluted use case, e.g. a varchar that must be a clob or
     * longvarchar.
     * 
     * @param attribute the attribute
     * @return the DDL type for the attribute
     */
    public String getColumnType(EAttribute attribute) {
        EDataType type = attribute.getEAttributeType();
        // LARGE strings are rejected here, so they need a different mapping; SMALL and MEDIUM
        // strings become variable-length columns sized in bytes.
        if (type == ECORE_PKG.getEString()) {
            StringSize size = ItemUtil.getStringSize(attribute);
            int maxBytes;
            switch (size) {
            case LARGE:
                throw new IllegalArgumentException("Should not be mapping attribute as long text: " + attribute.getEContainingClass().getName()+'#'+attribute.getName());
            case MEDIUM:
            case SMALL:
                maxBytes = (int) ItemUtil.getMaxSizeInBytes(attribute);
                return provider.getVariableStringColumnType(maxBytes);
            }
        }
        // Non-string types, and strings whose size matched no case above, use the fixed table.
        return getColumnType(type);
    }

    /**
     * Returns the DDL type for a EDataType that is not
     * <code>EString</code>. For Strings, use
     * {@link #getStringColumnType(int)}
     * <p/>
     * 
     * @param type a Ecore type
     * @return the DDL type for the given Ecore datatype
     */
    public String getColumnType(EDataType type) {
        String result;
        // Enums are stored as integers, so every EEnum maps to the EInt column type.
        if (type instanceof EEnum) {
            result = this.eDataType2DDLType.get(ECORE_PKG.getEInt());
        }
        else {
            result = this.eDataType2DDLType.get(type);
        }
        // The result is null for types missing from the table, for example EShort or EChar.
        return result;
    }

    /**
     * @param maxBytes 
     * @return the varying length or character type with that maximum size
     */
    public String getStringColumnType(int maxBytes) {
        return provider.getVariableStringColumnType(maxBytes);
    }

    /**
     * @param att Some attribute
     * @return the JDBC-typeCode for the given attribute
     */
    public Integer getJDBCType(EAttribute att) {
        EDataType type = att.getEAttributeType();
        // Only SMALL strings report VARCHAR; MEDIUM and LARGE strings fall back to the LONGVARCHAR
        // code.
        if (type == ECORE_PKG.getEString() && ItemUtil.getStringSize(att)==StringSize.SMALL) {
             return Types.VARCHAR;
        }
        return getJDBCType(type);
    }

    /**
     * @param type a Ecore type
     * @return the JDBC-typecode for the given Ecore datatype
     */
    public Integer getJDBCType(EDataType type) {
        Integer result;
        if (type instanceof EEnum)
            result = this.eDataType2JDBCType.get(ECORE_PKG.getEInt());
        else
            result = this.eDataType2JDBCType.get(type);
        return result;
    }

    /**
     * @param maxBytes 
     * @return the JDBC-typecode for the given Ecore datatype
     */
    public Integer getStringJDBCType(int maxBytes) {
        // maxBytes is ignored; this always returns the JDBC code mapped for EString.
        return getJDBCType(ECORE_PKG.getEString());
    }

    /**
     * Returns the name of IWorkingCopy method used to fetch/update values of the
     * given type.
     * 
     * @param type an Ecore data type
     * @return the mediator method name suffix
     */
    public String getMediatorType(EDataType type) {
        // The result stays null for types with no mediator method.
        String result = null;
        if (type == ECORE_PKG.getEString()) {
            result = "String"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEShort() || type == ECORE_PKG.getEShortObject()) {
            result = "Short"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEInt() || type == ECORE_PKG.getEIntegerObject()) {
            result = "Integer"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getELong() || type == ECORE_PKG.getELongObject()) {
            result = "Long"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEBoolean() || type == ECORE_PKG.getEBooleanObject()) {
            result = "Boolean"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEFloat() || type == ECORE_PKG.getEFloatObject()) {
            result = "Float"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEDouble() || type == ECORE_PKG.getEDoubleObject()) {
            result = "Double"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEDate()) {
            result = "Date"; //$NON-NLS-1$
        }
        else if (type == TIMESTAMP) {
            result = "Timestamp"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEChar() || type == ECORE_PKG.getECharacterObject()) {
            // Char and byte types share the Byte mediator method.
            result = "Byte"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEByte() || type == ECORE_PKG.getEByteObject()) {
            result = "Byte"; //$NON-NLS-1$
        }
        else if (type == ECORE_PKG.getEByteArray()) {
            result = "Bytes"; //$NON-NLS-1$
        }
        else if (type instanceof EEnum) {
            result = "String"; //$NON-NLS-1$
        }
        else if (type == UUID) {
            result = "String";
        }
        
        return result;
    }
    
    /**
     * @param tableName
     * @return true, if and only if the provider can index the given table.
     */
    public boolean okToIndex(String tableName) {
        boolean result = provider.okToIndex(tableName);
        return result;
    }

    /**
     * Replaces any illegal characters in the proposed name with '_' and
     * replaces lower-case letters with upper case.
     * 
     * If the name is too long, shorten by dropping interior characters and
     * inserting a sequence number.
     * 
     * If the name is a SQL reserved word, append SEQ at end
     * 
     * @param tableName the logical table name
     * @param indexName an index name in camelCase
     * @param usedNames names used
     * @return a canonical form
     */
    public String asValidIndexName(String tableName, String indexName, Set<String> usedNames) {
        // In single-schema mode the table name is added as a prefix, so index names stay distinct
        // across tables. For example, table T with index idx becomes T_idx before it is made
        // valid.
        if (provider.useSingleSchema()) {
            indexName = tableName+'_'+indexName;
        }
        return cgutils.asValidIndexName(indexName, MAX_INDEX_NAME_LENGTH, reservedWords  , usedNames);
    }

    /**
     * Replaces any illegal characters in the proposed name with '_' and
     * replaces lower-case letters with upper case.
     * 
     * If the name is too long, shorten by dropping interior characters and
     * inserting a sequence number.
     * 
     * If the name is a SQL reserved word, append SEQ at end
     * 
     * @param columnName a column name in camelCase
     * @param usedNames names used
     * @return a canonical form
     */

    public String asValidColumnName(String columnName, Set<String> usedNames) {
        return cgutils.asValidColumnName(columnName, MAX_COLUMN_NAME_LENGTH, reservedWords, usedNames);

    }

    /**
     * Replaces any illegal characters in the proposed name with '_' and
     * replaces lower-case letters with upper case.
     * 
     * If the name is too long, shorten by dropping interior characters and
     * inserting a sequence number.
     * 
     * If the name is a SQL reserved word, append SEQ at end
     * 
     * @param columnName a column name in camelCase
     * @param suffix Any required suffix, e.g. _n for collections 
     * @param usedNames names used
     * @return a canonical form
     */

    public String asValidColumnName(String columnName, String suffix, Set<String> usedNames) {
        return cgutils.asValidColumnName(columnName, suffix, MAX_COLUMN_NAME_LENGTH, reservedWords, usedNames);

    }

    /**
     * Replaces any illegal characters in the proposed name with '_'.
     * 
     * If the name is too long, shorten by dropping interior characters and
     * inserting a sequence number.
     * 
     * If the name is a SQL reserved word, append SEQ at end
     * 
     * @param schemaName the schema name
     * @param tableName a table name in camelCase
     * @param usedNames names used
     * @return a canonical form
     */
    public String asValidTableName(String schemaName, String tableName, Set<String> usedNames) {
        // In single-schema mode the schema name is added as a prefix to the table name, as in S_T,
        // before the length limit applies.
        if (provider.useSingleSchema()) {
            tableName = schemaName+'_'+tableName;
        }
        return cgutils.asValidTableName(tableName, MAX_TABLE_NAME_LENGTH, reservedWords, usedNames);

    }

    public String asValidSchemaName(String name, Set<String> usedNames) {
        // Schema names follow the table-name rules, but with the schema length limit.
        return cgutils.asValidTableName(name, MAX_SCHEMA_NAME_LENGTH, reservedWords, usedNames);
    }


}

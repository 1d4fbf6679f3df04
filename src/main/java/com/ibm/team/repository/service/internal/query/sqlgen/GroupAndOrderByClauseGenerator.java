/*
 * Writes the group by and order by parts of a generated SQL statement for the query held by the
 * base generator. toSqlOn writes the group by list, and addOrderBys writes the order by list. For
 * each locale-aware order by entry, addOrderBys picks a form that fits the database: a COLLATE
 * clause on SQL Server, NLSSORT on Oracle, a collation_key function or a select list position on
 * DB2, and the plain element anywhere else. Every sort or collation name is taken from the
 * language of the first locale in ClientMessages.getLocales(). On DB2 z, positions must be
 * registered with addPosition before addOrderBys runs, or the path falls back to a collation key.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.OrderBy;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.db.util.JazzStringBuilder;
import com.ibm.team.repository.service.internal.query.crud.util.SymbolLookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class GroupAndOrderByClauseGenerator extends AbstractSqlGenerator
{
    

	/**
	 * This field is static, so every instance shares it, and it is filled once from whichever
	 * table matches the database seen on the first call.
	 */
	private static SymbolLookup fLanguageToSort;  // Language to collation / sort name lookup
    /**
     * The only writer is addPosition, and the only reader is addDB2OrderBy.
     */
    private HashMap fPositions = new HashMap();  // Map features to integer positions in select list

    public GroupAndOrderByClauseGenerator(IComponentMetadataProviderManagerService cmpms, IMappingService mappingService)
    {
        super(cmpms, mappingService);
    }
    
	/**
	 * Builds the lookup on first use. On a database that is neither SQL Server nor Oracle, nothing
	 * is built and null is returned. Both callers shown run only on the SQL Server or Oracle path.
	 */
	public SymbolLookup getLanguageToSortTable() throws InternalRepositoryException 
    {
		if (fLanguageToSort == null) 
		{	
			if (isSqlServer())
			{
				fLanguageToSort = new SymbolLookup(ISO639_LANGUAGE_TO_SQL_SEVER_COLLATION_NAMES);
			}
            else if (isOracle())
            { 
                fLanguageToSort = new SymbolLookup(ISO639_LANGUAGE_TO_ORACLE_NLSSORT_NAMES); 
            }
		}
		return fLanguageToSort;
	}

	@Override
    public void toSqlOn(JazzStringBuilder b) throws InternalRepositoryException
    {
        // Only group by is written here; the query generator writes having and then order by
        // (addOrderBys), as SQL wants them. An empty list adds nothing.
        if (!query().getGroupBys().isEmpty())
        {
            b.append(GROUP_BY);
            Iterator it = query().getGroupBys().iterator();
            while (it.hasNext())
            {
                QueryDataElement each = (QueryDataElement) it.next();
                addQueryDataElement(each, b);
                // The comma goes only between elements, so a single element gives " group by x"
                // with no trailing comma.
                if (it.hasNext())
                {
                    b.commaSpace();
                }
            }
        }
    }

    /**
     * Each entry is written as its expression, then " asc" or " desc", with ", " between entries.
     * For example, on Oracle a German locale-aware descending entry a followed by a plain
     * ascending entry b gives " order by  NLSSORT(a, 'NLS_SORT=GERMAN') desc, b asc".
     */
    void addOrderBys(JazzStringBuilder b) throws InternalRepositoryException
    {
        b.append(ORDER_BY);
        Iterator it = query().getOrderBys().iterator();
        while (it.hasNext())
        {
            OrderBy each = (OrderBy) it.next();
            // Without the locale flag, every database gets the plain element, so the rows follow
            // the database's own default ordering.
            if (each.isUsingLocale())
            {	
                if (isDB2())
                {
                    addDB2OrderBy(each.getField(), b);
                }
                else if (isSqlServer())
                {
                      addLanguageAwareSqlServer(each.getField(), b);
                }
                else if (isOracle())
                {
                      addLanguageAwareOracle(each.getField(), b);
                }
                else 
                {
                      addQueryDataElement(each.getField(), b);  // Other databases: no locale aware ordering
                }
            }
            else
            {
                addQueryDataElement(each.getField(), b);
            }
            // The direction follows the whole expression, including a bare DB2 z position number.
            if (each.isAsc())
            {
                b.append(ASC);
            }
            else
            {
                b.append(DESC);
            }
            if (it.hasNext())
            {
                b.commaSpace();
            }
        }
    }
    
    private void addDB2OrderBy(FeaturePath aPath, JazzStringBuilder b) throws InternalRepositoryException
    {
        if (isDB2z())
        {
            // On db2z order by the select list position when one is known
            Integer pos = (Integer) positions().get(aPath);
            if (pos == null)  // No position registered for this path
            {
                addLanguageAwareDB2(aPath, b);
            }
            else
            {
                // Appends the number itself, so the clause names the select list column by its
                // ordinal; position 3 with a descending entry gives "3 desc".
                b.append(pos);
            }
        }
        else
        {
            addLanguageAwareDB2(aPath, b);
        }
    }
    
    /**
     * If no collation name is found, the element is written alone and keeps its database
     * collation. With a French locale, the text becomes "col COLLATE French_CI_AS".
     */
    protected void addLanguageAwareSqlServer(QueryDataElement anElement, JazzStringBuilder b) throws InternalRepositoryException
    {
    	addQueryDataElement(anElement, b);
    	
        // The collation is taken from the first client locale
        String aName = getSqlServerCollationName();
        if (aName != null)
        {
            b.append(COLLATE).append(aName);
        }
    }

    
    protected void addLanguageAwareDB2(QueryDataElement anElement, JazzStringBuilder b) throws InternalRepositoryException
    {
        if (isDB2i())  // On db2 i the order by is not locale aware
        {
            addQueryDataElement(anElement, b);
        }
        else
        {
            if (isDB2z())
            {
                b.append(COLLATION_KEY);
            }
            else 
            {
                b.append(COLLATION_KEY_BIT);  // On LUW
            }
            addQueryDataElement(anElement, b);
            // Closes the call with the quoted collation name. For French on LUW this gives
            // "collation_key_bit(col, 'UCA400R1_LFR')".
            b.commaSpace().append(getDB2CollationName()).append(CLOSE_PAREN);
        }
    }

    /**
     * Builds a quoted UCA400R1 name from the first client locale: language "fr" gives
     * 'UCA400R1_LFR' with its quotes, and an empty language gives 'UCA400R1'.
     */
    private String getDB2CollationName()
    {
        JazzStringBuilder b = new JazzStringBuilder();   
        
        Locale aLocale = (Locale) ClientMessages.getLocales().nextElement();
        String aLang = aLocale.getLanguage();
        
        b.singleQuote().append(UCA);
        // Locale.getLanguage returns an empty string when no language is set, so the language
        // suffix is added only when one exists.
        if ((aLang.length() != 0))
        {
            b.append(UNDER).append(L).append(aLang.substring(0,2).toUpperCase());
        }
        b.singleQuote();
        return b.toString();
    }

    protected void addLanguageAwareOracle(QueryDataElement anElement, JazzStringBuilder b) throws InternalRepositoryException
    {
        b.append(NLSSORT_FUNC);
        addQueryDataElement(anElement, b);
        b.commaSpace().append(getOracleNLSSortName()).closeParen();
    }
    
    /**
     * Produces the second NLSSORT argument as a quoted 'NLS_SORT=NAME'. "de" gives
     * 'NLS_SORT=GERMAN'. When the language is empty or the lookup yields null, the name falls back
     * to ORACLE_NLSSORT_DEFAULT, giving 'NLS_SORT=GENERIC_M'.
     */
    private String getOracleNLSSortName() throws InternalRepositoryException
    {
        JazzStringBuilder b = new JazzStringBuilder();   
        
        Locale aLocale = (Locale) ClientMessages.getLocales().nextElement();
        String aLang = aLocale.getLanguage();
        String aSort = null;
        if ((aLang.length() != 0))
        {
            aSort = (String)getLanguageToSortTable().get(aLang.substring(0,2).toUpperCase());  // Get first two letters of java specified locale
        }
        
        // NLSSORT_KEY already opens the quote, so only the closing quote is added here.
        b.append(NLSSORT_KEY).append(aSort == null ? ORACLE_NLSSORT_DEFAULT : aSort).singleQuote();
        return b.toString();
    }

    /**
     * Looks up the uppercase two-letter code, so "ja" gives Japanese_CI_AS. An empty language
     * returns null, and addLanguageAwareSqlServer then writes no COLLATE clause.
     */
    private String getSqlServerCollationName() throws InternalRepositoryException
    {
        Locale aLocale = (Locale) ClientMessages.getLocales().nextElement();
        String aLang = aLocale.getLanguage();
        if ((aLang.length() != 0))
        {
            return (String)getLanguageToSortTable().get(aLang.substring(0,2).toUpperCase());  // Get first two letters of java specified locale
        }
        else
        {
            return null; // use the instance collation name
        }
    }

    private HashMap positions()
    {
        if (fPositions == null)
            fPositions = new HashMap();
        return fPositions;
    }


    // Map the path to its position in the select list, used for DB2 z ordering
    public void addPosition(FeaturePath aPath, int positionInSelectList)
    {
        // A second call with an equal path replaces the earlier position.
        positions().put(aPath, Integer.valueOf(positionInSelectList));
    }
}

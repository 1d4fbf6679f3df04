package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * 	Implements a hash table approach to binding Strings in English to meanings 
 * 	as Integer constants. Each name is stored against its number and each
 * 	number against its name, so lookups work in both directions.
 */
public class SymbolTable {

	private StLookupTable table;
    /**
     * What to return if there is no such symbol.
     */
    public static int DEFAULT = -1;

	/**
	 * Create an instance of SymbolTable from an array of alternating names and numbers.
	 */
	public SymbolTable(Object[] anArray) {
		super();
		initialize(new PairwiseIterator(anArray));

	}

	/**
	 * 	Create an instance of SymbolTable from a blank-delimited string of names and numbers.
	 */
	public SymbolTable(String aString) {
		super();
		// Names and numbers are split on blanks, so a name cannot contain a blank.
		List aList = new VapStringReader(aString).asBlankDelimitedSubstrings();
		initialize(new PairwiseIterator(aList));

	}

    /**
     * 	Create an instance of SymbolTable from a list of alternating names and numbers.
     */
    public SymbolTable(List aList) {
        super();
        initialize(new PairwiseIterator(aList));
        
    }   

	/**
	 * 	Answer a String representing the entire receiver. Expected loadable 
	 * 	by the class constructor SymbolTable(String). 
	 */
	public String asString() {
		StringBuffer aBuffer = new StringBuffer();
		for (Enumeration e = getTable().associationElements(); e.hasMoreElements();) {
			Association each = (Association) e.nextElement();
			// Reverse entries are keyed by Integer; only the name-to-number entries are written.
			if (each.key() instanceof Integer) {
				continue;
			}
			aBuffer.append(" ");
			aBuffer.append((String)each.key());
			aBuffer.append(" ");
			aBuffer.append(String.valueOf(each.value()));
		}
		return aBuffer.toString();
	}

	/**
	 * Answer the symbol, if any, associated with with the specified String 
	 * key in the receiver's symbol table. The result is aNumber <Integer> or
	 * DEFAULT if there is no element matching aKey. 
	 */
	public int get(String aKey) {
		Object anInteger = getTable().get(aKey);
		if (anInteger == null) {
			// Both an unknown name and a name bound to -1 return DEFAULT, so a caller cannot tell
			// them apart.
			return DEFAULT;
		}
		return ((Integer) anInteger).intValue();
    }
        
    /**
     * Return the symbolic name of the i-enumeration
     * (inverse lookup) else return null.
     */
    public String getSymbol(int i) {
    	// Works because initialize also stores each number as a key; numbers added with put alone
    	// have no reverse entry and give null.
    	return (String)getTable().get(new Integer(i));
    }
    
    /**
     * Answer the value of table
     * @return StLookupTable
     */
    protected StLookupTable getTable() {
        if (table == null)
            table = new StLookupTable();
        return table;
    }

    /**
     * Initialize the symbol table to contain pairs of names and numbers. 
     */
    public void initialize(PairwiseIterator e) {

        for (;e.hasNext();) {
            Association each=(Association) e.next();
            // Numbers
            int anInt = Integer.parseInt((String)each.second());
            getTable().put(each.first(),anInt);
            // The reverse entry maps the number back to its name. When two names share a number,
            // the name added last wins.
            getTable().put(anInt,each.first());
        }   
	}

    /**
     * Save a key, Integer symbol value in the receiver.
     */
    public void put(String aKey, int aValue) {
			// Stores only the name-to-number direction, unlike initialize, which stores both.
			getTable().put(aKey, new Integer(aValue));
	}

    /**
     *  Answer only the names of the symbols in the receiver, not their values. 
     */
	public List symbols() {
		List aList = new ArrayList();
		for (Iterator it = getTable().keys().iterator(); it.hasNext();) {
			Object each = it.next();
			// Reverse entries are keyed by Integer, so leaving those out returns only the names.
			if (!(each instanceof Integer)) {
				aList.add(each);
			}
		}
		return aList;
	}

    /**
     * Produce a somewhat more readable short string version if the table
     * 	has 100 entries or less; produce a full string version
     * 	if it is longer. 
     */
    public synchronized String toString() {
        StringBuffer aBuffer = new StringBuffer();
        aBuffer.append(ClassShortName.name(this));

		// Entries are counted in both directions, so n name/number pairs give about 2n entries
		// toward the 100 limit.
		if (getTable().size() - 1 < 100) {
            getTable().toStringForSmallOn(aBuffer);
        } else {
            getTable().toStringForLargeOn(aBuffer);
        }
        return aBuffer.toString();
    }

    /**
     * Answer a List containing the values in the receiver's table. 
     */
	public List values() {
		// The result holds both directions: the numbers stored under names and the names stored
		// under numbers.
		return getTable().values();
	}

}

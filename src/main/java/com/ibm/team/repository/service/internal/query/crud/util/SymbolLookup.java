package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class SymbolLookup {
	
    private StLookupTable table;
    
    /**
     * Create an instance of SymbolLookup from an array of alternating keys and values.
    */
    public SymbolLookup(Object[] anArray) {
       super();
       // The array is read two at a time, each pair giving a key followed by its value.
       initialize(new PairwiseIterator(anArray));
        
    }
             
    /**
     * Create an instance of SymbolLookup from a blank-delimited string of keys and values.
     */
    public SymbolLookup(String aString) {
        super();
        // Splitting on blanks means keys and values cannot contain blanks.
        List aList = new VapStringReader(aString).asBlankDelimitedSubstrings();
        initialize(new PairwiseIterator(aList));
       
    }
    
    /**
     * Create an instance of SymbolLookup from a list of alternating keys and values.
     */
    public SymbolLookup(List aList) {
        super();
        initialize(new PairwiseIterator(aList));
        
    }   

	/**
	 * 	Answer a String representing the entire receiver. Expected loadable 
	 * 	by the class constructor SymbolLookup(String). 
	 */
	public String asString() {
		StringBuffer aBuffer = new StringBuffer();
		for (Enumeration e = getTable().associationElements(); e.hasMoreElements();) {
			Association each = (Association) e.nextElement();
			// Each pair is written with a leading blank, so a non-empty result starts with " ".
			// Every key and value is cast to String and must be one.
			aBuffer.append(" ");
			aBuffer.append((String)each.key());
			aBuffer.append(" ");
			aBuffer.append((String)each.value());
		}
		return aBuffer.toString();
	}

    /**
     * Answer the symbol, if any, associated with with the specified String 
     * key in the receiver's symbol table. The result is a String or
     * null if there is no element matching aKey. 
    */
    public String get(String aKey) {
        return (String) getTable().get(aKey);
    }
    
    /**
     * Answer the value of table
     * @return StLookupTable
    */
    protected StLookupTable getTable() {
        // The table is created lazily, so the constructors and initialize can fill it before any
        // other access.
        if (table==null) table = new StLookupTable();
        return table;
    }
    
    /**
     * Initialize the symbol table to contain pairs of names and values. 
     */
    public void initialize(PairwiseIterator e) {

        for (;e.hasNext();) {
            Association each=(Association) e.next();
            // A key that appears more than once keeps whichever value put stores last.
            getTable().put(each.first(),each.second());
        }   
    }

    /**
     * Save a key and symbol value in the receiver.
     */
    public void put(String aKey, String aValue) {
        getTable().put(aKey, aValue);
    }

    /**
     *  Answer only the names of the symbols in the receiver, not their values. 
     */
    public Vector symbols(){
        return getTable().keys().asVector();
    }

    /**
     * Produce a somewhat more readable short string version if the table
     * 	has 100 entries or less; produce a full string version
     * 	if it is longer. 
     */
    public synchronized String toString() {
        StringBuffer aBuffer = new StringBuffer();
        aBuffer.append(ClassShortName.name(this));

        // size() - 1 < 100 holds for up to 100 entries; 101 or more get the large format.
        if (getTable().size() - 1 < 100) {
            getTable().toStringForSmallOn(aBuffer);
        } else {
            getTable().toStringForLargeOn(aBuffer);
        }
        return aBuffer.toString();
    }

    /**
     * Answer a Vector containing the symbol values in the receiver
     * 	table, excluding the names. 
      */
    public Vector values() {
        return getTable().values();
    }
}

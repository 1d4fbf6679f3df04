/*
 * Builds one insert into the item-currents table that links an item's id to its state id. It
 * supplies the SQL template and binds both ids from the item given at construction. The item is
 * also passed up to the AbstractRow parent, which provides the setUUID binding helper.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.Item;

import java.sql.PreparedStatement;

public class InsertItemCurrentRow extends AbstractRow {

    private final static String STMT = "Insert Into {REPOSITORY.ITEM_CURRENTS} " + 
          "({ITEM_UUID}, {STATE_UUID})" + 
      " VALUES (?, ?)" ;

    private final Item itemToSave;

    public InsertItemCurrentRow(Item itemToSave) {
        super(itemToSave);
        this.itemToSave = itemToSave;
    }
    
    public String getSQL() {
        return STMT;
    }

    /**
     * Binds the item id as parameter 1 and the state id as parameter 2, matching the column order
     * in STMT. Both are read from the item when this runs, so changes made to the item after
     * construction are picked up.
     */
    public void setParameters(PreparedStatement insert) throws InternalRepositoryException {        
        setUUID(insert,"ITEM_UUID", 1, itemToSave.getItemId());        
        setUUID(insert,"STATE_UUID", 2, itemToSave.getStateId());
    }
    
    protected  Object clone() throws CloneNotSupportedException {
        return super.clone() ;
    }

    /**
     * Returns true for every instance; STMT refers to its table and columns by brace-wrapped
     * names.
     */
    public boolean needsRewrite() {
    	return true;
    }
    
    /**
     * Output looks like InsertItemCurrentRow(ITEM_UUID = id, STATE_UUID = id). It uses the runtime
     * simple class name, so a subclass reports its own name.
     */
    public String toString() {
        StringBuffer b = new StringBuffer() ;
        
        b.append(getClass().getSimpleName())
         .append("(")
         .append("ITEM_UUID").append(" = ").append(itemToSave.getItemId())
         .append(", ")
         .append("STATE_UUID").append(" = ").append(itemToSave.getStateId())
         .append(")");
        
        return b.toString();
    }
}

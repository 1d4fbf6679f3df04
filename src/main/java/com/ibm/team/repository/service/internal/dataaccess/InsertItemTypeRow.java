/*
 * Builds one insert into the item-types table that pairs an item's id with a numeric item type
 * DBID. The DBID is supplied by the caller, and the item is also handed to the AbstractRow parent.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.Item;

import java.sql.PreparedStatement;

public class InsertItemTypeRow extends AbstractRow {

    private final static String STMT = "Insert Into {REPOSITORY.ITEM_TYPES} " + 
          "({ITEM_UUID}, {ITEM_TYPE_DBID})" + 
      " VALUES (?, ?)" ;

    private final Item itemToSave;
    /**
     * Stored as given; nothing here checks it against the all-types table.
     */
    private final int itemTypeDbId;
    
    public InsertItemTypeRow(Item itemToSave, int typeDbid) {
        super(itemToSave);
        this.itemToSave = itemToSave;
        this.itemTypeDbId = typeDbid;
    }
    
    public String getSQL() {
        return STMT;
    }

    /**
     * Parameter 1 is the item id, read from the item at bind time; parameter 2 is the fixed DBID
     * captured by the constructor.
     */
    public void setParameters(PreparedStatement update) throws InternalRepositoryException {        
        setUUID(update,"ITEM_UUID", 1, itemToSave.getItemId());        
        setInt(update, "ITEM_TYPE_DBID", 2, itemTypeDbId);        
    }
    
    public boolean needsRewrite() {
    	return true;
    }
}

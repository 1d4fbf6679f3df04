/*
 * Declares the row-producing steps used when saving an item. Each step hands its work to the
 * IRowReceiver it is given. That receiver is named as a delete target for the first three methods
 * and as a save target for the last three.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.Item;

public interface ISaveItem {

    public void detectSameItem(Item itemToSave, IRowReceiver deleteTgt) throws TeamRepositoryException ;
    
    public void demotePredecessor(Auditable itemHandle, IRowReceiver deleteTgt) throws TeamRepositoryException ;

    public void demoteCurrent(Auditable itemHandle, IRowReceiver deleteTgt) throws TeamRepositoryException ;

    public void saveState(Item itemToSave, IRowReceiver saveTgt) throws TeamRepositoryException;

    public void saveNonCurrentState(Auditable itemToSave, IRowReceiver saveTgt) throws TeamRepositoryException;

    public void savePrimaryRow(Item itemToSave, IRowReceiver saveTgt) throws TeamRepositoryException;

}

/*
 * Converts one row of a deferred-items query into an export wrapper. Column 1 is read as the
 * current flag and column 2 is turned into an item by the inherited processRow(int). The pair is
 * left in the inherited object field.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

public class DeferredItemFetcher extends BlackboardItemFetcher {
    private static final String NLS_UNABLE_TO_READ_CURRENT_ITEM_STATE = "DeferredItemFetcher.UnableToReadCurrentItemState"; //$NON-NLS-1$

	public DeferredItemFetcher(Marshaller objectMarshaller, ResultSet rs) {
		super(objectMarshaller, rs);
	}
	
	@Override
	protected void processRow() throws InternalRepositoryException, SQLException {
		boolean isCurrent = isCurrent(1);
		IItem item = (IItem) processRow(2);
		ExportedItem exportedItem = null;
		
		// Only auditable items keep the flag. For other items the value read from column 1 is
		// dropped.
		if (item.isAuditable()) {
			exportedItem = ExportFactory.eINSTANCE.createExportedAuditable();
			((ExportedAuditable) exportedItem).setCurrent(isCurrent);
		} else {
			exportedItem = ExportFactory.eINSTANCE.createExportedItem();
		}
		exportedItem.setItem((EObject) item);
		
		// The result goes back through the inherited field rather than a return value, so each
		// call replaces the previous row's wrapper.
		object = exportedItem;
	}
    
    /**
     * Reads a boolean column and rewraps any SQLException as InternalRepositoryException with a
     * localized message, keeping the original exception as the cause.
     */
    protected boolean isCurrent(int columnIndex) throws InternalRepositoryException
    {
    	try {
            boolean isCurrent = getBoolean(columnIndex);
            return isCurrent;
    	} catch (SQLException e) {
    		throw new InternalRepositoryException(Messages.getServerString(NLS_UNABLE_TO_READ_CURRENT_ITEM_STATE), e);
    	}
    }

}

/*
 * Callbacks that a consolidation listener implements; ConsolidationEventDispatcher calls the
 * method of the same name on each registered listener and passes its arguments through unchanged.
 */
package com.ibm.team.repository.consolidation.internal.service.events;

import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;

public interface IConsolidationEventListener {

	public void fireBeginConsolidationEvent(String tarFileName);
	
	public void fireBeginImportItemEvent(IDynamicItemHandle handle);
	
	/**
	 * A failure to read the archive carries an Exception, while item import errors and
	 * consolidation errors carry any Throwable.
	 */
	public void fireCannotReadArchiveError(String tarFileName, Exception exception);
	
	public void firePrematureEndOfFileFoundErrorEvent(String tarFileName);

	public void fireImportItemError(IDynamicItemHandle handle, Throwable throwable);

	public void fireItemSkippedEvent(IDynamicItemHandle handle);

	public void fireEndImportItemEvent(IDynamicItemHandle handle);

	public void fireEndImportEvent();

	public void fireConsolidationError(String message, Throwable throwable);

}

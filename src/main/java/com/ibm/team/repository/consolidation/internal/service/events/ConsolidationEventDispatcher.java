/*
 * Broadcasts consolidation progress and error events to every registered
 * IConsolidationEventListener through one shared INSTANCE. Callers register listeners first. Each
 * fire method then passes its arguments unchanged to the listener method of the same name,
 * visiting listeners in the order they were added. The listener list is the only state, and
 * everyone who uses INSTANCE shares it.
 */
package com.ibm.team.repository.consolidation.internal.service.events;

import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;

import java.util.ArrayList;
import java.util.List;

public class ConsolidationEventDispatcher {

	/**
	 * Created eagerly when the class loads; the constructor is private, so this is the only
	 * instance the code creates.
	 */
	public static ConsolidationEventDispatcher INSTANCE = new ConsolidationEventDispatcher();

	/**
	 * Holds each listener at most once, in the order it was added.
	 */
	private List<IConsolidationEventListener> consolidationEventListeners;

	private ConsolidationEventDispatcher() {
		// The initial capacity of 2 only sizes the backing array; the list grows as more listeners
		// are added.
		consolidationEventListeners = new ArrayList<IConsolidationEventListener>(2);
	}

	public void addRepositoryImportExportListener(IConsolidationEventListener consolidationEventListener) {
		// Duplicates are detected with equals, so adding the same listener twice leaves a single
		// entry, and that listener is notified once per event.
		if (!consolidationEventListeners.contains(consolidationEventListener))
			consolidationEventListeners.add(consolidationEventListener);
	}

	public void removeRepositoryImportExportListener(IConsolidationEventListener consolidationEventListener) {
		// Removes the first equal entry; removing a listener that was never added leaves the list
		// unchanged.
		consolidationEventListeners.remove(consolidationEventListener);
	}

	public void fireBeginConsolidationEvent(String tarFileName) {
		// The size is re-read on each pass, so a listener added from inside a callback is notified
		// in this same dispatch. If a listener throws, the exception ends the loop and later
		// listeners do not receive the event.
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.fireBeginConsolidationEvent(tarFileName);
		}
	}

	public void fireBeginImportItemEvent(IDynamicItemHandle handle) {
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.fireBeginImportItemEvent(handle);
		}
	}

	public void fireCannotReadArchiveError(String tarFileName, Exception exception) {
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.fireCannotReadArchiveError(tarFileName, exception);
		}
	}

	public void firePrematureEndOfFileFoundErrorEvent(String tarFileName) {
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.firePrematureEndOfFileFoundErrorEvent(tarFileName);
		}
	}

	public void fireItemSkippedEvent(IDynamicItemHandle handle) {
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.fireItemSkippedEvent(handle);
		}
	}

	public void fireEndImportItemEvent(IDynamicItemHandle handle) {
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.fireEndImportItemEvent(handle);
		}
	}

	public void fireImportItemError(IDynamicItemHandle handle, Throwable throwable) {
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.fireImportItemError(handle, throwable);
		}
	}

	public void fireEndImportEvent() {
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.fireEndImportEvent();
		}
	}

	public void fireConsolidationError(String message, Throwable throwable) {
		for (int i = 0; i < consolidationEventListeners.size(); i++) {
			IConsolidationEventListener consolidationEventListener = consolidationEventListeners.get(i);
			consolidationEventListener.fireConsolidationError(message, throwable);
		}
	}
}

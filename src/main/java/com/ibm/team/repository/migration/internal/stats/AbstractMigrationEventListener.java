/*
 * Supplies a base migration event listener whose event callbacks are all empty hooks, together
 * with log4j logging helpers that subclasses call. It is also an Eclipse log listener: logging()
 * routes each status, and the direct children of a multi-status, by severity to the info, warn or
 * error helpers. Most helpers set a per-thread flag while writing, so a log event raised by that
 * write is not fed back in. When the root logger has "console" and "file" appenders, errors go to
 * them directly, with a short localized text on the console and the full message and throwable in
 * the file.
 */
package com.ibm.team.repository.migration.internal.stats;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.internal.events.IMigrationEventListener;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractMigrationEventListener implements IMigrationEventListener, ILogListener {

	private static final String PACKAGE_MUST_NOT_BE_NULL = "AbstractMigrationEventListener.PackageMustNotBeNull"; //$NON-NLS-1$

	private static final String ERROR_MESSAGE = "AbstractMigrationEventListener.errorMessage"; //$NON-NLS-1$

	/**
	 * Constants for subclasses; neither is read in this class.
	 */
	protected static final long TIME_LIMIT = 20000;
	protected static final char NEWLINE = '\n';
	
	private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(AbstractMigrationEventListener.class);
	
	/**
	 * TRUE only while this thread is inside a helper that sets it; logging() returns early then,
	 * so an Eclipse log event caused by our own log4j write is not logged a second time. Each
	 * thread starts with FALSE, and only the Boolean constants are stored, so the == test in
	 * logging() is exact.
	 */
	private ThreadLocal<Boolean> isThreadLogging = new ThreadLocal<Boolean>(){
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		}
	};
	/**
	 * Either field is null when the root logger has no appender of that name, and the helpers then
	 * fall back to the class logger.
	 */
	private Appender fileAppender;
	private Appender consoleAppender;
	
	/**
	 * The appenders are looked up once here, so appenders added to the root logger after
	 * construction are not seen.
	 */
	public AbstractMigrationEventListener() {
		consoleAppender = Logger.getRootLogger().getAppender("console");
		fileAppender = Logger.getRootLogger().getAppender("file");
	}
	
	/**
	 * The event callbacks from here on are empty hooks; subclasses override the ones they need,
	 * and the rest ignore their events.
	 */
	public void fireBeginExportEvent(String fileName) {
	}

	public void fireBeginExportItemEvent(String namespaceUri, String itemTypeName) {
	}

	public void fireBeginExportItemTypeEvent(String namespaceUri, String itemTypeName) {
	}

	public void fireBeginImportEvent(String fileName) {
		
	}

	public void fireBeginImportItemEvent(IDynamicItemHandle itemHandle) {
	}

	public void fireBeginBridgePreImportEvent(IMigrationHandler migrationHandler) {
		
	}

	public void fireEndBridgePreImportEvent(IMigrationHandler migrationHandler,
			IStatus status) {
		
	}
	
	public void fireBeginPreImportEvent(String namespaceURI) {
		
	}

	public void fireEndPreImportEvent(String namespaceURI, IStatus status) {
		
	}
	
	public void fireBeginImportingDeferredItems() {
		
	}

	public void fireBeginPostImport(String namespaceURI) {
		
	}
	
	public void fireBeginBridgePostImport(IMigrationHandler migrationHandler) {
		
	}
	
	public void fireEndBridgePostImport(IMigrationHandler migrationHandler,
			IStatus status) {
		
	}

	public void fireBeginRebuildIndices() {
		
	}

	public void fireBeginSaveContentToTempDirEvent(String contentTmpPath) {
		
	}

	public void fireCannotReadArchiveError(String fileName, Exception throwable) {
		
	}

	public void fireEndExportEvent(boolean succeeded) {
		
	}

	public void fireEndExportItemEvent(String namespaceUri, String itemTypeName) {
		
	}

	public void fireEndExportItemTypeEvent(String namespaceUri, String itemTypeName) {
		
	}

	public void fireEndImportEvent() {
		
	}
	
	public void logExportModelVersions(Map<String, String> versions) {
		
	}
	
	public void logMigrationHandlersUsed(Map<String, IMigrationHandler> namespaceToImportHandler, 
										List<IMigrationHandler> bridgeMigrationHandlers, 
										List<IDataMigrationHandler> dataMigrationHandlers) {
		
	}

	public void fireEndImportItemEvent(IDynamicItemHandle itemHandle) {
		
	}

	public void fireEndImportingDeferredItems() {
		
	}

	public void fireEndPostImport(String namespaceURI, IStatus status) {
		
	}

	public void fireEndRebuildIndices() {
		
	}

	public void fireEndMigrationEvent(boolean succeeded) {
		
	}

	public void fireEndSaveContentToTempDirEvent(String contentTmpPath) {
		
	}

	public void fireErrorImportingDeferredItem(IDynamicItemHandle itemHandle,
			Exception throwable) {
		
	}

	public void fireErrorProcessingDeferredItems(Exception throwable) {
		
	}

	public void fireImportItemError(IDynamicItemHandle itemHandle, Exception throwable) {
		
	}

	public void fireErrorDeletingItem(IDynamicItemHandle dynamicItemHandle, Exception throwable) {
		
	}
	
	public void fireImportRepositoryMetadataError(Exception throwable) {
		
	}
	
	public void fireItemSkippedEvent(IDynamicItemHandle item) {
		
	}
	
	public void fireItemTruncated(IItem item, String propertyName) {
		
	}

	public void fireMarshallingError(String itemId, Exception throwable) {
		
	}

	public void fireMigrationHandlerError(String message, Exception t) {
		
	}

	public void firePossibleSchemaChange(String schemaNamespaceUri) {
		
	}

	public void fireRebuildIndexError(Exception throwable) {
		
	}

	public void fireRemovingMigrationDataStoreError(Exception throwable) {
		
	}

	public void fireRetrieveContentError(String contentId, Exception throwable) {
		
	}

	public void fireRetrieveItemError(String itemId, Exception throwable) {
		
	}

	public void fireItemNotFound(String namespaceUri, String itemTypeName) {
		
	}

	public void fireRetrieveItemHandlesError(String itemType, Exception throwable) {
		
	}

	public void fireSaveItemIntoArchiveError(String itemId, Exception throwable) {
		
	}
	
	public void fireBeginExportItemStateEvent(String namespaceUri, String itemId) {
		
	}

	public void fireEndExportItemStateEvent(String namespaceUri, String itemId){
		
	}

	public void fireBeginExportingRawData(IDataMigrationHandler migrationHandler) {
	
	}

	public void fireEndExportingRawData(IDataMigrationHandler migrationHandler) {
		
	}
	
	public void fireItemTypeSkippedEvent(String itemUri, String itemTypeName) {
		
	}
	
	public void fireErrorExportingRawData(Exception throwable) {
		
	}

	public void fireExportedDataFileNotPresent(String id, String type) {
		
	}

	public void fireInvalidContributorReference(String theContributorName) {
	}
	
	/**
	 * Current wall-clock time in milliseconds; subclasses can override it.
	 */
	protected long now() {
		return System.currentTimeMillis();
	}

	public void fireBeginReadTarEvent(String fileName) {
	}

	public void fireEndReadTarEvent(String fileName) {
	}

	public void fireReadTarErrorEvent(String fileName, Exception t) {
	}

	public void fireEndReplaceContribReferenceEvent(long totalTime) {
	}

	public void fireBeginDeletingMigrationDataStore() {
	}

	public void fireEndDeletingMigrationDataStore() {
	}

	public void fireBeginVerifyingRepository() {
	}

	public void fireBeginExportValidationEvent() {
	}

	public void fireBeginExportValidationEventForComponent(String componentTypeName) {
	}
	
	public void fireEndExportValidationEventForComponent(String componentTypeName){
		
	}

	public void fireEndExportValidationEvent() {
	}

	public void fireAllItemsNotExportedError(String componentTypeName) {
	}

	/**
	 * Binds the item type name into the localized text and logs it through logError(Object), which
	 * always goes through the logger, not straight to the appenders.
	 */
	public void firePackageVersionErrorEvent(String itemTypeName) {
		String message = NLS.bind(Messages.getServerString(PACKAGE_MUST_NOT_BE_NULL), itemTypeName);
		logError(message);
	}

	public void logErrorStartingMigrationHandler(IMigrationHandler migrationHandler, Exception throwable){
	}
	
	public void logErrorStartingDataMigrationHandler(IDataMigrationHandler migrationHandler, Exception throwable){
		
	}

	public void fireErrorOpeningArchiveFile(Exception throwable) {
		
	}

	public void fireErrorInitializingExportMetadata(Exception throwable) {
		
	}

	public void fireErrorImportingRawDataEvent(Exception throwable) {
	}
	
	public void fireDifferentItemTypeStatValidationErrorEvent(ItemTypeStat dbItemTypeStat, ItemTypeStat exportItemTypeStat){
	}
	
	public void fireItemTypeSkippedValidationErrorEvent(String name, String itemType){
	}

	public void fireErrorProcessingItemTypesForDeferredImportEvent(Exception e) {
	}

	public void fireDataMigrationHandlerForComponentNotPresentError(String componentId, String text) {
	}
	
	public void fireBeginImportingData(String componentId, String fileName) {
	}
	
	public void fireEndImportingData(String componentId, String fileName) {
	}

	public void fireErrorInShouldImportEvent(IDynamicItemHandle handle, Exception e) {
	}

	public void fireErrorRetrievingDeletionStatus(IDynamicItemHandle handle, Exception e) {
	}

	public void firePrematureEndOfFileFoundErrorEvent(String fileName) {
	}
	
	public void fireBeginPostProcessChangeEvents() {
		
	}
	
	public void fireErrorPostProcessingChangeEvents(String modelId, Throwable t) {
		
	}
	
	public void fireErrorPostProcessingChangeEvents(String modelId) {
		
	}
	
	public void fireEndPostProcessChangeEvents() {
		
	}
	
	public void fireVerifierInfoMessage(String message){
		
	}

	/**
	 * Delegates to logExtraInfo, so when a file appender exists the text reaches only the file and
	 * not the console.
	 */
	public void recordExtraInfo(String message) {
		logExtraInfo(message);
	}
	
	public void fireBeginUpdateStats(){
		
	}
	
	public void fireEndUpdateStats() {
		
	}
	
	public void fireErrorUpdatingStats(final Throwable t){
	}
	
	/**
	 * Falls back to the class name when the handler gives no name; a handler returning "" is
	 * reported by its fully qualified class name.
	 */
	protected String getName(IMigrationHandler migrationHandler){
		String name = migrationHandler.getName();
		if (name == null || name.length() == 0) {
			// The name is not set in the migration handler
			name = migrationHandler.getClass().getName();
		}
		return name;
	}
	
	protected String getName(IDataMigrationHandler migrationHandler){
		String name = migrationHandler.getName();
		if(name == null || name.length() == 0){
			name = migrationHandler.getClass().getName();
		}
		return name;
	}
	
	/**
	 * Only one level of children is visited and no indentation is added; grandchildren of a nested
	 * multi-status are not logged. OK and CANCEL statuses fall to the default branch and are
	 * dropped.
	 */
	public void logging(IStatus status, String plugin) {
		// If logging is occurring on this thread as a result of some other
		// log event, then don't propagate the log event.
		if (isThreadLogging.get() == Boolean.TRUE) {
			return;
		}
		logStatus(status);
		if (status.isMultiStatus()) {
			for (IStatus childStatus : status.getChildren()) {
				logStatus(childStatus);
			}
		}
	}

	/**
	 * An OK status prints nothing. Otherwise the top status gets one tab, its children two, and so
	 * on; a multi-status with one error child prints "\tparent" and then "\t\tchild".
	 */
	protected void printStatus(IStatus status) {
		if (status.getSeverity() == IStatus.OK) {
			return;
		}
		printStatus(1, status);
	}
	
	/**
	 * Depth-first: each status is logged before its children, and all descendants are visited.
	 */
	private void printStatus(int depth, IStatus status) {
		logStatus(depth, status);
		if (status.isMultiStatus()) {
			int childDepth = depth + 1;
			for (IStatus childStatus : status.getChildren()) {
				printStatus(childDepth, childStatus);
			}
		}
	}

	/**
	 * Matches exact severity values only, so OK, CANCEL or any combined value logs nothing; INFO
	 * drops the status exception.
	 */
	private void logStatus(int depth, IStatus status) {
		// The builder starts with the tab prefix, and the message is appended after it.
		String message = new StringBuilder(numberOfTabs(depth)).append(status.getMessage()).toString();
		switch (status.getSeverity()) {
			case IStatus.INFO: {
				logInfo(message);
				break;
			}
			case IStatus.WARNING: {
				logWarn(message, status.getException());
				break;
			}
			case IStatus.ERROR: {
				logError(message, status.getException());
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Returns depth tab characters, for example three tabs for depth 3 and an empty string for
	 * depth 0.
	 */
	private String numberOfTabs(int depth) {
		StringBuffer buffer = new StringBuffer(depth);
		for(int i = 0; i < depth; i++) {
			buffer.append('\t');
		}
		return buffer.toString();
	}
	
	/**
	 * Flat version of the above with no indentation, used for Eclipse log events.
	 */
	protected void logStatus(IStatus status) {
		switch (status.getSeverity()) {
			case IStatus.INFO: {
				logInfo(status.getMessage());
				break;
			}
			case IStatus.WARNING: {
				logWarn(status.getMessage(), status.getException());
				break;
			}
			case IStatus.ERROR: {
				logError(status.getMessage(), status.getException());
				break;
			}
			default:
				break;
		}
	}
	
	protected void logInfo(String message) {
		// The flag is reset in finally, so an exception thrown by log4j cannot leave the thread
		// marked and silence all later Eclipse log events on it.
		isThreadLogging.set(Boolean.TRUE);
        try {
        	logger.info(message);
        } finally {
        	isThreadLogging.set(Boolean.FALSE);
        }
	}
	
	/**
	 * The event goes straight to the file appender, so it skips the logger's level check and its
	 * other appenders, including the console, and this path does not set the thread flag.
	 * Category's class name is passed as the caller class that log4j uses to find location info.
	 */
	protected void logExtraInfo(String message) {
		if(fileAppender != null) {
			LoggingEvent event = new LoggingEvent(Category.class.getName(), logger, Level.INFO, message, null);
			fileAppender.doAppend(event);
		} else {
			logInfo(message);
		}
	}
	
	protected void logDebug(String message) {
		isThreadLogging.set(Boolean.TRUE);
        try {
        	logger.debug(message);
        } finally {
        	isThreadLogging.set(Boolean.FALSE);
        }
	}

	/**
	 * With both appenders present, the console receives the localized text built from the message
	 * and the throwable's message ("" when the throwable or its message is null) with no stack
	 * trace, and the file receives the raw message with the throwable. Otherwise the logger is
	 * used, under the thread flag.
	 */
	protected void logError(String message, Throwable throwable) {
		if (consoleAppender != null && fileAppender != null) {
			String prefixMessage = "";
			if (throwable != null && throwable.getMessage() != null) {
				prefixMessage = throwable.getMessage();
			}
			String consoleMessage = NLS.bind(Messages.getServerString(ERROR_MESSAGE), message, prefixMessage);
			LoggingEvent errorEvent = new LoggingEvent(Category.class.getName(), logger, Level.ERROR, consoleMessage, null);
			consoleAppender.doAppend(errorEvent);
			errorEvent = new LoggingEvent(Category.class.getName(), logger, Level.ERROR, message, throwable);
			fileAppender.doAppend(errorEvent);
		} else {
			isThreadLogging.set(Boolean.TRUE);
			try {
				logger.error(message, throwable);
			} finally {
				isThreadLogging.set(Boolean.FALSE);
			}
		}
	}

	protected void logWarn(String message, Throwable throwable) {
		isThreadLogging.set(Boolean.TRUE);
        try {
			logger.warn(message, throwable);
        } finally {
        	isThreadLogging.set(Boolean.FALSE);
        }
	}
	
	/**
	 * Unlike the two-argument logError, this one always goes through the logger, whatever
	 * appenders exist.
	 */
	protected void logError(Object message) {
		isThreadLogging.set(Boolean.TRUE);
        try {
			logger.error(message);
        } finally {
        	isThreadLogging.set(Boolean.FALSE);
        }
	}

	
}

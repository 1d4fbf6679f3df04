/*
 * Runs every registered repository verifier and merges the results. activate and deactivate start
 * and stop the shared RepositoryVerifierRegistry singleton, so verify relies on activation having
 * happened first. verify checks the level, fetches the map from component id to verifier and hands
 * each pair to verifyComponent, which turns any exception into an ERROR status for that component.
 * The child statuses are wrapped in one MultiStatus, and each child that is not OK is logged as an
 * indented tree through printStatus and logStatus.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * This service allows one to perform a verification of the contents of the repository.
 * Every {@link IRepositoryVerifier} registered with a component id is invoked, and the
 * results are combined into one status with a child status per component.
 */
public class RepositoryVerificationService extends AbstractService implements IRepositoryVerificationService {
	private static final String NLS_ERROR_VERIFYING_CONTENTS = "RepositoryVerificationService.ErrorVerifyingContents"; //$NON-NLS-1$
	private static final String NLS_VERIFICATION_LEVEL_MUST_BE_NUMERIC = "RepositoryVerificationService.VerificationLevelMustBeNumeric"; //$NON-NLS-1$
	private static final String NLS_VERIFICATION_COMPLETE = "RepositoryVerificationService.VerificationComplete"; //$NON-NLS-1$
	private static final String NLS_VERIFICATION_SUCCESSFUL = "RepositoryVerificationService.VerificationSuccessful"; //$NON-NLS-1$
	private static final String NLS_VERIFYING_ITEMS_IN_COMPONENT = "_NoId.RepositoryVerificationService.VerifyingItemsInComponent"; //$NON-NLS-1$
	private static final String NLS_VERIFYING_REPOSITORY_CONTENTS = "_NoId.RepositoryVerificationService.VerifyingRepositoryContents"; //$NON-NLS-1$

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	private static final Logger LOGGER = Logger.getLogger(RepositoryVerificationService.class);

	static {
		//In order to get the output printed, you'll want to set this level to INFO
		LOGGER.setLevel(Level.INFO);
	}

	@Override
	protected void activate() {
		RepositoryVerifierRegistry.INSTANCE.start();
	}

	@Override
	protected void deactivate() {
		RepositoryVerifierRegistry.INSTANCE.stop();
	}

	@Override
	public IStatus verify(int level) throws TeamRepositoryException {
		// Levels outside 1 to 10 are refused before any verifier runs; the message is bound with
		// those two bounds.
		if(level < 1 || level > 10) {
			String pattern = Messages.getString(NLS_VERIFICATION_LEVEL_MUST_BE_NUMERIC);
			String message = NLS.bind(pattern, 1, 10);
			throw new IllegalArgumentException(message);
		}

		Map<String, IRepositoryVerifier> repositoryVerfiers = RepositoryVerifierRegistry.INSTANCE.getRepositoryVerifiersWithComponentId();
		// The start message is logged before the empty check, so it still appears when no verifier
		// is registered.
		logVerifyingRepositoryMessage(level);
		// With no verifiers the result is a plain OK Status with no children, not a MultiStatus.
		if(repositoryVerfiers == null || repositoryVerfiers.size() == 0) {
			return createOKStatus();
		}

		// The finally block logs completion even if an Error escapes a verifier; it logs at debug
		// while the logger is set to INFO, so it is printed only if that level is lowered.
		try {
			List<IStatus> componentStatus = new ArrayList<IStatus>(repositoryVerfiers.size());
			for(String componentId : repositoryVerfiers.keySet()) {
				IRepositoryVerifier verifier = repositoryVerfiers.get(componentId);
				IStatus status = verifyComponent(componentId, verifier, level);
				componentStatus.add(status);
			}
			return createMultiStatus(componentStatus);
		}
		finally {
			logVerifyCompleteMessage();
		}
	}

	private void logVerifyingRepositoryMessage(int level) {
		String pattern = Messages.getString(NLS_VERIFYING_REPOSITORY_CONTENTS);
		// The leading newline starts the message on a line of its own in the log.
		String message = new StringBuilder(EMPTY_STRING + '\n').append(NLS.bind(pattern, level)).toString();
		LOGGER.info(message);
	}

	/**
	 * Catching Exception here keeps one failing verifier from stopping the rest; the resulting
	 * ERROR status uses the component id as its plugin id.
	 */
	private IStatus verifyComponent(String componentId, IRepositoryVerifier verifier, int level) {
		try {
			logBeginVerify(componentId);
			IStatus status = verifier.verify(level);
			printStatus(status);
			return status;
		}
		catch(Exception e) {
			String pattern = Messages.getString(NLS_ERROR_VERIFYING_CONTENTS);
			String message = NLS.bind(pattern, componentId);
			Status status = new Status(IStatus.ERROR, componentId, message, e);
			printStatus(status);
			return status;
		}
	}

	private void logBeginVerify(String componentId) {
		String pattern = Messages.getString(NLS_VERIFYING_ITEMS_IN_COMPONENT);
		String message = NLS.bind(pattern, componentId);
		logInfo(message);
	}

	private void logVerifyCompleteMessage() {
		String message = Messages.getString(NLS_VERIFICATION_COMPLETE);
		logDebug(message);
	}

	private IStatus createOKStatus() {
		String message = Messages.getString(NLS_VERIFICATION_SUCCESSFUL);
		IStatus status = new Status(IStatus.OK, PLUGIN_ID, message);
		return status;
	}

	private IStatus createMultiStatus(List<IStatus> childrenStatus) {
		IStatus[] childrenStatusArray = new IStatus[childrenStatus.size()];
		// IStatus.OK is passed as the code, not the severity; the MultiStatus takes its severity
		// from the most severe child, so one ERROR child makes the whole result ERROR.
		IStatus status = new MultiStatus(PLUGIN_ID, IStatus.OK, childrenStatus.toArray(childrenStatusArray), EMPTY_STRING, null);
		return status;
	}

	/**
	 * Only a top-level OK status is skipped; within a non-OK tree, children of every severity are
	 * visited, and logStatus decides which are written.
	 */
	private void printStatus(IStatus status) {
		if(status.getSeverity() == IStatus.OK) {
			return;
		}
		printStatus(1, status);
	}

	private void printStatus(int depth, IStatus status) {
		logStatus(depth, status);
		if(status.isMultiStatus()) {
			int childDepth = depth + 1;
			for(IStatus childStatus : status.getChildren()) {
				printStatus(childDepth, childStatus);
			}
		}
	}

	/**
	 * Depth 1 gives one tab and each nesting level adds one more; OK and CANCEL severities match
	 * no case and are not logged.
	 */
	private void logStatus(int depth, IStatus status) {
		String message = new StringBuilder(numberOfTabs(depth)).append(status.getMessage()).toString();
		switch(status.getSeverity()) {
		case IStatus.INFO:
			logInfo(message);
		break;
		case IStatus.WARNING:
			logWarn(message, status.getException());
		break;
		case IStatus.ERROR:
			String pattern = Messages.getString("RepositoryVerificationService.VerifierError"); //$NON-NLS-1$
			String errorMessage = NLS.bind(pattern, message);
			logError(errorMessage, status.getException());
		break;
		}
	}

	/**
	 * depth sets only the buffer's starting capacity; the loop appends depth tabs, so depth 3
	 * gives three tabs.
	 */
	private String numberOfTabs(int depth) {
		StringBuffer buffer = new StringBuffer(depth);
		for(int i=0;i<depth;i++) {
			buffer.append('\t');
		}
		return buffer.toString();
	}

	private void logInfo(String message) {
		LOGGER.info(message);
	}

	private void logError(String message, Throwable exception) {
		LOGGER.error(message, exception);
	}

	private void logWarn(String message, Throwable throwable) {
		LOGGER.warn(message, throwable);
	}

	private void logDebug(String message) {
		LOGGER.debug(message);
	}
}

/*
 * Replays change events that were written to log files into the change event service. runTask
 * obtains the shared appender and reads every file in its log directory that has the appender's
 * extension, in name order. Each file is deserialized into a ChangeEvent with the appender's
 * marshaller and saved, and the file is deleted once the event is stored. The first failure stops
 * the run and is logged as a warning, leaving the remaining files for a later run. The appender is
 * told the task is done only when no failure occurred.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.model.ChangeEvent;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Comparator;

public class LogChangeEventAppenderTask extends AbstractAutoScheduledTask {

	public static final String TASK_ID = "LogChangeEventAppenderTask";
	
	/**
	 * Orders files by name with String.compareTo, so "event-1" is processed before "event-2".
	 */
	private static final Comparator<File> comparator = new Comparator<File>() {
		public int compare(File o1, File o2) {
			return o1.getName().compareTo(o2.getName());
		}
	};

	private static final FilenameFilter filter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			if (name.endsWith("." + LogFeedAppender.FILE_EXTENSION)) {
				return true;
			}
			return false;
		}
	};

	/**
	 * A file that cannot be demarshaled is renamed with a "-broken" suffix, so it no longer
	 * matches the extension filter and later runs skip it.
	 */
	private ChangeEvent getChangeEvent(Marshaller marshaller, File file)
			throws TeamRepositoryException, IOException {
		FileInputStream input = new FileInputStream(file);
		try {
			ChangeEvent demarshalInputStreamToObject = (ChangeEvent) marshaller
					.demarshalInputStreamToObject(input, Charset
							.forName(LogFeedAppender.ENCODING));
			return demarshalInputStreamToObject;
		} catch (MarshallingException me) {
			File failedLogFile = new File(file.getParentFile(), file.getName()
					+ "-broken");
			input.close();
			file.renameTo(failedLogFile);
			String message = NLS.bind(Messages
					.getServerString("LogChangeEventAppenderTask.LogFiledCouldNotBeDemarshaled"),
					failedLogFile.getAbsolutePath());
			throw new TeamRepositoryException(message, me);
		} finally {
			// The stream is closed on every path; a broken file's stream is closed before it is
			// renamed.
			input.close();
		}
	}

	/**
	 * Queries by item handle equality with a page size of one; any result means the event is
	 * already stored.
	 */
	private boolean changeEventAlreadySaved(ChangeEvent changeEvent)
			throws TeamRepositoryException {

		BaseChangeEventQueryModel.ChangeEventQueryModel qm = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(qm);
		query.filter(qm._eq(query.newItemHandleArg()));

		IItemQueryPage itemQueryPage = getQueryService().queryItems(query,
				new Object[] { changeEvent }, 1);
		if (itemQueryPage.getSize() >= 1) {
			return true;
		}
		return false;
	}

	public void saveChangeEventsForLogEntries(LogFeedAppender appender)
			throws TeamRepositoryException {
		File logDir = appender.getLogDirectory();
		Marshaller marshaller = appender.getMarshaller();
		File[] listFiles = logDir.listFiles(filter);
		if (listFiles != null) {
			Arrays.sort(listFiles, comparator);
			for (File file : listFiles) {
				try {
					ChangeEvent event = getChangeEvent(marshaller, file);
					try {
						getChangeEventService().save(event);
					} catch (TeamRepositoryException e) {
						// If the event is found in the repository despite the save error, its file
						// is deleted so the event is not replayed, but the error still ends this
						// run.
						if (changeEventAlreadySaved(event)) {
							file.delete();
						}
						throw e;
					}
					file.delete();
				} catch (Exception e) {
					throw new TeamRepositoryException(
							Messages.getServerString("LogChangeEventAppenderTask.FailedToCreateChangeEvent"), e);
				}
			}
		} else {
			// we failed to read the log dir, only log as a warning
			String message = NLS.bind(Messages
					.getServerString("LogChangeEventAppenderTask.FailedToListChangeEvents"),
					logDir);
			// listFiles returns null when the directory cannot be read; this is logged as a
			// warning and not treated as a failure.
			getLog().warn(message);
		}
	}

	@Override
	protected void runTask() throws TeamRepositoryException {
		LogFeedAppender appender;
		try {
			appender = LogFeedAppender.getInstance();
		} catch (IOException e1) {
			throw new TeamRepositoryException(
					Messages.getServerString("LogChangeEventAppenderTask.FailedToInitializeAppender"),
					e1);
		}
		try {
			saveChangeEventsForLogEntries(appender);
			// Reached only when every listed file was saved and deleted, or when the directory
			// could not be listed.
			appender.taskDone();
		} catch (TeamRepositoryException e) {
			getLog().warn(Messages.getServerString("LogChangeEventAppenderTask.ExceptionSavingLogEntries"), e);
		}
	}

	private IChangeEventService getChangeEventService() {
		return getService(IChangeEventService.class);
	}

	private IQueryService getQueryService() {
		return getService(IQueryService.class);
	}

	@Override
	public String getTaskId() {
		return TASK_ID;
	}

}

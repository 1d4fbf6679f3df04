/*
 * Helps migration code handle content. It streams incoming bytes into files in an unclaimed folder
 * under the server's configured temporary directory and deletes those files once they have gone
 * unmodified too long. It also stores and reads content through a content service. The constructor
 * creates or checks the directories and throws a RuntimeException if a path exists as a plain file
 * or cannot be created. Cleanup is throttled by a timestamp guarded by a lock object. Each store
 * and retrieve method also has a form that uses the service given at construction.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.ServerConfiguration;
import com.ibm.team.repository.service.internal.replication.util.MonitoredInputStream;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

public class ContentUtil {

	/**
	 * Seconds between cleanup runs; it is multiplied by 1000 to compare with millisecond times.
	 */
	private long CLEANUP_PERIOD  = 100L;

	/**
	 * Seconds a temporary file may go unmodified before a cleanup deletes it.
	 */
	private long MAX_TMPFILE_LIFESPAN = 60L;   // one minute

	private File contentsTempDir_;

	/**
	 * This lock guards only lastCleanupTime; the directory scan runs outside it.
	 */
	private Object tempDir_ = new Object();

	/**
	 * Zero makes the first cleanupIfNecessary call run a cleanup.
	 */
	private long lastCleanupTime = 0;

	private ITeamContentService contentService;


	public ContentUtil(ITeamContentService contentService) {
		this.contentService = contentService;
		initializeContentDir();
	}

	private void initializeContentDir() {
		// Create our temporary dir
		String transientStorageDirName = ServerConfiguration.INSTANCE.getStringConfigProperty("com.ibm.team.repository", //$NON-NLS-1$
		"tmpdir"); //$NON-NLS-1$
		File transientStorageDir = new File(transientStorageDirName);
		// Both levels are checked. If the configured path exists as a file, construction stops
		// here with a RuntimeException.
		ensureDirectoryExists(transientStorageDir);

		contentsTempDir_ = new File(transientStorageDir, "unclaimed"); //$NON-NLS-1$
		ensureDirectoryExists(contentsTempDir_);
	}



	private static void ensureDirectoryExists(File dirname) {
		if (dirname.exists()) {
			if (!dirname.isDirectory()) {
				String pattern = Messages.getServerString("ContentUtil.NotADirectory"); //$NON-NLS-1$
				String message = NLS.bind(pattern, dirname);
				throw new RuntimeException(message);
			}
		} else {
			if (!dirname.mkdirs()) {
				String pattern = Messages.getServerString("ContentUtil.CannotCreateTempDir"); //$NON-NLS-1$
				String message = NLS.bind(pattern, dirname);
				throw new RuntimeException(message);
			}
		}

	}

	public void addContentsInTempDir(String contentId, InputStream inputStream)
	throws IOException {


		// contentId is used as the file name as given. An existing file with that name is
		// overwritten.
		File outputFile = new File(contentsTempDir_, contentId);
		FileOutputStream out = new FileOutputStream(
				outputFile);
		try {
			byte[]  inbytes  = new byte[1024];
			int numbytes;

			// Copies in 1024-byte chunks until read returns -1. Only the output file is closed
			// here, not the input stream.
			numbytes = inputStream.read(inbytes);
			while(numbytes > -1) {
				out.write(inbytes,0,numbytes);
				numbytes = inputStream.read(inbytes);
			}
		} finally {
			out.close();
		}
	}

	public void cleanupIfNecessary(){
		boolean runCleanup = false;
		synchronized (tempDir_) {
			long currentTime = System.currentTimeMillis();
			// Example: if the last run was at time T, a call at T plus 100000 ms does nothing,
			// while one at T plus 100001 ms runs cleanup. The timestamp is updated inside the
			// lock, so callers racing in the same window see the new time, and only one of them
			// cleans up.
			if (currentTime - lastCleanupTime > CLEANUP_PERIOD*1000) {
				runCleanup = true;
				lastCleanupTime = System.currentTimeMillis();
			}
		}
		if (runCleanup) {
			periodicCleanup();
		}
	}

	private void periodicCleanup(){
		String [] unclaimedContentTempFiles = contentsTempDir_.list();
		for ( int i = 0; i < unclaimedContentTempFiles.length; i++ ) {
			String tmpFileName = unclaimedContentTempFiles[i];
			File tmpFile = new File(contentsTempDir_, tmpFileName);

			// Age is measured from the last modification time. A file untouched for more than
			// 60000 ms is deleted, and a failed delete is ignored.
			long creationTime = tmpFile.lastModified();
			if (System.currentTimeMillis()-creationTime > MAX_TMPFILE_LIFESPAN*1000){
				tmpFile.delete();
			}
		}
	}

	public void storeContent(Content content, InputStream inputStream)
	throws TeamRepositoryException {
		storeContent(content, inputStream, this.contentService);
	}

	public void storeContent(Content content, InputStream inputStream, ITeamContentService crService)
	throws TeamRepositoryException {
		// Content type and character encoding must both be set and the stream must be non-null.
		// Otherwise IllegalArgumentException is thrown before anything is stored.
		if (content.getContentType() == null || content.getCharacterEncoding() == null) {
			throw new IllegalArgumentException();
		}
		if (inputStream == null) {
			throw new IllegalArgumentException();
		}
		ReplicationUtil.INSTANCE.internalStoreContent(crService, content, inputStream);
	}
	public InputStream retrieveContentStream(IContent content, IProgressMonitor monitor)
	throws TeamRepositoryException {

		return retrieveContentStream(content, this.contentService, monitor);
	}

	public InputStream retrieveContentStream(IContent content, ITeamContentService crService, IProgressMonitor monitor)
	throws TeamRepositoryException {

		// Content without an ID is rejected. Otherwise the UUID string is the key used to look up
		// the content in the service.
		UUID contentId = content.getContentId();
		if (contentId == null) {
			throw new TeamRepositoryException(Messages.getServerString("ContentUtil.InvalidContentId")); //$NON-NLS-1$
		}

		String uuidstr = contentId.getUuidValue();

		try {
			TeamContent tcontent = crService.get(uuidstr);
			// The service's stream is wrapped together with the monitor and the content size. An
			// IOException from the service becomes a TeamRepositoryException.
			return new MonitoredInputStream(
					tcontent.getInputStream(),1, tcontent.getSize(), monitor, Messages.getServerString("ContentUtil.RetrieveContent")); //$NON-NLS-1$
		} catch (IOException e) {
			throw new TeamRepositoryException(
					Messages.getServerString("ContentUtil.ErrorRetrievingContent"), e); //$NON-NLS-1$
		}
	}
}

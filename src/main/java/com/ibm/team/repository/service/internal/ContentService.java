/*
 * Stores and retrieves repository content blobs inside transactions of the internal transaction
 * service, working through an IRepositoryDataMediator. A store call first checks its arguments. It
 * then wraps the input to verify line delimiters, check the declared length and compute a hash.
 * Next it picks a raw, gzip or delta form, buffered in memory or in a temp file, and hands the
 * result to the mediator as unclaimed content. Saving an item later claims its contained Content,
 * or reads it from an IContentLocator and persists it. Reads go through receiver callbacks that
 * undo delta compression against the parent, and a time-gated cleanup deletes stale files in the
 * "unclaimed" and "compression" temp directories.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.ContentNotFound;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.content.ByteArrayContentSource;
import com.ibm.team.repository.common.internal.content.FileContentSource;
import com.ibm.team.repository.common.internal.content.RandomAccessContentSource;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.service.IContentComparisonService;
import com.ibm.team.repository.common.service.IContextManagerService;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.HashComputingInputStream;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.UnsynchronizedBufferedInputStream;
import com.ibm.team.repository.common.utils.VerifyLineDelimiterInputStream;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.ContentStorageDelta;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.permission.read.content.AppManagedContentReadAccessChecker;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;
import com.ibm.team.repository.service.internal.permission.read.content.RepoContentReadAccessChecker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.logging.Log;
import org.apache.log4j.Logger;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Service implementation of IContentService.
 * <p>
 * Content is kept in a temporary staging area until it is claimed.
 * <p>
 * When content is stored, the implementation tries to compress it with gzip
 * or as a delta against the predecessor content; a compressed form is only
 * used when it compresses well enough.
 */
public class ContentService extends AbstractService implements IContentService, IInternalContentService,
        IContentComparisonService {

    /** The EClass of content model objects */
    private static final EClass CONTENT = RepositoryPackage.eINSTANCE.getContent();

    /**
     * Messages for the IllegalArgumentException thrown by the argument checks at the public entry
     * points, before any transaction starts.
     */
    private final static String CONTENT_IS_NULL_ERROR = "Content cannot be null."; //$NON-NLS-1$
    private final static String OUTPUT_STREAM_IS_NULL_ERROR = "Output Stream cannot be null."; //$NON-NLS-1$
    private final static String INPUT_STREAM_IS_NULL_ERROR = "Input Stream cannot be null."; //$NON-NLS-1$
	private final static String MEDIA_TYPE_IS_NULL_ERROR = "Media Type cannot be null."; //$NON-NLS-1$
	private final static String CHARACTER_ENCODING_IS_NULL_ERROR = "Character Encoding cannot be null."; //$NON-NLS-1$
	private final static String LENGTH_IS_NEGATIVE_ERROR = "Length cannot be negative."; //$NON-NLS-1$

    public static final String DELTA_RATIO_KEY = "com.ibm.team.repository.common.internal.content.CompressionRatio"; //$NON-NLS-1$
    
    /**
     * Configuration property naming the temporary directory used by this service.
     */
    public static final String FILE_CONTENT_SERVICE_TEMPDIR = "tmpdir"; //$NON-NLS-1$
    
    // Configuration parameters for compression settings
    private final static String DELTA_COMPRESSION_ON = "compression.delta.on";
    /**
     * Read once in initialize as a byte count; delta compression is tried only when the content
     * length is at least this value and a predecessor was found.
     */
    private final static String DELTA_COMPRESSION_MINIMUM_COMPRESSION_SIZE = "compression.delta.minsize";
    /**
     * Read as an integer percentage and divided by 100 in initialize, so a setting of 40 becomes
     * 0.4. The same threshold also decides gzip, both in the trial compression and in the
     * in-memory cascade.
     */
    private final static String DELTA_COMPRESSION_MINIMUM_COMPRESSION_RATIO = "compression.delta.minratio";
    /**
     * Byte limit above which content is never buffered in memory for compression. It is also
     * handed to every RandomAccessContentExtractor this class creates.
     */
    private final static String COMPRESSION_MAXIMUM_BUFFER_SIZE = "compression.maxbuffer";
    /**
     * When false, the gzip trial and the gzip branches are skipped, and content of nonzero length
     * goes straight to the raw path unless delta compression applies.
     */
    private final static String COMPRESSION_GZIP_ON = "compression.gzip.on";
    
    /**
     * Patterns logged by initialize; NLS.bind replaces {0} with the value just read for each
     * setting.
     */
    private final static String MSG_CLEANUP_PERIOD = "Content service parameter setting: cleanup period = {0}.";
    private final static String MSG_DELTA_COMPRESSION_ON = "Delta compression was turned on by server configuration file.";
    private final static String MSG_DELTA_COMPRESSION_OFF = "Delta compression was turned off by server configuration file.";
    private final static String MSG_GZIP_CONTENT = "Content service parameter setting: gzip content = {0}.";
    private final static String MSG_MAXIMUM_COMPRESSION_BUFFER_SIZE = "Content service parameter setting: maximum compression buffer size = {0}.";
    private final static String MSG_MINIMUM_COMPRESSION_RATIO = "Content service parameter setting: minimum compression ratio = {0}.";
    private final static String MSG_MINIMUM_FILE_SIZE = "Content service parameter setting: minimum file size for compression = {0}.";
    private final static String MSG_TEMPFILE_LIFESPAN = "Content service parameter setting: tempfile lifespan = {0} seconds.";
    
    /**
     * Prefix for the temp files created both in contentTempDir by createTempContentFile and in
     * compressionTempDir by ContentToTemp.
     */
    private final static String TEMP_CONTENT_FILE_PREFIX = "content";
    
    /**
     * Root directory for the transient storage used by this service.
     */
    protected File transientStorageDir = null;
    
	/**
	 * Set in initialize to a TempFileContentLocator over contentTempDir and replaceable through
	 * setContentLocator. It is consulted when a fetch reports ContentNotFound, and it is the
	 * source of the data persisted when temp-dir claiming is off.
	 */
	private IContentLocator contentLocator = null;
	
	/**
	 * When true, internalPersistAndMaybeCompressStoredContent only asks the mediator to claim, and
	 * internalStoreContent rejects a predecessor id that cannot be found.
	 */
	private boolean shouldClaimContentFromTempDir = true; // controls whether to claim data stored in temp dir or to look into the configured IContentLocator

	// Compression parameters
	private double MINIMUM_DELTA_COMPRESSION_RATIO;
	/**
	 * Byte threshold, from configuration, below which delta compression is not attempted.
	 */
	private long MINIMUM_DELTA_COMPRESSION_SIZE;
	/**
	 * Upper bound in bytes for in-memory buffering, checked in okToBufferInMemory before the
	 * free-memory test.
	 */
	private long MAXIMUM_IN_MEMORY_SIZE;
	/**
	 * Lengths up to this many bytes are always buffered in memory. It is also the size of the
	 * trial gzip chunk and of the GZIPOutputStream buffers.
	 */
	private final int SMALL_ENOUGH_TO_BUFFER_INMEMORY = 8192;
    /**
     * Configuration key for MAX_TMPFILE_LIFESPAN; the value is in seconds.
     */
    private final static String CONTENT_CLEANUP_LIFESPAN = "content.cleanup.lifespan";
	/**
	 * Age limit in seconds; periodicCleanup multiplies it by 1000 and compares it with each file's
	 * lastModified age.
	 */
	private int MAX_TMPFILE_LIFESPAN;

	/**
	 * Configuration key for CLEANUP_PERIOD.
	 */
	private static final String CONTENT_CLEANUP_PERIOD = "content.cleanup.period";
	/**
	 * Seconds between cleanups. The initial value is replaced in initialize, and
	 * cleanupIfNecessary multiplies it by 1000 to compare it with elapsed milliseconds.
	 */
	private int CLEANUP_PERIOD = 30000;
	
	/** The platform line delimiter */
	private final LineDelimiter PLATFORM_LINE_DELIMITER = LineDelimiter.LINE_DELIMITER_LF;

	/** Time when the potential content temp files were last cleaned up. */
	private long lastCleanupTime;
    /**
     * Temporary content before claiming.
     */
	private File contentTempDir;
	
    /**
     * Temporary working space for compressing content.
     */
    private File compressionTempDir;
    
	/** Should content data should be delta compressed before storing */
	private boolean USE_DELTA_COMPRESSION = false; 
	/** Should content data should be standard gzip compressed before storing */
	private boolean USE_GZIP_COMPRESSION = true;
	
	/**
	 * Per-thread list of full file paths awaiting deletion. Each thread sees only its own list,
	 * which is created on the first call to addTempFileToCleanupList.
	 */
	private static ThreadLocal<List<String>> tempFiles = new ThreadLocal<List<String>>();
	
	/**
	 * InputStream over an open FileChannel that, when closed, truncates the file to zero, closes
	 * the stream (which closes the channel) and deletes the file. ContentToTemp hands content
	 * spooled to a temp file out through it, so closing the stream removes the file.
	 */
	public static class DeleteOnCloseFileInputStream extends InputStream {

	    private File file;
        private InputStream input;
        private FileChannel channel;
        
        public DeleteOnCloseFileInputStream(File file, FileChannel channel) throws IOException {
            this.file = file;
            this.channel = channel;
            
            // An open channel is required because the channel's open state is how close detects a
            // repeated call.
            if (!channel.isOpen())
                throw new IllegalArgumentException("The channel must be open"); //$NON-NLS-1$
            // Every read delegates to this channel stream, so reading starts at whatever position
            // the channel holds at construction; ContentToTemp sets it to 0 first.
            this.input = Channels.newInputStream(channel);
        }

        @Override
		public int read() throws IOException {
            return input.read();
        }

        @Override
		public int read(byte[] b) throws IOException {
            return input.read(b);
        }

        @Override
		public int read(byte[] b, int off, int len) throws IOException {
            return input.read(b, off, len);
        }

        @Override
		public void close() throws IOException {
            // A closed channel means close already ran, since closing the Channels stream closes
            // the channel. A second call only logs a warning instead of failing in truncate.
            if (!this.channel.isOpen()) {
                Logger.getLogger(DeleteOnCloseFileInputStream.class)
                        .warn("Closing an already closed DeleteOnCloseFileInputStream"); //$NON-NLS-1$
                return;
            }
            // The nested finally blocks make sure the stream is closed even when truncate fails,
            // and that delete is attempted even when closing fails. The file is emptied before the
            // delete is tried.
            try {
                try {
                    this.channel.truncate(0);
                }
                finally {
                    input.close();
                }
            }
            finally {
                file.delete();
            }
        }
    }

	/**
	 * Tries to delete every path in the calling thread's list. Paths whose file existed are
	 * dropped from the list; paths with no file on disk stay listed. A thread that never added a
	 * path returns at once.
	 */
	public static void cleanupTempStorage() {
		List<String> tempFileList = tempFiles.get();
		if (tempFileList == null) {
			return;
		}
		
		int size = tempFileList.size();
		List<String> deleted = new ArrayList<String>(size);
		for (String uuid : tempFileList){
			// deleteTempFileForUUID takes the full path stored in the list.
			boolean wasDeleted = deleteTempFileForUUID(uuid);
			if(wasDeleted)
				deleted.add(uuid);
		}
		// Removal happens after the loop, because removing inside the for-each would throw
		// ConcurrentModificationException.
		tempFileList.removeAll(deleted);
		tempFiles.set(tempFileList);
	}
	
	/**
	 * Replaces the calling thread's list with a new empty one when it holds entries, which forgets
	 * those paths without deleting their files. A missing or empty list is left as it is.
	 */
	public static void eraseContentToDeleteList(){
		List<String> tempFileList = tempFiles.get();
		if (tempFileList == null) {
			return;
		}
		boolean empty = tempFileList.isEmpty();
		if (empty) {
			return;
		}
		tempFileList = new ArrayList<String>(10);
		tempFiles.set(tempFileList);
	}
	
	/**
	 * Returns true when the file existed before deletion; the result of delete itself is not
	 * checked.
	 */
	private static boolean deleteTempFileForUUID(String fullPath) {
		File tmpFile = new File(fullPath);
		if (tmpFile.exists()) {
			tmpFile.delete();
			return true;
		}
		return false;
	}
	
	/**
	 * Appends a path to the calling thread's list. The set call stores a list that was created
	 * here; for an existing list it stores the same list again.
	 */
	public static void addTempFileToCleanupList(String fullPath){
		List<String> tempFileList = tempFiles.get();
		if (tempFileList == null) {
			tempFileList = new ArrayList<String>(10);
		}
		tempFileList.add(fullPath);
		tempFiles.set(tempFileList);
	}
    /**
     * Lifecycle hook: all setup happens in initialize.
     */
    @Override
	protected void activate() {
        initialize();
    }

    /**
     * Reads every compression and cleanup setting from configuration and logs it. Then, only when
     * transientStorageDir is still null, creates the storage root and its "unclaimed" and
     * "compression" subdirectories and installs a temp-file locator. cleanupIfNecessary locks on
     * transientStorageDir, so it must be non-null before any store or read.
     */
    private void initialize() {
        // Activation resets temp-dir claiming to true, overriding any earlier
        // setMustClaimContentFromTempDir call.
        shouldClaimContentFromTempDir = true;
        // Starting the clock here delays the first periodic cleanup by one full CLEANUP_PERIOD.
        lastCleanupTime = System.currentTimeMillis();
        
        // Initialize compression settings
        Log log = getLog();
        
        USE_DELTA_COMPRESSION = getBooleanConfigProperty(DELTA_COMPRESSION_ON);
        String message = USE_DELTA_COMPRESSION ? MSG_DELTA_COMPRESSION_ON : MSG_DELTA_COMPRESSION_OFF;
        log.info(message);
        
        MINIMUM_DELTA_COMPRESSION_RATIO = getIntegerConfigProperty(DELTA_COMPRESSION_MINIMUM_COMPRESSION_RATIO);
        // Converts the percentage to a fraction: 75 becomes 0.75, which is then compared with
        // compressed size divided by original size.
        MINIMUM_DELTA_COMPRESSION_RATIO /= 100.0;
        message = NLS.bind(MSG_MINIMUM_COMPRESSION_RATIO, MINIMUM_DELTA_COMPRESSION_RATIO);
        log.info(message);	
        
        MINIMUM_DELTA_COMPRESSION_SIZE = getIntegerConfigProperty(DELTA_COMPRESSION_MINIMUM_COMPRESSION_SIZE);
        message = NLS.bind(MSG_MINIMUM_FILE_SIZE, MINIMUM_DELTA_COMPRESSION_SIZE);
        log.info(message);  
        
        MAXIMUM_IN_MEMORY_SIZE = getIntegerConfigProperty(COMPRESSION_MAXIMUM_BUFFER_SIZE);
        message = NLS.bind(MSG_MAXIMUM_COMPRESSION_BUFFER_SIZE, MAXIMUM_IN_MEMORY_SIZE);
        log.info(message);
        
        USE_GZIP_COMPRESSION = getBooleanConfigProperty(COMPRESSION_GZIP_ON);
        message = NLS.bind(MSG_GZIP_CONTENT, USE_GZIP_COMPRESSION);
        log.info(message);
        
        MAX_TMPFILE_LIFESPAN = getIntegerConfigProperty(CONTENT_CLEANUP_LIFESPAN);
        message = NLS.bind(MSG_TEMPFILE_LIFESPAN, MAX_TMPFILE_LIFESPAN);
        log.info(message);

        CLEANUP_PERIOD = getIntegerConfigProperty(CONTENT_CLEANUP_PERIOD);
        message = NLS.bind(MSG_CLEANUP_PERIOD, CLEANUP_PERIOD);
        log.info(message);
        
        // A transientStorageDir set before activation skips all directory setup, so
        // contentTempDir, compressionTempDir and contentLocator keep their previous values.
        if (transientStorageDir == null) {
            try {
                // Make sure the storage directories exist and are writable
                String transientStorageDirName = getTemporaryDirectoryPath();
                transientStorageDir = new File(transientStorageDirName);
                
				// Only the root is checked for write access; the two subdirectories are only
				// checked for existence or created.
				ensureDirectoryExists(transientStorageDir);
				canWriteInDirectory(transientStorageDir);
				
				contentTempDir = new File(transientStorageDir, "unclaimed"); //$NON-NLS-1$
				ensureDirectoryExists(contentTempDir);
				
				compressionTempDir = new File(transientStorageDir, "compression"); //$NON-NLS-1$
				ensureDirectoryExists(compressionTempDir);
				
				contentLocator = new TempFileContentLocator(contentTempDir);

	           } catch (SecurityException e) {
    	            // A SecurityException from the file checks is logged and rethrown unchecked,
    	            // so activation fails instead of leaving the service half set up.
    	            String pattern = Messages.getServerString("ContentService.SecurityExceptionCreatingStorageDirectory"); //$NON-NLS-1$
                	String path = transientStorageDir.getAbsolutePath();
                	String error = NLS.bind(pattern, path);
                    log.error(error);
                    throw new RuntimeException(error, e);
               
            }
        }
    }

	/**
	 * Replaces the fallback and staging locator. With null, doRetrieveContentFromLocator rethrows
	 * the original not-found error.
	 */
	public void setContentLocator(IContentLocator contentLocator) {
		this.contentLocator = contentLocator;
	}

	/**
	 * false routes internalPersistAndMaybeCompressStoredContent through the content locator for
	 * content the mediator does not already hold.
	 */
	public void setMustClaimContentFromTempDir(boolean mustClaimContentFromTempDir) {
		this.shouldClaimContentFromTempDir = mustClaimContentFromTempDir;
	}

	
    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }
    
    private IContextManagerService getContextManagerService() {
        return getService(IContextManagerService.class);
    }
    
    /**
     * This method returns the temporary directory used internally for storing
     * file data.
     *
     * @return the configured temporary directory path
     */
    @Override
	public String getTemporaryDirectoryPath() {
        // The raw value of the "tmpdir" property; initialize uses it as the storage root.
        String value = getStringConfigProperty(FILE_CONTENT_SERVICE_TEMPDIR);
        return value;
    }
    
	/**
	 * Return the platform specific LineDelimiter
	 * @return a LineDelimiter
	 */
	@Override
	public LineDelimiter getPlatformLineDelimiter(){
	    // Always LF; internalStoreContent resolves LINE_DELIMITER_PLATFORM to this value before
	    // verifying delimiters.
	    return PLATFORM_LINE_DELIMITER;
	}
	/**
	 * Writes the content data to the supplied output stream.
	 * Please see comments on the {@link IContentService} interface.
	 * 
	 */
	@Override
	public void retrieveContent(IContent content, OutputStream outStream)
			throws TeamRepositoryException {
	    // Uses the repository read checker. retrieveApplicationManagedContent differs only in its
	    // checker, and both go through doRetrieveContent.
	    IContentReadPermissionChecker contentReadChecker = createRepoContentReadAccessChecker();
	    doRetrieveContent(content, outStream, contentReadChecker);
	}

	@Override
	public void retrieveApplicationManagedContent(IContent content, OutputStream outStream) throws TeamRepositoryException {
	    IContentReadPermissionChecker contentReadAccessChecker = new AppManagedContentReadAccessChecker(getContextManagerService());
	    doRetrieveContent(content, outStream, contentReadAccessChecker);
	}
	
    /**
     * Runs the read in a read-uncommitted transaction and always closes outStream afterwards. A
     * failure to close is rethrown only when the read itself finished; otherwise the read's own
     * exception propagates.
     */
    private void doRetrieveContent(final IContent content, final OutputStream outStream,
            final IContentReadPermissionChecker contentReadPermissionChecker) throws TeamRepositoryException {

        cleanupIfNecessary();

        // A null stream is rejected before the try, since the finally block would otherwise fail
        // on close.
        if (outStream == null)
            throw new IllegalArgumentException(OUTPUT_STREAM_IS_NULL_ERROR);

        boolean finished = false;
        
        try {
            
            // The null-content check sits inside the try, so outStream is still closed when it
            // fails.
            if (content == null)
                throw new IllegalArgumentException(CONTENT_IS_NULL_ERROR);

            // Perform this read in a repository transaction 
            getInternalTransactionService().runReadUncommittedTransaction(
                    new IRepositoryRunnable()
                    {
                        @Override
						public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
                        {
                            doRetrieveContent(content, outStream, contentReadPermissionChecker, txMediator);
                            return null;
                        }
                    });
            // Set only after the transaction returns; a close failure after a failed read is
            // dropped so it cannot mask that failure.
            finished = true;
        }
        finally {

            try {
                outStream.close();
            } catch (IOException e) {
                if (finished) {
                    throw new InternalRepositoryException(e);
                }
            }
        }
    }
	
	@Override
	public IContent storeText(String contentType, String content, UUID predecessorId) throws TeamRepositoryException {
	    // Length is taken in UTF-8 bytes rather than characters, so "é" counts as 2.
	    byte[] bytes;
		try {
			bytes = content.getBytes("UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ContentService.EncodingFailure"), "UTF-8"), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	    ByteArrayInputStream input = new ByteArrayInputStream(bytes);
	    return storeContent2(contentType, "UTF-8", input, bytes.length, predecessorId); //$NON-NLS-1$
	}
	
	/**
	 * Stores the content data into the ECMF content store.
	 * Please see comments on the {@link IContentService} interface.
	 * 
	 */
	@Override
	public IContent storeContent(final String contentType, final String characterEncoding, final InputStream inStream, final long length) throws TeamRepositoryException {

		// Same as storeContent2 with no predecessor, so delta compression never applies.
		return storeContent2(contentType, characterEncoding, inStream, length, null);
	}
	
    /**
     * Checks type, stream and length, then stores in a write transaction with no line-delimiter
     * handling and no supplied hash, so the hash is computed from the stream. The encoding may be
     * null here.
     */
    @Override
	public IContent storeContent2(final String contentType, final String characterEncoding, final InputStream inStream, final long length, final UUID predecessorId) throws TeamRepositoryException {
   	
		if (contentType == null)
            throw new IllegalArgumentException(MEDIA_TYPE_IS_NULL_ERROR);

	    if (inStream == null)
	        throw new IllegalArgumentException(INPUT_STREAM_IS_NULL_ERROR);
	    
	    if (length < 0)
	        throw new IllegalArgumentException(LENGTH_IS_NEGATIVE_ERROR);

	    // Perform this write in a repository transaction
	    Object content = getInternalTransactionService().runInTransaction(false,
	                                new IRepositoryRunnable()
	                                {
	                                    @Override
										public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException
	                                    {
	                                    	IContent content = doStoreContent(contentType, characterEncoding, LineDelimiter.LINE_DELIMITER_NONE, inStream, length, predecessorId,null);
	                                        return content;
	                                    }
	                                });
	    return (IContent)content;

	}

	/**
	 * Like storeContent2, but with delimiter verification and a required hash that is checked
	 * against the received bytes. A null lineDelimiter fails the first check, since null equals
	 * none of the five constants.
	 */
	@Override
	public IContent storeContent3(final String contentType, final String characterEncoding, final LineDelimiter lineDelimiter, final InputStream inStream, final long length, final UUID parentContent, final HashCode contentHashCode) throws TeamRepositoryException {

		if (contentType == null) {
			throw new IllegalArgumentException(MEDIA_TYPE_IS_NULL_ERROR);
		}

		if (lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE && lineDelimiter != LineDelimiter.LINE_DELIMITER_PLATFORM && lineDelimiter != LineDelimiter.LINE_DELIMITER_LF && lineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF && lineDelimiter != LineDelimiter.LINE_DELIMITER_CR) {
			throw new IllegalArgumentException();
		}
		
		//In case of binary content the characterEncoding can be null however it is mandtory in case
		//we need to specify the line Delimiter
		if ((characterEncoding == null || characterEncoding.trim().length() == 0)
			&& (lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE) ) {
				throw new IllegalArgumentException(CHARACTER_ENCODING_IS_NULL_ERROR);
		}

		if (inStream == null) {
			throw new IllegalArgumentException(INPUT_STREAM_IS_NULL_ERROR);
		}

		if (length < 0) {
			throw new IllegalArgumentException(LENGTH_IS_NEGATIVE_ERROR);
		}

		if(contentHashCode == null) {
			throw new IllegalArgumentException("The content hashcode cannot be null"); //$NON-NLS-1$
		}

		// Perform this write in a repository transaction
		Object content = getInternalTransactionService().runInTransaction(false, new IRepositoryRunnable() {
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IContent content = doStoreContent(contentType, characterEncoding, lineDelimiter, inStream, length, parentContent, contentHashCode);
				return content;
			}
		});
		return (IContent) content;

	}

	/**
	 * Gives every stored content a fresh UUID, stores through doPut, and always closes inStream.
	 * It then fills in the metadata that internalStoreContent does not set.
	 */
	private IContent doStoreContent(String contentType, String characterEncoding, LineDelimiter lineDelimiter, InputStream inStream, long length, UUID parentContent, HashCode contentHashCode) throws TeamRepositoryException {
	    UUID uuid = UUID.generate();
        Content content;
	    try {
	        try {
			content = doPut(contentType, characterEncoding, lineDelimiter, uuid, parentContent, inStream, length, contentHashCode);
	        }
	        finally {
	            // Runs even when doPut fails, and an IOException from either call becomes a
	            // TeamRepositoryException.
	            inStream.close();
	        }
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }

		// Return the results
		content.setContentType(contentType);
		// Overwrites the encoding internalStoreContent already copied; the delimiter recorded is
		// the requested one, which may still be LINE_DELIMITER_PLATFORM.
		content.setCharacterEncoding(characterEncoding);
		content.setLineDelimiter(lineDelimiter);
		content.setContentLength(length);
		content.setContentId(uuid);
		content.setDeltaPredecessor(parentContent);
		
		return content;
	}

	/**
	 * Make sure we have a temporary directory for staging 
	 * content before it is saved to the database.
	 */
	private static void ensureDirectoryExists(final File dirname) {
        // An existing path that is not a directory, or a failed mkdirs, raises a RuntimeException
        // with a localized message naming the path.
        if (dirname.exists()) {
            if (!dirname.isDirectory()) {
             	String message = NLS.bind(Messages.getServerString("ContentService.TempdirIsNotADirectory"), dirname);  //$NON-NLS-1$
            	throw new RuntimeException(message);
            }
        } else if (!dirname.mkdirs()) {
            	String message = NLS.bind(Messages.getServerString("ContentService.CouldNotCreateTempDirectory"), dirname); //$NON-NLS-1$
            	throw new RuntimeException(message);
            }
	}
	
	private static void canWriteInDirectory(final File dirName) {
	    // Fails activation when the process cannot write to the storage root.
	    if (!dirName.canWrite()) {
        	String message = NLS.bind(Messages.getServerString("ContentService.ReadOnlyTempDirectory"), dirName);  //$NON-NLS-1$
        	throw new RuntimeException(message);
		}
	}
	
	/**
	 * Decides whether length bytes may be held in a byte array. Example with a maximum of
	 * 1,000,000 and 50,000,000 bytes free: onePct is 500,000, so 100,000 bytes is buffered and
	 * 600,000 is not. Because free memory changes, the same length can get different answers over
	 * time.
	 */
	private boolean okToBufferInMemory(final long length) {
		
		// Always buffer small files in memory.
		if (length <= SMALL_ENOUGH_TO_BUFFER_INMEMORY) {
			return true;
		}
		
		// Don't buffer big files in memory.
		if (length > MAXIMUM_IN_MEMORY_SIZE) {
			return false;
		}
		
		// Buffer only if the content takes at most 1% of the free memory.
		long freeMemory = Runtime.getRuntime().freeMemory();
		long onePct = freeMemory / 100;

		boolean ok = length <= onePct;
		return ok;
	}

	/**
	 * Get the amount of data to buffer in memory as we experimentally try
	 * to guess whether the file is gzip-able.
	 * @return the number of bytes to read for the trial compression
	 */
    private int getLengthForInitialCompress(final long length) {
		// If it's small just read it all in to find out what to do.
		// If it's larger, read in 8K.
	    int toRead = (length < SMALL_ENOUGH_TO_BUFFER_INMEMORY) ? (int)length : SMALL_ENOUGH_TO_BUFFER_INMEMORY;
	    // Example: a length of 5000 gives 5000, and a length of 100,000 gives 8192; the int cast
	    // only runs for lengths below 8192.
	    return toRead;
	}
	   
	/**
	 * Decides whether the content should be gzip compressed by compressing
	 * its first bytes (at most 8K) and comparing the resulting ratio with the
	 * minimum compression ratio. The stream is reset to its start afterwards.
	 */ 
	private boolean shouldGZipCompressContent(UnsynchronizedBufferedInputStream in, long length) throws IOException {
		// Reads the first toRead bytes, rewinds the buffered stream, and gzips that chunk alone to
		// estimate the ratio.
		if (in == null) {
			throw new IllegalArgumentException(INPUT_STREAM_IS_NULL_ERROR);
		}
	    
		if (! USE_GZIP_COMPRESSION) {
		    // global setting
		    return false;
		}
		
	    // The mark set below must cover the whole trial chunk, or reset would fail once more than
	    // the mark limit has been read.
	    int toRead = getLengthForInitialCompress(length);
	    
	    // Create the initial compression buffer
	    ByteArrayOutputStream byteOut = new ByteArrayOutputStream(toRead); 
	    byte[] rawBuffer = new byte[toRead];
	    
	    // Read the first chunk of data, then reset to the marker so 
	    // it can be read again by the caller.
		in.mark(toRead+2);
		
		// The loop reads exactly toRead bytes. An early end of stream is an error because the
		// caller declared at least that many bytes.
		int off = 0;
	    while (off != toRead) {
	        int read = in.read(rawBuffer, off, toRead-off);
	        if (read == -1) {
    			throw new IOException(Messages.getServerString("ContentService.PrematureEndOfFile")); //$NON-NLS-1$
	        }
			off += read;
	    }
	   
		// Reset returns the state to the previously marked
		// location. 
		in.reset();
		
		// Trial compression of the chunk
		GZIPOutputStream gzipOuput = new GZIPOutputStream(byteOut, SMALL_ENOUGH_TO_BUFFER_INMEMORY);
		gzipOuput.write(rawBuffer, 0, toRead);
		gzipOuput.finish();
		
		// Size after finish, so it includes the gzip header and trailer.
		int gzippedLength = byteOut.size();
		
		// Example: 8192 bytes gzipped to 2048 gives 0.25; with a threshold of 0.4 the method
		// returns true, and with 0.2 it returns false.
		double compressionRatio = (double) gzippedLength / (double) toRead;
        if (compressionRatio <= MINIMUM_DELTA_COMPRESSION_RATIO) {
		    // gzipped size is considerable enough
        	return true;
		} else {
			return false;
		}
	}
		
	/**
	 * Stores the supplied content.
	 *	The content type must not be null.
	 *  A line delimiter must not be null and if NOT NONE a character encoding must be set.
	 */
	protected Content doPut(final String mediaType, final String encoding, final LineDelimiter lineDelimiter, final UUID contentId, final UUID parentContent, final InputStream in, final long length, final HashCode contentHashCode) throws IOException, TeamRepositoryException {
		    
	    // Wraps a repository transaction around the persisting of this file.
	    IRepositoryRunnable<Object> block = new IRepositoryRunnable<Object>() {						
			// Runs in its own write transaction, nested inside the one opened by the caller when
			// called from storeContent2 or storeContent3. put calls it directly.
			@Override
			public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				try {
					// The persister records the chosen form as unclaimed content under contentId.
					// It passes the original length next to the stored size, so a gzip or delta
					// stream is registered with both sizes.
					Content content = internalStoreContent(length, lineDelimiter, parentContent, in, encoding, contentHashCode, txMediator, new StreamPersister() {
						@Override
						public void persist(InputStream in, long compressedSize, UUID deltaParent, LineDelimiter actualLineDelimiter,
								HashCode contentHashCode, CompressionMethod method) throws IOException, TeamRepositoryException {
							storeUnclaimedContent(mediaType, actualLineDelimiter, contentId, deltaParent, in, length, compressedSize, method, contentHashCode, encoding, txMediator);
						}
					});
					return content;
				} catch (IOException e) {
					throw new TeamRepositoryException(e);
				}
			}
	    };
	    
	    // Perform this write in a repository transaction
		return (Content)getInternalTransactionService().runInTransaction(false, block);
	}

	/**
	 * Reads and verifies the content and hands it to the given persister,
	 * compressed if worthwhile. Computes a checksum for the data during the transfer.
	 */
	private Content internalStoreContent(long length, LineDelimiter lineDelimiter, UUID parentContent, InputStream in, String encoding, HashCode contentHashCode, IRepositoryDataMediator txMediator, StreamPersister persister) throws IOException,
			TeamRepositoryException {
	    
		// Stays null when there is no predecessor or a missing one is tolerated, which disables
		// delta compression further down.
		StoredContent parentMetadata = null;
		if(parentContent != null){
			List<StoredContent> result = txMediator.getContentMetadata(Collections.singletonList(parentContent));
			/*
			 * a missing predecessor is only tolerated when content is not claimed from the temp dir 
			 */
			if(result.size() != 1){
				// With temp-dir claiming on, any result other than exactly one record fails. With
				// it off, an empty result is tolerated, but more than one result still fails.
				if(shouldClaimContentFromTempDir || !result.isEmpty()){
					throw new TeamRepositoryException("Parent content not found "+parentContent); //$NON-NLS-1$
				}
			}else{
				parentMetadata = result.get(0);
				// Guards against the mediator returning metadata for a different id than the one
				// requested.
				if(!parentMetadata.uuid().equals(parentContent))
					throw new TeamRepositoryException("Wrong metadata retrieved: asked "+parentContent+" got "+parentMetadata.uuid());  //$NON-NLS-1$//$NON-NLS-2$
				// Deltas are computed only against claimed content, so an unclaimed predecessor is
				// refused outright.
				if (!parentMetadata.isClaimed()) {
				    throw new TeamRepositoryException("Must claim predecessor before storing successor content");  //$NON-NLS-1$
				}
			}
		}

		// Kept only to read the delimiter count after the data has been consumed.
		VerifyLineDelimiterInputStream verifyLineDelimiterInputStream = null;

		// If a line delimiter is set we wrap the inputstream
		if (lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE) {
			if (lineDelimiter == LineDelimiter.LINE_DELIMITER_PLATFORM) {
				// The platform delimiter is resolved to the concrete one.
				lineDelimiter = PLATFORM_LINE_DELIMITER;
			}
			// Decodes with the given encoding and checks delimiters, then ReaderToInputStream
			// turns the characters back into bytes. The length check on the next line applies to
			// those re-encoded bytes.
			verifyLineDelimiterInputStream = new VerifyLineDelimiterInputStream(in, encoding, lineDelimiter);
			in = new LengthCheckingInputStream(new ReaderToInputStream(verifyLineDelimiterInputStream), length);
		} else {
			in = new LengthCheckingInputStream(in, length);
		}
	    
	    // The hash covers the verified, uncompressed bytes, which is what the checksum and the
	    // hash comparison refer to.
	    HashComputingInputStream inHashComputed = new HashComputingInputStream(in);	

	    // Compression is considered only for nonzero length and when gzip is on, or delta is
	    // possible. Example: gzip off, delta on, a predecessor given, length 500 and a minimum of
	    // 1024 leads to the raw branch.
	    if (length != 0 &&
	            (USE_GZIP_COMPRESSION ||
	           (USE_DELTA_COMPRESSION && parentContent != null
                 && (length >= MINIMUM_DELTA_COMPRESSION_SIZE)))) {

			// Compressed forms of the file all require that either
			// a.  All of the data be buffered in memory.
			// b.  All of the data be buffered in a temporary file.
			//
			// Do not buffer content in memory if it is big,
			// or if it cannot fit in the available memory.
			// In that case force buffering the content on the disk

			if (okToBufferInMemory(length) && length < 0x7FFFFFFF) {
				// The memory path allocates byte[(int) length], so it also needs length below
				// Integer.MAX_VALUE; otherwise the data is spooled to a temp file.
				internalStoreContentMemoryBuffer(length, parentMetadata, inHashComputed, lineDelimiter, contentHashCode, txMediator, persister);
			} else {
				internalStoreContentFileBuffer(length, parentMetadata, inHashComputed, lineDelimiter, contentHashCode, txMediator, persister);
			}
			
		} else {
			// Raw for empty content or no compression.
			File outputFile = null;
			// Raw branch: outputFile is deleted in the finally block however persisting ends.
			try {
				InputStream contentToPersist;
				// Without a supplied hash, all data must be read before persisting so the computed
				// hash can be passed along. With one, the stream is passed straight through and
				// checked afterwards.
				if(contentHashCode == null){
					if (okToBufferInMemory(length)) {
						//Put the content into a byte array so that we can inspect its length. 
						byte[] content = new byte[(int)length];
						int read=0;
						// Relies on each read returning at least one byte until the declared
						// length is reached; the length-checking wrapper enforces that length.
						while(read != content.length){
							int chunk = inHashComputed.read(content, read, content.length-read);
							read+=chunk;
						}

						// Read once more to reach the end of the stream.
						inHashComputed.read();
						contentToPersist = new ByteArrayInputStream(content);
					}else{
						/*
						 * if we arrive here it means that the client did not give us a checkSum but
						 * wants us to compute it. So we copy the content to a temp file and compute 
						 * the checksum. Then we stream it from file to the next recipient
						 */
						outputFile = createTempContentFile();

						// Large content is spooled to a file in contentTempDir; periodicCleanup
						// removes it if the delete in the finally block never runs.
						FileOutputStream out = new FileOutputStream(outputFile);
						try {
							BytePump bytePump = new BytePump();
							bytePump.pump(inHashComputed, out, length);
						}finally {
							out.close();
						}
						contentToPersist = new FileInputStream(outputFile);
					}
					// The hash is complete only now, because the whole stream has been consumed.
					contentHashCode = new HashCode(inHashComputed.getHash());
				}else{
					// We already have the checksum. We stream directly
					contentToPersist = inHashComputed;
				}
				try {
					// A raw store reports the original length as its stored size and has no delta
					// parent.
					persister.persist(contentToPersist, length, null, lineDelimiter, contentHashCode, CompressionMethod.RAW);
				}finally {
					// In the streamed case this closes the wrapper chain around the caller's
					// stream.
					contentToPersist.close();
				}

				// For a computed hash this always matches. For a supplied one it is the only check
				// on the raw path, and it runs after persist has consumed the data.
				checkHashesMatch(contentHashCode, inHashComputed);
			} finally{
				if (outputFile != null) {
					outputFile.delete();
				}
			}
		}
	
		// Holds only the checksum, encoding and line-delimiter count; doStoreContent or the caller
		// fills in the rest.
		Content content = RepositoryFactory.eINSTANCE.createContent();
		
		// Keep track of the number of line delimiter found in the content.
		if (verifyLineDelimiterInputStream != null) {
			// Only set when delimiter verification wrapped the stream.
			content.setLineDelimiterCount(verifyLineDelimiterInputStream.getLineDelimiterCount());
		}
		// The hash of the uncompressed data, whichever form was stored.
		content.setChecksum(inHashComputed.getHash());
		content.setCharacterEncoding(encoding);
		
		// Before finishing, make sure there is enough clean-up going on
		// of stray files.
		cleanupIfNecessary();
		return content;
	}

    /**
     * Compares the supplied hash with the one computed over the bytes read so far. It throws on a
     * mismatch, so it must run after the stream is fully read.
     */
    private void checkHashesMatch(HashCode contentHashCode, HashComputingInputStream inHashComputed) throws TeamRepositoryException {
        // We now have the verified checksum, check that we have the same that is expected 
        if(!contentHashCode.equalsHash(inHashComputed.getHash()))
        	throw new TeamRepositoryException(Messages.getServerString("ContentService.ContentChecksumMismatch")); //$NON-NLS-1$
    }

	/**
	 * Buffers the content in memory and persists it gzip compressed,
	 * delta compressed or raw, whichever fits.
	 * 
	 * @throws TeamRepositoryException 
	 * @throws IOException 
	 */
	private void internalStoreContentMemoryBuffer(long length, StoredContent parentMetadata, HashComputingInputStream in, LineDelimiter lineDelimiter, HashCode contentHashCode, IRepositoryDataMediator txMediator, StreamPersister persister) throws IOException, TeamRepositoryException {
		
		// Read the data into a byteArray
		byte[] buffer = new byte[(int)length];
		// Fills the whole buffer before any compression is attempted; the variable hack holds each
		// chunk's byte count.
		int off=0;
		while(off != buffer.length){
			int hack = in.read(buffer, off, buffer.length-off);
			off+=hack;
		}
		
		// read once more to reach the end of the stream
		in.read();
		
		// Runs after the full read, so a hash mismatch is raised before anything is persisted on
		// this path.
		if(contentHashCode == null)
			contentHashCode = new HashCode(in.getHash());
		else{
			// this checks that it matches if taken from the stream
			// throws an exception if there's a mismatch
			checkHashesMatch(contentHashCode, in);
		}
		
		// at this point the data has been received without error.
		/** 
		 * Here starts the 'compression methods' cascade
		 */
		
		// Gzip it!
		byte[] gzippedBytes = null;
		// Gzips the whole buffer, with a deflater buffer the size of the content.
		if(USE_GZIP_COMPRESSION){
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut, buffer.length);
			gzipOut.write(buffer);
			gzipOut.finish();
			gzippedBytes = byteOut.toByteArray();
			double ratio = (double) gzippedBytes.length / (double) length; 
			// Gzip is used at once if it shrinks the data and delta is off, there is no parent,
			// the content is below the delta minimum, or gzip already meets the ratio. Example
			// with threshold 0.3: 10,000 bytes gzipped to 2,000 (0.2) is stored as GZIP right
			// away.
			if(gzippedBytes.length < length && (!USE_DELTA_COMPRESSION || parentMetadata == null || length < MINIMUM_DELTA_COMPRESSION_SIZE || ratio <= MINIMUM_DELTA_COMPRESSION_RATIO)){
				//use gzip and that's enough
				ByteArrayInputStream gzippedStream = new ByteArrayInputStream(gzippedBytes);
				persister.persist(gzippedStream, gzippedBytes.length, null, lineDelimiter, contentHashCode, CompressionMethod.GZIP);
				return;
			}
		}
		
		// Reached when gzip is off, did not shrink the data, or missed the ratio while delta was
		// possible.
		if(USE_DELTA_COMPRESSION && length >= MINIMUM_DELTA_COMPRESSION_SIZE && parentMetadata != null){
			// Compute a delta against the base content of the parent and store it
			// if it compresses well enough.
		    UUID baseContentId = parentMetadata.deltaParent();
		    // When the predecessor is itself stored as a delta, the delta is computed against that
		    // predecessor's base, so a stored delta always points at the base id passed to the
		    // persister.
		    if (baseContentId == null) {
		        baseContentId = parentMetadata.uuid();
		    }
		    RandomAccessContentExtractor extractor = newRandomAccessContentExtractor();
		    // The mediator delivers the base content to the extractor, which exposes it as a
		    // random-access source.
		    txMediator.readContent(baseContentId, extractor);
			RandomAccessContentSource baseContentSource = extractor.contentSource();
			ContentStorageDelta delta = null;
			try {
				try {
					RandomAccessContentSource newContentSource = new ByteArrayContentSource(buffer);
		            // contentTempDir serves as working space for the delta computation.
		            delta = ContentStorageDelta.computeDelta(baseContentSource, newContentSource, contentTempDir);
				}
				finally {
					// The base source is closed even when computing the delta fails.
					baseContentSource.close();
				}		
				long deltaLength = delta.getLength();
				double compressionRatio = (double) deltaLength / (double) buffer.length;
				// Example with threshold 0.3: 10,000 bytes, gzip 4,000 (0.4, so no early gzip) and
				// delta 1,500 (0.15, under both 0.3 and 4,000) gives DELTA with the base id as
				// parent.
				if (compressionRatio <= MINIMUM_DELTA_COMPRESSION_RATIO && (gzippedBytes == null || deltaLength < gzippedBytes.length)) {
                    InputStream deltaIn = delta.getDeltaInputStream();
                    try {
                        persister.persist(deltaIn, deltaLength, baseContentId, lineDelimiter, contentHashCode, CompressionMethod.DELTA);
                    } finally {
						deltaIn.close();
                    }
					return;
				}
			}
            finally {
				if (delta != null) {
					// The delta's resources are released on every path, including after a
					// successful persist.
					delta.dispose();
				}
            }	
		}
		
		// Fall back to gzip if it saved space, otherwise store raw
		if(gzippedBytes != null && gzippedBytes.length < length){
			ByteArrayInputStream gzippedStream = new ByteArrayInputStream(gzippedBytes);
			persister.persist(gzippedStream, gzippedBytes.length, null, lineDelimiter, contentHashCode, CompressionMethod.GZIP);
		}else{
			// store raw
			persister.persist(new ByteArrayInputStream(buffer), length, null, lineDelimiter, contentHashCode, CompressionMethod.RAW);
		}
	}
	
	private File createTempContentFile() throws IOException {
		// Files land in contentTempDir, where periodicCleanup removes any that outlive
		// MAX_TMPFILE_LIFESPAN.
		return File.createTempFile(TEMP_CONTENT_FILE_PREFIX, "tmp", contentTempDir);   //$NON-NLS-1$
	}

	/**
	 * File-backed counterpart of the memory cascade for content too large to buffer. It tries gzip
	 * from a trial chunk, then delta from a raw temp copy, and otherwise stores raw, from the temp
	 * file or straight from the stream.
	 */
	private void internalStoreContentFileBuffer(final long length, final StoredContent parentMetadata, final HashComputingInputStream in, final LineDelimiter lineDelimiter,
			HashCode contentHashCode, final IRepositoryDataMediator txMediator, final StreamPersister persister) throws IOException, TeamRepositoryException {
		
		// Any temp file created on any branch is deleted in the outer finally block.
		File outputFile = null;
		// Tracks the stream the remaining data must come from. Once the buffering wrapper exists,
		// it holds the bytes read by the trial compression, so later reads must go through it.
		InputStream contentToPersist = in;

        try {
            FileOutputStream out = null;

            try {

                if (USE_GZIP_COMPRESSION) {

                    // This is the buffered input stream on top of the recoding
                    // inputstream, used for the trial compression of the first block.
                    UnsynchronizedBufferedInputStream bufStream = new UnsynchronizedBufferedInputStream(in,
                            getLengthForInitialCompress(length));
                    contentToPersist = bufStream;
                    // The trial resets the stream, so the full content is still available to the
                    // pump below.
                    if (shouldGZipCompressContent(bufStream, length)) {
                        outputFile = createTempContentFile();
                        out = new FileOutputStream(outputFile);

                        GZIPOutputStream gzOut = new GZIPOutputStream(out, SMALL_ENOUGH_TO_BUFFER_INMEMORY);

                        BytePump bytePump = new BytePump();
                        // The whole stream is gzipped into the temp file; gzip is then taken
                        // without comparing it with delta.
                        bytePump.pump(bufStream, gzOut, length);

                        // The hash is complete only after the pump has consumed every byte.
                        if(contentHashCode == null)
                		    contentHashCode = new HashCode(in.getHash());
                		else{
                			// this checks that it matches if taken from the stream
                			checkHashesMatch(contentHashCode, in);
            			}
                        
                        // Closing writes the gzip trailer and closes the file stream, so
                        // outputFile.length() below is the final stored size.
                        gzOut.close();
                        FileInputStream fin = new FileInputStream(outputFile);
                        
                        try {
                            persister.persist(fin, outputFile.length(), null,  lineDelimiter,  contentHashCode, CompressionMethod.GZIP);
                        } finally {
                            fin.close();
                        }
                        return;
                    }
                }
                // Reached when gzip is off or the trial ratio failed. For a failed trial, the data
                // comes from the buffered stream, which replays the trial bytes.
                if (USE_DELTA_COMPRESSION && parentMetadata != null && length >= MINIMUM_DELTA_COMPRESSION_SIZE) {
                    // Store the data in the temp file and try delta compression
                    // against the base content of the parent.
                    outputFile = createTempContentFile();
                    out = new FileOutputStream(outputFile);
                    BytePump bytePump = new BytePump();
                    bytePump.pump(contentToPersist, out, length);
					
                    if (contentHashCode == null)
                        contentHashCode = new HashCode(in.getHash());
                    else {
                        // this checks that it matches if taken from the stream
                        checkHashesMatch(contentHashCode, in);
                    }
                    // The raw copy must be closed before FileContentSource reads it.
                    out.close();
                    // As in the memory path, a predecessor stored as a delta is replaced by its
                    // own base.
                    UUID baseContentId = parentMetadata.deltaParent();
                    if (baseContentId == null) {
                        baseContentId = parentMetadata.uuid();
                    }
                    RandomAccessContentExtractor extractor = newRandomAccessContentExtractor();
                    txMediator.readContent(baseContentId, extractor);
					RandomAccessContentSource baseContentSource = extractor.contentSource();
					ContentStorageDelta delta = null;
					try {
						try {
	                        RandomAccessContentSource newContentSource = new FileContentSource(outputFile, false);
	                        try {
	                            delta = ContentStorageDelta.computeDelta(baseContentSource, newContentSource, contentTempDir);
	                        } finally {
	                            newContentSource.close();
	                        }
						}
						finally {
							baseContentSource.close();
						}		
						long deltaLength = delta.getLength();
	                    // Unlike the memory path, there is no gzip size to compare against here,
	                    // only the ratio threshold.
	                    double compressionRatio = (double) deltaLength / (double) length;
						if (compressionRatio <= MINIMUM_DELTA_COMPRESSION_RATIO) {
                            InputStream deltaIn = delta.getDeltaInputStream();
                            try {
                                persister.persist(deltaIn, deltaLength, baseContentId, lineDelimiter, contentHashCode, CompressionMethod.DELTA);
                            } finally {
								deltaIn.close();
                            }

							return;
						}
					} finally {
						if (delta != null) {
							delta.dispose();
						}
					}
				}
				            	
            	InputStream toStore;

            	// Raw store from one of three sources: the copy left by a failed delta attempt, a
            	// new spool file when the hash must be computed first, or the live stream when a
            	// hash was supplied.
            	if (outputFile != null) {
                    toStore = new FileInputStream(outputFile);
                } else if (contentHashCode == null) {
                    outputFile = createTempContentFile();
                    out = new FileOutputStream(outputFile);

                    BytePump bytePump = new BytePump();
                    bytePump.pump(contentToPersist, out, length);

                    out.close();
                    // The spool copy consumed the stream, so the hash is final here.
                    contentHashCode = new HashCode(in.getHash());
                    toStore = new FileInputStream(outputFile);
                } else {
                    toStore = contentToPersist;
                }
                try {
                    // Stored length equals original length for RAW.
                    persister.persist(toStore, length, null, lineDelimiter, contentHashCode, CompressionMethod.RAW);
                } finally {
                    toStore.close();
                }
                // In the streamed case the hash is complete only after the persister has read the
                // stream to its end.
                checkHashesMatch(contentHashCode, in);

            } finally {
                // Covers exits by exception. Closing an already closed FileOutputStream has no
                // further effect.
                if (out != null) {
                    out.close();
                }
           }
        } finally {
            if (outputFile != null) {
                outputFile.delete();
            }
        }
	}

	private RandomAccessContentExtractor newRandomAccessContentExtractor() {
		// compressionTempDir is the extractor's working directory.
		return new RandomAccessContentExtractor(MAXIMUM_IN_MEMORY_SIZE, 8192, compressionTempDir);
	}
	
	/*
	 * Hands the content to the data mediator, where it is kept until claimed.
	 */
	private void storeUnclaimedContent(String mediaType, LineDelimiter lineDelimiter, UUID contentId, UUID parentId, InputStream in, long length, long storedLength, CompressionMethod compressionType, HashCode contentHashCode, String encoding, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		
		
		// call down the stack
	    txMediator.rememberFutureContent(mediaType, lineDelimiter, contentId, parentId, in, length, storedLength, compressionType, contentHashCode, encoding);


	}


	/**
	 * Fetches through ContentDirectToStream, which writes uncompressed bytes to outStream.
	 * postProcess turns a receiver that was never called into ContentNotFound, which sends the
	 * read to the locator.
	 */
	private void doRetrieveContent(IContent content, OutputStream outStream,
	        IContentReadPermissionChecker contentReadPermissionChecker,
	        IRepositoryDataMediator txMediator) throws TeamRepositoryException
	{
        try {
            ContentDirectToStream callback = new ContentDirectToStream(content, outStream, txMediator);
            txMediator.fetchContent(content.getContentId(), callback, contentReadPermissionChecker);
            callback.postProcess();
        }
        catch (ContentNotFound notFound) {
            doRetrieveContentFromLocator(content, outStream, notFound);
        }
	}

    /**
     * Streams the content from the locator when it holds the id. Otherwise it rethrows the
     * original ContentNotFound, so callers see the same error a plain fetch would raise.
     */
    private void doRetrieveContentFromLocator(IContent content, OutputStream output, ContentNotFound notFound) throws TeamRepositoryException {
        if (contentLocator != null) {
            // The locator is keyed by the UUID's string value.
            String contentId = content.getContentId().getUuidValue();
            try {
                if (contentLocator.contentExists(contentId)) {
                    InputStream input = contentLocator.getInputStream(contentId);
                    try {
                        BytePump bytePump = new BytePump();
                        bytePump.pump(input, output, -1);
                    }
                    finally {
                        input.close();
                    }
                    return;
                }
            } catch (IOException exp) {
                // IOException from the locator becomes a TeamRepositoryException naming the
                // content id.
                throw new TeamRepositoryException(
                        NLS.bind(Messages.getServerString("ContentService.FailedToRetrieveContentFromLocator"), contentId), //$NON-NLS-1$
                        exp);
            }
        }
        // if it wasn't in temp and it wasn't in the locator, throw a not found exception
        throw notFound;
    }

	/**
	 * The check and the update of lastCleanupTime happen under a lock on transientStorageDir, so
	 * only one thread per period triggers a cleanup. The cleanup itself runs outside the lock.
	 * Example: a period of 30 means more than 30,000 ms must have passed.
	 */
	private void cleanupIfNecessary() {
		// Check if we have exceeded the allowed time between removal of unclaimed content
		boolean runCleanup = false;
		long interval = 0;
		synchronized (transientStorageDir) {
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastCleanupTime > CLEANUP_PERIOD * 1000) {
				runCleanup = true;
				interval = currentTime - lastCleanupTime;
				lastCleanupTime = System.currentTimeMillis();			
			}
		}
		if (runCleanup) {
			getLog().info(NLS.bind("###  Cleanup triggered after {0} ms", interval)); //$NON-NLS-1$
			periodicCleanup();
		}
	}

	/**
	 * Deletes files in both temp directories whose lastModified age exceeds the lifespan. Example:
	 * a lifespan of 3600 removes files untouched for more than 3,600,000 ms.
	 */
	private void periodicCleanup() {
		/*
		 * Clean up unclaimed content temp repo
		 */
		String[] unclaimedContentTempFiles = contentTempDir.list();
		// A directory that cannot be listed is logged, and the method returns without scanning the
		// compression directory either.
		if (unclaimedContentTempFiles == null) {
			String pattern = "Error retrieving the files present in the content temp directory \"{0}\""; //$NON-NLS-1$
			String message = NLS.bind(pattern, contentTempDir.getAbsolutePath());
			getLog().error(message);
			return;
		}
		for (int i = 0; i < unclaimedContentTempFiles.length; i++) {
			String tmpFileName = unclaimedContentTempFiles[i];
			File tmpFile = new File(contentTempDir, tmpFileName);
			long creationTime = tmpFile.lastModified();
			// Age is measured from lastModified; a spool file still being written keeps refreshing
			// it.
			if (System.currentTimeMillis() - creationTime > MAX_TMPFILE_LIFESPAN * 1000 ) {
				tmpFile.delete();
			}
		}
		
		/*
		 * Delete unexpectedly lingering temp files.
		 */
		
		String[] lingeringCompressionFiles = compressionTempDir.list();
		for (int i = 0; i < lingeringCompressionFiles.length; i++) {
			String tmpFileName = lingeringCompressionFiles[i];
			File tmpFile = new File(compressionTempDir, tmpFileName);
			long creationTime = tmpFile.lastModified();
			if (System.currentTimeMillis() - creationTime > MAX_TMPFILE_LIFESPAN * 1000 ) {
				tmpFile.delete();
			}
		}
	}

	
	/**
	 * Saves the content referenced by the specified item, compressing it if possible, and persisting it.
	 * Assumes the content has already been staged.
	 * @throws TeamRepositoryException 
	 */
	public void internalPersistAndMaybeCompressStoredContent(final IItem item, final Content content, final IRepositoryDataMediator txMediator) throws TeamRepositoryException  {
		// With temp-dir claiming on, the mediator claims the staged content (flag false), and no
		// locator access or cleanup happens.
		if (shouldClaimContentFromTempDir) {
		    txMediator.claimOrConfirmContent((Item) item, content, false);
		    return;
		}
	    cleanupIfNecessary();
		final UUID contentId = content.getContentId();
		try {
			// Content the mediator already holds is claimed with flag true instead of being read
			// again.
			if (txMediator.contentExists(contentId)) {
				txMediator.claimOrConfirmContent((Item) item, content, true);
				return;
			}
			try {
				// Content neither in the mediator nor in the locator cannot be persisted.
				if (!contentLocator.contentExists(contentId.getUuidValue())) {
					String error = String.format("Transient stored content not found: %s", contentId); //$NON-NLS-1$
					throw new TeamRepositoryException(error);
				}
				InputStream in = contentLocator.getInputStream(contentId.getUuidValue());
				try {
					// Re-runs the whole verify, hash and compress pipeline on the locator's data,
					// using the length, delimiter, predecessor, encoding and raw hash recorded on
					// the Content. A predecessor that cannot be found is tolerated here, because
					// temp-dir claiming is off.
					internalStoreContent(content.getContentLength(), content.getLineDelimiter(), content.getDeltaPredecessor(), in, content.getCharacterEncoding(), content.getRawHashCode(), txMediator, new StreamPersister() {
						@Override
						public void persist(InputStream in, long compressedSize, UUID deltaParent, LineDelimiter actualLineDelimiter,
								HashCode contentHashCode, CompressionMethod method) throws IOException, TeamRepositoryException {
							// Saved as claimed, owned by the item, with the type id from
							// ItemTypesToDBIDs and no last-modified value.
							StoredContent storedContent = new StoredContent(contentId, true, item.getItemId(), ItemTypesToDBIDs.INSTANCE.getDBID(item.getItemType()), in, content.getContentLength(),
									compressedSize, content.getContentType(), actualLineDelimiter, null, deltaParent, method, contentHashCode, content.getCharacterEncoding());
							txMediator.saveContent(storedContent);
						}
					});
					
				}
				finally {
					in.close();
				}
			}
			catch (IOException e) {
				throw new TeamRepositoryException(
						Messages.getServerString("ContentService.IOExceptionPersistingContent"), e); //$NON-NLS-1$
			}
		}
		finally {
			// Runs on every exit from this branch, including when the mediator already held the
			// content.
			contentLocator.cleanup();
		}
	}

    @Override
	public TeamContent get(String uri) throws IOException, TeamRepositoryException {
        cleanupIfNecessary();
        // The uri must be a UUID string; UUID.valueOf parses it.
        final UUID uuid = UUID.valueOf(uri);

        IRepositoryRunnable<StoredContent> block = new IRepositoryRunnable() {

            @Override
            public Object run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {

                return internalDoGetContent(uuid, txMediator);
            }
        };

        try {
            StoredContent content = getInternalTransactionService().runReadUncommittedTransaction(block);
            TeamContent result = new TeamContent().setContentId(uuid).setInputStream(content.contentStream()).setSize((int) content.size())
                    .setMediaType(content.mimeType()).setCharacterEncoding(content.characterEncoding()).setLineDelimiter(content.lineDelimiter()).setPredecessorContentId(content.deltaParent()).setLastModified(content.lastModified()).setContentHashCode(content.contentHashCode());
            return result;

        } catch (InternalRepositoryException e) {
            IOException ex = new IOException(Messages.getServerString("ContentService.IOExceptionReadingContent")); //$NON-NLS-1$
            ex.initCause(e);
            throw ex;
        } catch (TeamRepositoryException e) {
            IOException ex = new IOException(Messages.getServerString("ContentService.RepositoryExceptionReadingContent")); //$NON-NLS-1$
            ex.initCause(e);
            throw ex;
        }

    }

    @Override
	public void getWithReceiver(String uri, final IDirectWritingContentService.ITeamContentReceiver receiver) throws IOException, TeamRepositoryException {
        doGetWithReceiver(uri, receiver, false);
    }

    @Override
	public void getWithReceiverApplicationManaged(String uri, final IDirectWritingContentService.ITeamContentReceiver receiver) throws IOException, TeamRepositoryException  {
        doGetWithReceiver(uri, receiver, true);
    }

    /**
     * Streams content to the receiver inside a read-uncommitted transaction. The flag picks the
     * app-managed or the repository read checker. Delta content is rebuilt through
     * UndeltaStreamReceiver; any other form is passed as stored.
     */
    public void doGetWithReceiver(String uri, final IDirectWritingContentService.ITeamContentReceiver receiver, final boolean isApplicationManaged) throws IOException, TeamRepositoryException {
        cleanupIfNecessary();
        final UUID uuid = UUID.valueOf(uri);

        IRepositoryRunnable<Object> block = new IRepositoryRunnable<Object>() {
            @Override
            public Object run(final IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                // Forwards the fetched content to the receiver
                AbstractContentReceiver callback = new AbstractContentReceiver(uuid, txMediator) {
                    @Override
                    public void dispose() {
                        // direct reception disposes of nothing
                    }

                    @Override
                    public void receiveContent(final StoredContent content) throws InternalRepositoryException {
                        setMetadata(content);
                        try {

                            // The metadata is recorded before the branch, so postProcess succeeds
                            // even when the delta path fails later.
                            if (content.compressionMethod() == CompressionMethod.DELTA) {

                                uncompressToCallback(receiver, contentMediator, content);
                            } else {
                                InputStream in = content.contentStream();
                                // A null stream is replaced by an empty one, so the receiver
                                // always gets a readable stream.
                                if (in == null) {
                                    in = new ByteArrayInputStream(new byte[0]);
                                }

                                TeamContent result = new TeamContent().setContentId(content.uuid()).setSize((int) content.size())
                                        .setContentType(content.mimeType()).setLineDelimiter(content.lineDelimiter()).setPredecessorContentId(content.deltaParent()).setLastModified(
                                        		content.lastModified()).setContentHashCode(content.contentHashCode()).setInputStream(in);

                                receiver.receiveContent(result);

                            }

                        } catch (IOException e) {
                            // IOException from the receiver surfaces as
                            // InternalRepositoryException, which becomes an IOException at the end
                            // of the method.
                            throw new InternalRepositoryException(NLS.bind(Messages.getServerString("ContentService.FailedToMoveOutputStream"), content.toString()), e); //$NON-NLS-1$

                        }

                    }
                };
                IContentReadPermissionChecker checker = null;
                if (isApplicationManaged) {
                    checker = createAppManagedContentReadAccessChecker();
                }
                else {
                    checker = createRepoContentReadAccessChecker();
                }                
                txMediator.fetchContent(uuid, callback, checker);
                // Throws ContentNotFound when the mediator never called receiveContent.
                callback.postProcess();
                return null;
            }
        };

        try {
            getInternalTransactionService().runReadUncommittedTransaction(block);

        } catch (InternalRepositoryException e) {
            IOException ex = new IOException(Messages.getServerString("ContentService.IOExceptionReadingContent")); //$NON-NLS-1$
            ex.initCause(e);
            throw ex;
        } catch (TeamRepositoryException e) {
            IOException ex = new IOException(Messages.getServerString("ContentService.RepositoryExceptionReadingContent")); //$NON-NLS-1$
            ex.initCause(e);
            throw ex;
        }

    }
    
    private IContentReadPermissionChecker createRepoContentReadAccessChecker() {
        return new RepoContentReadAccessChecker(getContextManagerService());
    }
    
    private IContentReadPermissionChecker createAppManagedContentReadAccessChecker() {
        return new AppManagedContentReadAccessChecker(getContextManagerService());
    }

    /**
     * Stores a TeamContent under its own content id rather than a generated one, and requires a
     * hash. The stream is always drained and closed, even when a check fails, because the checks
     * run inside the try.
     */
    @Override
	public void put(TeamContent teamContent) throws IOException, TeamRepositoryException {
        if (teamContent == null)
            throw new IllegalArgumentException();
        InputStream inputStream = teamContent.getInputStream();
        if (inputStream == null)
            throw new IllegalArgumentException(INPUT_STREAM_IS_NULL_ERROR);

    	// Remains true unless doPut returns normally, so errors while draining never hide the
    	// original failure.
    	boolean fault = true;
    	try{
			String mediaType = teamContent.getMediaType();
			String encoding = teamContent.getCharacterEncoding();
			UUID contentId = teamContent.getContentId();
			UUID parentId = teamContent.getPredecessorContentId();
			LineDelimiter lineDelimiter = teamContent.getLineDelimiter();
			HashCode contentHashCode = teamContent.getContentHashCode();
			long length = teamContent.getSize();
	
			if (mediaType == null) {
				throw new IllegalArgumentException(MEDIA_TYPE_IS_NULL_ERROR);
			}

			if (lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE && lineDelimiter != LineDelimiter.LINE_DELIMITER_PLATFORM && lineDelimiter != LineDelimiter.LINE_DELIMITER_LF && lineDelimiter != LineDelimiter.LINE_DELIMITER_CRLF && lineDelimiter != LineDelimiter.LINE_DELIMITER_CR) {
				throw new IllegalArgumentException();
			}
		
			// Unlike storeContent3, only null is rejected here; a blank encoding passes.
			if ((lineDelimiter != LineDelimiter.LINE_DELIMITER_NONE) && encoding == null) {
				throw new IllegalArgumentException("Character encoding is required when line delimiter management is requested"); //$NON-NLS-1$
			}
	
			if (length < 0) {
				throw new IllegalArgumentException(LENGTH_IS_NEGATIVE_ERROR);
			}
	
			if(contentHashCode == null){
				throw new IllegalArgumentException();
			}
	
			// The returned Content is discarded; the data is staged under the given contentId.
			doPut(mediaType, encoding, lineDelimiter, contentId, parentId, inputStream, length, contentHashCode);
        	fault = false;
    	}finally{
    		// Drain and close the input stream
			byte[] bytes = new byte[4096];
			try{
				try{
					// read all data from stream
					while(inputStream.read(bytes) > -1){
						// the idea is to flush to nowhere
					}
				}finally{
					// close the stream
					inputStream.close();
				}
			}catch(IOException e){
				// only throw exception if not in fault
				if(!fault) throw e;
			}catch(RuntimeException e){
				// only throw exception if not in fault
				if(!fault) throw e;
			}
    	}
    }
	

	private void uncompressToChannel(FileChannel channel, IRepositoryDataMediator contentMediator, final StoredContent content) throws IOException,
    		InternalRepositoryException, FileNotFoundException {
	    // Writes begin at the channel's current position, which is 0 for the freshly opened file
	    // in ContentToTemp.
	    OutputStream out = Channels.newOutputStream(channel);

	    uncompressToStream(out, contentMediator, content);
    }

	/**
	 * Fetches the delta parent with a DeltaUncompressContent receiver, which applies this
	 * content's delta stream to the parent and writes the result to out. TeamRepositoryException
	 * is wrapped because the receiver callbacks declare only InternalRepositoryException.
	 */
	private void uncompressToStream(OutputStream out, IRepositoryDataMediator contentMediator, final StoredContent content)
            throws IOException, InternalRepositoryException, FileNotFoundException {
        if (out == null)
            throw new IllegalArgumentException(OUTPUT_STREAM_IS_NULL_ERROR);
        if (content.compressionMethod() != CompressionMethod.DELTA)
            throw new IllegalArgumentException("Content was not stored delta compressed"); //$NON-NLS-1$
        if (content.deltaParent() == null)
            throw new IllegalArgumentException("Delta parent of content is null");   //$NON-NLS-1$

        try {

            DeltaUncompressContent undeltaCallback = new DeltaUncompressContent(content.deltaParent(), content.contentStream(), out);
            IContentReadPermissionChecker checker = createRepoContentReadAccessChecker();
            // The parent is always read with the repository checker, whatever checker the outer
            // read used.
            contentMediator.fetchContent(content.deltaParent(), undeltaCallback, checker);
            undeltaCallback.postProcess();

        } catch (TeamRepositoryException tre) {
            throw new InternalRepositoryException(tre);
        }

    }

	/**
	 * Like uncompressToStream, but the rebuilt stream goes to an ITeamContentReceiver together
	 * with this content's metadata.
	 */
	private void uncompressToCallback(IDirectWritingContentService.ITeamContentReceiver receiver, IRepositoryDataMediator contentMediator, StoredContent content) throws InternalRepositoryException {

        if (content.compressionMethod() != CompressionMethod.DELTA) {
            throw new IllegalArgumentException("Content was not stored delta compressed"); //$NON-NLS-1$
        }
        if (content.deltaParent() == null) {
            throw new IllegalArgumentException("Delta parent of content is null");   //$NON-NLS-1$
        }
	    try {
	       
	        UndeltaStreamReceiver undeltaCallback = new UndeltaStreamReceiver(content, receiver);
            IContentReadPermissionChecker checker = createRepoContentReadAccessChecker();
            contentMediator.fetchContent(content.deltaParent(), undeltaCallback, checker);
	        undeltaCallback.postProcess();

	    } catch (TeamRepositoryException tre) {
	        throw new InternalRepositoryException(tre);
	    }
	}
	
    
	/**
	 * Copies the content stream of <i>content</i> into the specified <i>channel</i>.
	 * 
	 * @exception IOException if the copy fails or copies a different number of bytes than the content size
	 */
	private void saveContentToChannel(StoredContent content, FileChannel channel) throws IOException {

		// Copies at most size bytes to the start of the channel, and any difference between size
		// and the count copied is reported. Example: a size of 1000 with a 900-byte stream yields
		// the message for incomplete copies, listing expected 1000 and actual 900.
		long size = content.size();
		ReadableByteChannel inputChannel = Channels.newChannel(content.contentStream());
		try {
			long copied = channel.transferFrom(inputChannel, 0, size);
			if (copied != size) {
				String message;
				if (copied < size) {
					message = Messages.getServerString("ContentService.FullContentFailedToBeCopied"); //$NON-NLS-1$
				}else {
					message = Messages.getServerString("ContentService.ContentWasLargerThanExpected"); //$NON-NLS-1$
				}
				StringBuilder builder = new StringBuilder();
				builder.append(message);
				builder.append("\n\t"); //$NON-NLS-1$
				builder.append(NLS.bind(Messages.getServerString("_NoId.ContentService.Expected"), Long.valueOf(size))); //$NON-NLS-1$

				builder.append("\n\t"); //$NON-NLS-1$
				builder.append(NLS.bind(Messages.getServerString("_NoId.ContentService.Actual"), Long.valueOf(copied))); //$NON-NLS-1$

				builder.append("\n\t"); //$NON-NLS-1$
				builder.append(NLS.bind(Messages.getServerString("_NoId.ContentService.ContentInfo"), content.toString())); //$NON-NLS-1$

				throw new IOException(builder.toString());
			}
		} finally {
			// The source channel is closed whether or not the copy succeeded.
			inputChannel.close();
		}
	}
	
	@Override
	public void saveAllContent(Item item, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
        EObject eitem = (EObject)item;
        saveAllContent(item, eitem, txMediator);
    }
	
    /**
     * Walks every set containment reference depth-first. Content children are saved, and any other
     * contained object is searched the same way, so nested Content at any depth is found.
     */
    private void saveAllContent(Item item, EObject currentChild, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
	    /*
	     * run through all the contained features and store all the contained content
	     */
	    List<EReference> features = currentChild.eClass().getEAllReferences();
	    List<?> values = null;
	    EReference reference;
	    boolean isContent = false;
	    for (int i = 0; i < features.size(); i++) {
	        reference = features.get(i);
			if (reference.isContainment() && currentChild.eIsSet(reference)) {
	            Object value = currentChild.eGet(reference);		    	
	            // Compares against the Content EClass by identity, after ItemUtil resolves the
	            // reference's target class.
	            isContent = ItemUtil.getTargetClassIfFacade(reference) == CONTENT;
		    	if (reference.isMany()) {
	                values = (List<?>) value;
	        		for (int j = 0; j < values.size(); j++) {
                        if (isContent) {
                            saveContent(item, (Content) values.get(j), txMediator);
                        } else {
                            saveAllContent(item, (EObject) values.get(j), txMediator);
                        }
                    }
				} else {
	                // Null entries of a single-valued reference are skipped; entries of
	                // many-valued lists are not checked for null.
	                if (value == null)
	                	continue;
					if (isContent) {
                        saveContent(item, (Content) value, txMediator);
                    } else {
                        saveAllContent(item, (EObject) value, txMediator);
                    }
				}
	        }
		}
	}
    
	/**
	 * Claims the data associated with this content object and tries to compress it if possible.
	 * 
	 * @throws TeamRepositoryException 
	 */
	private void saveContent(IItem item, final Content content, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		// Simple items may not carry delta predecessors; this is checked before anything is
		// claimed.
		if (item.isSimple() && content.getDeltaPredecessor() != null) {
			throw new IllegalArgumentException("Predecessor must be null for SimpleItems"); //$NON-NLS-1$
		}
		
		internalPersistAndMaybeCompressStoredContent(item, content, txMediator);
	}


    /**
     * Fetches content through ContentToTemp, takes ownership of its uncompressed stream, and
     * returns a new StoredContent carrying that stream. GZIP is reported as RAW; every other
     * compression method is kept.
     */
    private StoredContent internalDoGetContent(final UUID contentID, IRepositoryDataMediator txMediator) throws TeamRepositoryException {

        ContentToTemp callback = new ContentToTemp(contentID, null, txMediator);
		InputStream in = null;
        try {
            IContentReadPermissionChecker checker = createRepoContentReadAccessChecker();
            txMediator.fetchContent(contentID, callback, checker);
            // Throws ContentNotFound when the fetch never delivered content.
            callback.postProcess();            
            StoredContent content = callback.getMetadata();
            in = callback.releaseInputStream();

            // Build a new metadata object to return, since the original metadata object was built by the data access
            // service and does not contain the result InputStream.
            content = new StoredContent(content.uuid(), content.isClaimed(), content.ownerItemId(),
                                        content.ownerItemTypeDBId(), in,
                                        content.size(), content.storedSize(),
                                        content.mimeType(), content.lineDelimiter(),
                                        content.lastModified(), content.deltaParent(),
                                        (content.compressionMethod() == CompressionMethod.GZIP) ? CompressionMethod.RAW : content.compressionMethod(),
                                        content.contentHashCode(),
                                        content.characterEncoding());
            in = null;
            // in was cleared just above, so the finally block closes nothing handed to the caller;
            // dispose only closes a stream that was never released.
            return content;

        } finally {
            try {
				if(in != null) in.close();
            } catch (IOException e) {
                // ignore any exceptions due to closing the streams
            } finally {
				callback.dispose();
            }
        }
    }
    
    /**
	 * @throws TeamRepositoryException 
     * @see IContentComparisonService#areContentBytesIdentical(UUID, UUID)
     */ 
	@Override
	public boolean areContentBytesIdentical(final UUID content1, final UUID content2) throws TeamRepositoryException {
        // Equal ids return true without reading. Otherwise both contents are read and compared
        // first by size, then byte by byte.
        if (content1 == null || content2 == null)
            throw new IllegalArgumentException("Content id arguments must not be null"); //$NON-NLS-1$
        
        if (content1.equals(content2))
            return true;

        IRepositoryRunnable<Boolean> block = new IRepositoryRunnable<Boolean>() {
            @Override
            public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                StoredContent sc1 = null;
                StoredContent sc2 = null;
                InputStream in1 = null;
                InputStream in2 = null;
                try {
                    try {
                        sc1 = internalDoGetContent(content1, txMediator);
                        in1 = sc1.contentStream();
                        sc2 = internalDoGetContent(content2, txMediator);
                        in2 = sc2.contentStream();
                        
                        // Different sizes return false before any byte is compared.
                        if (sc1.size() != sc2.size())
                            return false;
            
                        byte[] buffer1 = new byte[4096];
                        byte[] buffer2 = new byte[buffer1.length];
                        while(true) {
                            int size1 = in1.read(buffer1);
                            // The second stream is asked for as many bytes as the first returned,
                            // or one byte at end of stream, so both reach -1 together when they
                            // are equal. Example: the first read returns 4096 bytes, so up to 4096
                            // are requested from the second.
                            int size2 = in2.read(buffer2, 0, size1 > 0 ? size1 : 1);
                            
                            if (size1 == -1 && size2 == -1)
                                return true;
                            
                            if (size2 != size1)
                                return false;
                            
                            for (int ndx = 0; ndx < size1; ndx++) {
                                if (buffer1[ndx] != buffer2[ndx]) {
                                    return false;
                                }
                            }
                        }
                    } finally {
                        // Both streams are closed on every exit, and in2 is closed even when
                        // closing in1 fails.
                        try {
                            if (in1 != null)
                                in1.close();
                        } finally {
                            if (in2 != null)
                                in2.close();
                        }
                    }
                } catch (IOException ex) {
                    throw new InternalRepositoryException(ex);
                }
            }
        };

		IInternalTransactionService svc = getInternalTransactionService();
		boolean result = svc.runReadUncommittedTransaction(block).booleanValue();
		return result;
    }
    
    /**
     * Callback that receives the final stream. compressedSize is the stored byte count;
     * deltaParent is non-null only for DELTA.
     */
    static abstract class StreamPersister {
        public abstract void persist(InputStream in, long compressedSize, UUID deltaParent, LineDelimiter actualLineDelimiter,
        		HashCode contentHashCode, CompressionMethod method) throws IOException, TeamRepositoryException;
    }

    /**
     * Shared base for fetch callbacks. It records the fetched metadata once, and postProcess turns
     * a callback that never ran into ContentNotFound for contentId.
     */
    abstract private class AbstractContentReceiver implements IRepositoryDataMediator.IContentReceiver {

        protected final UUID contentId;
        
        protected StoredContent fetchedContent = null;

        protected final IRepositoryDataMediator contentMediator;

        public AbstractContentReceiver(final UUID contentId, final IRepositoryDataMediator contentMediator) {
            this.contentId = contentId;
            this.contentMediator = contentMediator;
        }

        public AbstractContentReceiver(final IContent content, final IRepositoryDataMediator contentMediator) {
            this.contentId = content.getContentId();
            this.contentMediator = contentMediator;
        }

        /**
         * Call this method immediately after fetching the content to make sure
         * that content was actually received.
         * 
         * @throws ContentNotFound Content does not exist or is in the state of being deleted.
         * @throws InternalRepositoryException
         */
        public void postProcess() throws ContentNotFound, InternalRepositoryException {
            if (fetchedContent == null) {
                throw new ContentNotFound(contentId);
            }

        }

        protected void setMetadata(StoredContent original) throws InternalRepositoryException {
            // A second delivery to the same receiver is refused.
            if (fetchedContent != null)
                throw new InternalRepositoryException("Already fetched content");   //$NON-NLS-1$
            // A clone is kept, so later changes to the mediator's object do not affect
            // getMetadata.
            fetchedContent = original.clone();
        }

        public StoredContent getMetadata() {
            return fetchedContent;
        }

        public abstract void dispose();

    }

    /**
     * Materializes content uncompressed, in a byte array when okToBufferInMemory allows and
     * otherwise in a temp file. The resulting stream stays in resultStream until released or
     * disposed.
     */
    private class ContentToTemp extends AbstractContentReceiver implements IRepositoryDataMediator.IContentReceiver {

        private File tmpFile = null;
        
        private InputStream resultStream;

        public ContentToTemp(final UUID contentId, final File tmpFile, final IRepositoryDataMediator contentMediator) {
            super(contentId, contentMediator);            
            this.tmpFile = tmpFile;            
        }

        public ContentToTemp(final IContent content, final File tmpFile, final IRepositoryDataMediator contentMediator) {
            super(content, contentMediator);
            this.tmpFile = tmpFile;
        }

        @Override
        public void receiveContent(final StoredContent content) throws InternalRepositoryException {

            setMetadata(content);
			long origSize = content.size();

			/**
			 * Under some conditions, when the stream has to be stored in memory,
			 * we return an efficient bytearrayinputstream over a buffer of the original size
			 * of the content.
			 */
			if(okToBufferInMemory(origSize)){
				// Memory path: delta content is rebuilt into n through the parent; any other form
				// is copied as stored, up to origSize bytes.
				InputStream s = content.contentStream();
				ByteArrayOutputStream n = new ByteArrayOutputStream();
				try{
					if (content.compressionMethod() == CompressionMethod.DELTA) {
						uncompressToStream(n, contentMediator, content);
					} else {
						BytePump bytePump = new BytePump();
						bytePump.pump(s, n, origSize);	
					}
					n.close();					
				}catch(IOException e){				
				  throw new InternalRepositoryException(Messages.getServerString("ContentService.FailedToMoveByteArray")+content.toString(), e); //$NON-NLS-1$
				}
				byte[] bytes = n.toByteArray();
				resultStream = new ByteArrayInputStream(bytes);
				return;
			}
			
			// If getting here we don't buffer in memory but rather create a temp file
			// to return to the client
			RandomAccessFile raFile = null;
			FileChannel channel = null;

			try {

				// Without a preset file, one is created in compressionTempDir, where
				// periodicCleanup removes it if it is left behind.
				if (tmpFile == null) {
					try{
						tmpFile = File.createTempFile(TEMP_CONTENT_FILE_PREFIX, null, compressionTempDir);
					}catch(IOException e){
					    String message = NLS.bind(Messages.getServerString("ContentService.FailedToCreateTemporaryFile"), compressionTempDir.getAbsolutePath()); //$NON-NLS-1$
						throw new InternalRepositoryException(message, e); 
					}
				}

				try {

					raFile = new RandomAccessFile(tmpFile, "rw"); //$NON-NLS-1$
				}catch (FileNotFoundException e) {
					String message = NLS.bind(Messages.getServerString("ContentService.FailedToOpenTemporaryFile"), tmpFile.toString()); //$NON-NLS-1$
					throw new InternalRepositoryException(message, e); 
				}
				try{
					// Presizes the file to the uncompressed length before writing.
					raFile.setLength(origSize);
				}catch (IOException e) {
					String message = NLS.bind(Messages.getServerString("ContentService.FailedToGrowTemporaryFile"), tmpFile.toString(), new Object[] {content.toString()}); //$NON-NLS-1$
					throw new InternalRepositoryException(message, e);
				}
				channel = raFile.getChannel();
				try {

					if (content.compressionMethod() == CompressionMethod.DELTA) {
						uncompressToChannel(channel, contentMediator, content);

					} else {
						saveContentToChannel(content, channel);

					}

				} catch (IOException e) {
					String message = NLS.bind(Messages.getServerString("ContentService.FailedToMoveTemporaryFile"), tmpFile.toString(), new Object[] {content.toString()}); //$NON-NLS-1$
					throw new InternalRepositoryException(
							message, 
							e); 
				}
				try {

					// Rewinds so the returned stream reads from the first byte.
					channel.position(0);
					resultStream = new DeleteOnCloseFileInputStream(tmpFile, channel);
				} catch (IOException e) {
					String message = NLS.bind(Messages.getServerString("ContentService.FailedToPrepareInputStream"), tmpFile.toString(), new Object[] {content.toString()}); //$NON-NLS-1$
					throw new InternalRepositoryException(
							message, 
							e); 
				}

				// Success - dis-associate the variable with
				//  the objects so they won't be closed
				channel = null;
				raFile = null;
				tmpFile = null;

			} finally {
				// Cleanup runs only after a failure: it truncates, closes and deletes the
				// half-written file, ignoring errors in truncate and close.
				try {
					try {
						if (channel != null) {
							channel.truncate(0);
						}
					} finally {
						if (raFile != null) {
							raFile.close();
						}
					}
				} catch (IOException e) {
					// ignore failures while releasing the temporary file
				} finally {
					if (tmpFile != null) {
						tmpFile.delete();
					}
				}
            }
        }
        
        /**
         * This method transfers ownership of the input stream from this object to its caller.
         * Failing to close it may result in a file leak on the server and a gradually deteriorating state.
         * The neighboring {@link ContentService#cleanupIfNecessary()} should clean up everything as
         * a last-ditch effort at avoiding disk overloading.
		 * 
         * @return An input stream.
         * @throws InternalRepositoryException 
         */
        public InputStream releaseInputStream() throws InternalRepositoryException {
            // Hands over the stream and clears the field, so dispose no longer closes it.
            InputStream tmp = resultStream;
            resultStream = null;
            return tmp;
        }

        @Override
        public void dispose() {
			// Closes an unreleased stream, which for a temp file also deletes the file.
			if(resultStream != null){
				try {
					resultStream.close();
				} catch (IOException e) {
					// leftover temporary files are removed by the periodic cleanup
				}
			}
        }
    }

    /**
     * Writes fetched content straight to output, rebuilding delta content through its parent. It
     * never closes output; doRetrieveContent does that.
     */
    private class ContentDirectToStream extends AbstractContentReceiver implements IRepositoryDataMediator.IContentReceiver {

        private final OutputStream output;

        public ContentDirectToStream(final UUID contentId, final OutputStream output, final IRepositoryDataMediator contentMediator) {
            super(contentId, contentMediator);
            this.output = output;
        }

        public ContentDirectToStream(final IContent content, final OutputStream output, final IRepositoryDataMediator contentMediator) {
            super(content, contentMediator);
            this.output = output;
        }

        @Override
        public void receiveContent(final StoredContent content) throws InternalRepositoryException {

            setMetadata(content);
            try {
	            if (content.compressionMethod() == CompressionMethod.DELTA) {
	                uncompressToStream(output, contentMediator, content);
	            } else {
	            	BytePump pump = new BytePump();
	            	pump.pumpFromContent(content, output);
	            }
            } catch (IOException e) {
                throw new InternalRepositoryException(NLS.bind(Messages.getServerString("ContentService.FailedToMoveOutputStream"), content.toString()), e); //$NON-NLS-1$
            }

        }

        @Override
        public void dispose() {
            // direct reception disposes of nothing
        }
    }

    /**
     * Receives the delta parent and applies the delta stream to it, writing the full content to
     * out. It is created with no mediator.
     */
    private class DeltaUncompressContent extends AbstractContentReceiver {

        private InputStream deltaStream;
        
        private OutputStream out;
        
        public DeltaUncompressContent(final UUID parentId, final InputStream deltaStream, final OutputStream out) {
            super(parentId, null);
            this.deltaStream = deltaStream;
            this.out = out;
        }
        
        @Override
        public void dispose() {
            // direct reception disposes of nothing
        }
        
        @Override
        public void receiveContent(final StoredContent parentContent) throws InternalRepositoryException {

            setMetadata(parentContent);
            if (deltaStream == null)
                throw new InternalRepositoryException("Delta cannot be null");     //$NON-NLS-1$
            if (out == null)
                throw new InternalRepositoryException("Output stream cannot be null for uncompressing delta"); //$NON-NLS-1$
            if (parentContent == null)
                throw new InternalRepositoryException("Delta parent cannot be null");   //$NON-NLS-1$

            try {
				
                RandomAccessContentExtractor extractor = newRandomAccessContentExtractor();
				// The parent is turned into a random-access source that the delta patch can read
				// from any offset.
				extractor.extract(parentContent);
                RandomAccessContentSource parentSource = extractor.contentSource();
                try {
                    ContentStorageDelta.apply(parentSource, deltaStream, out);
                } finally {
					// The parent source is closed whether or not applying the delta succeeds.
					parentSource.close();
    			}
				
	        } catch (IOException ioexc) {
				throw new InternalRepositoryException(Messages.getServerString("ContentService.FailedToInflateCompressedContent"), ioexc); //$NON-NLS-1$
            }
		}
    }

    /**
     * Receives the delta parent and passes the receiver a TeamContent whose stream rebuilds the
     * child from the parent and the stored delta.
     */
    private class UndeltaStreamReceiver extends AbstractContentReceiver {

        private StoredContent content;
        
        private IDirectWritingContentService.ITeamContentReceiver receiver;


        public UndeltaStreamReceiver(StoredContent content, final IDirectWritingContentService.ITeamContentReceiver receiver)
                throws InternalRepositoryException {
            // The fetch is keyed by the child's delta parent id, so postProcess reports that
            // parent as not found when it is missing.
            super(content.deltaParent(), null);
            if (receiver == null)
                throw new InternalRepositoryException("Receiver cannot be null"); //$NON-NLS-1$
            
            this.receiver = receiver;
            this.content = content;

        }
        
        @Override
        public void dispose() {
            // direct reception disposes of nothing
        }
        
        @Override
        public void receiveContent(final StoredContent parentContent) throws InternalRepositoryException {

            setMetadata(parentContent);
            if (parentContent == null)
                throw new InternalRepositoryException("Delta parent cannot be null");   //$NON-NLS-1$

            try {

                
                RandomAccessContentExtractor extractor = newRandomAccessContentExtractor();
                extractor.extract(parentContent);
		        RandomAccessContentSource parentSource = extractor.contentSource();
		        try {
		            // The stream is built from the parent source, and parentSource is closed as
		            // soon as receiveContent returns.
		            InputStream in = ContentStorageDelta.getUncompressedStream(parentSource, content.contentStream());
		            TeamContent result = new TeamContent().setContentId(content.uuid()).setSize((int) content.size())
		                    .setContentType(content.mimeType()).setLineDelimiter(content.lineDelimiter()).setPredecessorContentId(content.deltaParent()).setLastModified(
		                    		content.lastModified()).setContentHashCode(content.contentHashCode()).setInputStream(in);

		            receiver.receiveContent(result);		            

		        } finally {
		            parentSource.close();
		        }
		
		    } catch (IOException ioexc) {
		        throw new InternalRepositoryException(Messages.getServerString("ContentService.FailedToInflateCompressedContent"), ioexc); //$NON-NLS-1$
		    }
		}
    }

}

/*
 * Moves an item's content blobs into and out of the blackboard deferred-items content table.
 * saveAllContents gathers the item's Content objects and skips any id that already has a row. It
 * reads the rest from the content locator, checks line delimiters on text content, and inserts
 * each one uncompressed on the mediator's transaction connection. readAllContents works the other
 * way: it selects each content row by id and copies its bytes to a file named after the id in an
 * "unclaimed" folder under the configured tmpdir, unless that file already exists. Every query
 * passes through the rewriter built from the schema given to the constructor. setContentLocator
 * must be called before any save.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.ReaderToInputStream;
import com.ibm.team.repository.common.utils.VerifyLineDelimiterInputStream;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IContentLocator;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.ServerConfiguration;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.db.filestorage.CompressionMethod;
import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;
import com.ibm.team.repository.service.internal.db.util.DBUUID;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.replication.util.ReplicationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

public class BlackboardContentManager {
	/**
	 * These are message keys, resolved through Messages.getServerString when an exception is
	 * built.
	 */
	private final static String NLS_UNABLE_TO_READ_CONTENT_FILE = "BlackboardContentManager.UnableToReadContentFile"; //$NON-NLS-1$
	private final static String NLS_CANNOT_RETRIEVE_CONTENT = "BlackboardContentManager.CannotRetrieveContent";  //$NON-NLS-1$
	private final static String NLS_MORE_THAN_ONE_CONTENT_WITH_SAME_IDENTIFIER = "BlackboardContentManager.MoreThanOneContentWithSameIdentifier"; //$NON-NLS-1$

	/**
	 * Selects a constant only to test whether a row exists for the content id.
	 */
	private static final String EXISTS_QUERY = "select 1 from {" //$NON-NLS-1$
			+ "BLACKBOARD.DEFERRED_ITEMS_CONTENT_STORAGE" + "} where {" //$NON-NLS-1$
			+ "uuid" + "} = ?"; //$NON-NLS-1$

	/**
	 * The ten columns are listed in the order in which prepareInsertContentStatement binds
	 * parameters 1 to 10.
	 */
	public static final String INSERT_QUERY = "Insert into {" //$NON-NLS-1$
			+ "BLACKBOARD.DEFERRED_ITEMS_CONTENT_STORAGE"
			+ "} ({"
			+ "uuid"
			+ "}, {"
			+ "owner_item_uuid"
			+ "}, {"
			+ "file_size"
			+ "}, {"
			+ "mime_type"
			+ "}, {"
			+ "modified"
			+ "}, {"
			+ "delta_parent"
			+ "}, {"
			+ "compression_method"
			+ "}, {"
			+ "content_bytes"
			+ "}, {"
			+ "line_delimiter"
			+ "}, {"
			+ "content_hash_code"
			+ "}) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$

	/**
	 * createNewStoredContent reads the result by position, so these eight columns must stay in
	 * this order, with content_bytes at 8.
	 */
	private static final String READ_CONTENT_QUERY = "Select {" //$NON-NLS-1$
			+ "mime_type" + "}, {" //$NON-NLS-1$
			+ "file_size" + "}, {" //$NON-NLS-1$
			+ "delta_parent" + "}, {" //$NON-NLS-1$
			+ "owner_item_uuid" + "}, {" //$NON-NLS-1$
			+ "line_delimiter" + "}, {" //$NON-NLS-1$
			+ "content_hash_code" + "}, {" //$NON-NLS-1$
			+ "character_encoding" + "}, {" //$NON-NLS-1$
			+ "content_bytes" + "} from {" //$NON-NLS-1$
			+ "BLACKBOARD.DEFERRED_ITEMS_CONTENT_STORAGE" + "} where {" //$NON-NLS-1$
			+ "uuid" + "} = ?"; //$NON-NLS-1$

	/**
	 * Nothing here creates this directory. If it is missing, opening a file in it throws an
	 * IOException during readAllContents.
	 */
	private File contentTempDir;

	/**
	 * Null until setContentLocator is called. saveContent dereferences it with no check.
	 */
	private IContentLocator contentLocator;

	private RepositoryQueryRewriter blackboardQueryRewriter;

	public BlackboardContentManager(Schema blackboardSchema) {
		initialize(blackboardSchema);
	}

	private void initialize(Schema blackboardSchema) {
		// The tmpdir property read under the "com.ibm.team.repository" namespace is the parent of
		// the unclaimed folder.
		String transientStorageDirName = ServerConfiguration.INSTANCE.getStringConfigProperty("com.ibm.team.repository", "tmpdir"); //$NON-NLS-1$ //$NON-NLS-2$
		File transientStorageDir = new File(transientStorageDirName);
		contentTempDir = new File(transientStorageDir, "unclaimed"); //$NON-NLS-1$
		blackboardQueryRewriter = new RepositoryQueryRewriter(blackboardSchema);
	}
	
	public void setContentLocator(IContentLocator contentLocator) {
		this.contentLocator = contentLocator;
	}
	
	/**
	 * Saves the item's contents in list order and stops at the first exception. Rows inserted
	 * before the failure remain on the transaction connection.
	 */
	public void saveAllContents(Item item, IRdbRepositoryDataMediator txMediator, IInternalContentService intContentSvc)
	throws TeamRepositoryException {
		List<Content> contents = new ArrayList<Content>();
		ReplicationUtil.INSTANCE.getContents((EObject) item, contents);
		for (Content c : contents) {
			saveContent(item, c, txMediator, intContentSvc);
		}
	}

	/**
	 * The existence check makes repeat calls for the same content id insert at most once. An id
	 * with no stream from the locator is skipped without error.
	 */
	private void saveContent(IItem item, Content content, IRdbRepositoryDataMediator txMediator, IInternalContentService intContentSvc)
	throws TeamRepositoryException {
		UUID contentId = content.getContentId();
		Connection conn = txMediator.getTxConnection();
		// This return comes before the try, so contentLocator.cleanup is not called on this path.
		if(contentExists(contentId, conn)) {
			return;
		}
		try {
			InputStream inputStream = contentLocator.getInputStream(contentId.getUuidValue());
			if(inputStream == null) {
				return;
			}

			LineDelimiter actualDelimiter = content.getLineDelimiter();
			// PLATFORM is stored as LF, for example, and the verifying stream checks against LF.
			if (actualDelimiter == LineDelimiter.LINE_DELIMITER_PLATFORM) {
				actualDelimiter = LineDelimiter.LINE_DELIMITER_LF;
			}
			// Tests the delimiter as recorded, not the normalized one, so content marked NONE
			// bypasses the delimiter wrapper and keeps its bytes as they are.
			if (content.getLineDelimiter() != LineDelimiter.LINE_DELIMITER_NONE) {
				inputStream = new ReaderToInputStream(new VerifyLineDelimiterInputStream(inputStream,
						content.getCharacterEncoding(), actualDelimiter));
			}

			// Records the item id as the owner with owner type -1, and takes the length, hash and
			// encoding from the Content model rather than measuring the stream.
			StoredContent storedContent = new StoredContent(
					contentId, true, // published?
					item.getItemId(),
					-1, // ownerItemTypeId
					inputStream,
					content.getContentLength(),
					content.getContentType(), actualDelimiter,
					null,
					content.getRawHashCode(),
					content.getCharacterEncoding());
			saveContent(storedContent, conn);
		} catch (IOException ioException) {
			// An IOException from the locator or the stream wrappers is wrapped here. The insert
			// reports its own failures as ContentStorageException.
			throw new TeamRepositoryException(
					Messages.getServerString(NLS_CANNOT_RETRIEVE_CONTENT),
					ioException);
		} finally {
			// Runs after a successful insert, after the null-stream return and after a failure.
			contentLocator.cleanup();
		}
	}

	private boolean contentExists(UUID contentId, Connection connection)
	throws ContentStorageException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = blackboardQueryRewriter.rewriteQuery(EXISTS_QUERY);
			ps = prepareStatement(connection, query, contentId);
			rs = ps.executeQuery();
			// True if at least one row has the id. The number of rows is not checked.
			return rs.next();
		} catch (SQLException e) {
			throw new ContentStorageException(e);
		} finally {
			closePreparedStatement(ps);
			closeResultSet(rs);
		}
	}
	
	/**
	 * The content stream is closed in finally, so it is released even when the insert fails.
	 */
	private void saveContent(StoredContent storedContent, Connection conn) throws ContentStorageException {
		PreparedStatement ps = null;
		try {
			ps = prepareInsertContentStatement(conn, storedContent);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new ContentStorageException(e);
		} finally {
			closePreparedStatement(ps);
			closeInputStream(storedContent.contentStream());
		}
	}

	private PreparedStatement prepareInsertContentStatement(Connection connection, StoredContent storedContent) throws SQLException {
		// parameters: {uuid}, {owner_item_uuid}, {file_size}, {mime_type}, {modified}, {delta_parent}, {compression_method}, {content_bytes}, {line_delimiter}, {content_hash_code}
		String query = blackboardQueryRewriter.rewriteQuery(INSERT_QUERY);
		PreparedStatement ps = connection.prepareStatement(query);
		ps.setString(1, storedContent.uuid().getUuidValue());
		ps.setString(2, storedContent.ownerItemId().getUuidValue());
		// The size is narrowed to int both for file_size and for the stream length given to the
		// driver.
		ps.setInt(3, (int) storedContent.size());
		if (storedContent.mimeType() == null) {
			ps.setNull(4, Types.CHAR);
		} else {
			ps.setString(4, storedContent.mimeType());
		}
		// The modified time is the insert time, bound as epoch milliseconds or as a Timestamp
		// depending on what the database provider stores.
		if(RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()){
			ps.setLong(5, System.currentTimeMillis());
		} else {
			ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		}
		if (storedContent.deltaParent() == null) {
			ps.setNull(6, Types.CHAR);
		} else {
			ps.setString(6, storedContent.deltaParent().getUuidValue());
		}
		// The compression method is always RAW, because the stream is passed through without
		// compressing it.
		ps.setInt(7, CompressionMethod.RAW.columnValue());
		// The driver reads the stream when the statement executes, so it must stay open until
		// executeUpdate returns. saveContent closes it only after that.
		ps.setBinaryStream(8, storedContent.contentStream(), (int) storedContent.size());
		ps.setInt(9, storedContent.lineDelimiter().columnValue());
		ps.setLong(10, storedContent.contentHashCode().getValue());
		return ps;
	}
	
	/**
	 * Uses the caller's connection, and leaves opening and closing it to the caller.
	 */
	public void readAllContents(Item item, Connection conn) throws TeamRepositoryException {
		List<Content> contents = new ArrayList<Content>();
		ReplicationUtil.INSTANCE.getContents((EObject) item, contents);
		for (IContent c : contents) {
			readAndStoreContentInTempDir(item, c.getContentId(), conn);
		}
	}
	
	/**
	 * Writes at most one temp file per content id. If there is no row, the method returns quietly.
	 * An existing file is kept as it is and not rewritten.
	 */
	private void readAndStoreContentInTempDir(IItem item, UUID contentId, Connection conn) throws TeamRepositoryException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = blackboardQueryRewriter.rewriteQuery(READ_CONTENT_QUERY);
			ps = prepareStatement(conn, query, contentId);
			rs = ps.executeQuery();
			if(!rs.next()) {
				return;
			}
			// The blob stream belongs to the open result set, so the file must be written here,
			// before finally closes rs.
			StoredContent storedContent = createNewStoredContent(item, contentId, rs);
			File tmpFile = new File(contentTempDir, contentId.getUuidValue());
			if (!tmpFile.exists()) {
				try {
					saveContentToFile (storedContent, tmpFile);
				} catch (IOException e) {
					// The partial file is deleted so a later run does not find it with exists()
					// and skip this content.
					tmpFile.delete();
					String message = NLS.bind(
							Messages.getServerString(NLS_UNABLE_TO_READ_CONTENT_FILE), 
							tmpFile.getName(),
							new Object[0]);
					throw new TeamRepositoryException(message, e);
				}
			}
			// A second row with the same id raises an error, even though the file from the first
			// row has already been written and stays on disk.
			if(rs.next()) {
				String message = NLS.bind(
						Messages.getServerString(NLS_MORE_THAN_ONE_CONTENT_WITH_SAME_IDENTIFIER), 
						contentId,
						new Object[0]);
				throw new ContentStorageException(message);
			}			
		} catch (SQLException e) {
			throw new ContentStorageException(e);
		} catch (ContentStorageException e) {
			throw e;
		} finally {
			closePreparedStatement(ps);
			closeResultSet(rs);
		}
	}

	/**
	 * Reads the eight READ_CONTENT_QUERY columns by position. Only delta_parent may be null. The
	 * owner type is looked up from the item's type, and the content is marked unpublished.
	 */
	private StoredContent createNewStoredContent(IItem item,
			UUID contentId, ResultSet rs) throws TeamRepositoryException, SQLException {
		String mimeType = rs.getString(1);
		int fileSize = rs.getInt(2);
		UUID deltaParent = DBUUID.valueOfNullable(rs.getString(3));
		UUID ownerItemId = UUID.valueOf(rs.getString(4));
		LineDelimiter lineDelimiter = LineDelimiter.getLineDelimiter(rs.getInt(5));
		HashCode contentHashCode = new HashCode(rs.getLong(6));
		String encoding = rs.getString(7);
		InputStream inputStream = rs.getBinaryStream(8);

		int ownerItemTypeDBId = ItemTypesToDBIDs.INSTANCE.getDBID(item.getItemType());
		StoredContent storedContent = new StoredContent(
				contentId, 
				false, // published?
				ownerItemId,
				ownerItemTypeDBId,
				inputStream,
				fileSize,
				mimeType, 
				lineDelimiter,
				null,
				deltaParent,
				contentHashCode,
				encoding);
		return storedContent;
	}

	/**
	 * The input is closed before the output, and the output is closed even if closing the input
	 * throws.
	 */
	private void saveContentToFile(StoredContent content, File file) throws IOException {
		FileOutputStream output = new FileOutputStream(file);
		try {
			InputStream input = content.contentStream();
			try {
				pump(input, output, content.size());
			} finally {
				input.close();
			}
		} finally {
			output.close();
		}
	}
	
	/**
	 * inputSize only sizes the buffer, and copying runs until read returns -1. Examples: a size of
	 * 10000 gives a 10000-byte buffer, 0 or less gives 1024, and 1048576 gives 262144.
	 */
	private void pump(InputStream in, OutputStream out, long inputSize) throws IOException {
		/*
		 * Size the buffer to the content for blocks up to 256KB to avoid
		 * memory churn, but cap it at 256KB for larger contents.
		 */
		byte[] buffer = null;
		if (inputSize < 256*1024) {
			// A zero-length buffer would make read return 0 every time, so the loop would never
			// see -1. A negative size cannot be allocated at all.
			if (inputSize <= 0) {
				buffer = new byte[1024];
			} else {
				buffer = new byte[(int) inputSize];
			}
		} else {
			buffer = new byte[256*1024];
		}

		int numbytes = in.read(buffer);
		while (numbytes != -1) {
			out.write(buffer,0,numbytes);
			numbytes = in.read(buffer);
		}
	}

	/**
	 * Each of the three queries has one placeholder, the content uuid, bound here as parameter 1.
	 */
	private PreparedStatement prepareStatement(Connection connection, String query, UUID contentId) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(query);
		ps.setString(1, contentId.getUuidValue());
		return ps;
	}

	/**
	 * Close failures are swallowed so that cleanup in a finally block does not replace the
	 * exception already being thrown.
	 */
	private void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException ignore) {
				rs = null;
			}
		}
	}

	private void closePreparedStatement(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException ignore) {
				ps = null;
			}
		}
	}

	/**
	 * There is no null check here, unlike the other close helpers, so the stream passed in must
	 * not be null.
	 */
	private void closeInputStream(InputStream inputStream) {
		try {
			inputStream.close();
		} catch (IOException ignore) {}
	}
}

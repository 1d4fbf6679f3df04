package com.ibm.team.repository.service.internal.db.filestorage;

import com.ibm.team.repository.common.ContentStorageException;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.common.utils.UnsynchronizedByteArrayInputStream;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IStoredContentExtractor;
import com.ibm.team.repository.service.internal.dataaccess.QueryByBlocksFactory;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;
import com.ibm.team.repository.service.internal.dataaccess.delete.ItemCleanup;
import com.ibm.team.repository.service.internal.db.util.DBUUID;
import com.ibm.team.repository.service.internal.permission.read.content.IContentReadPermissionChecker;
import com.ibm.team.repository.service.internal.rdb.DbDataValidityUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Storage of file data
 */
public class ContentStorage {
	
    private static final Log logger = LogFactory.getLog(ContentStorage.class);
    
    /**
     * Content file exceeds the configured maximum.
     */
    public static String CONTENT_FILE_TOO_LARGE_MSG = Messages.getServerString("ContentStorage.contentFileSize"); //$NON-NLS-1$
    // value of the claimed column for content not yet owned by an item
 	private static final boolean UNCLAIMED_CONTENT = false;

 	// Exception messages

    /**
     * Fetch One only (filestorage data)
     */
    static final String ONE_CONTENT_ROW_MSG = Messages.getServerString("ContentStorage.moreThanOneContent"); //$NON-NLS-1$
    /**
     * No file associated with the given Id. No contents with the specified id.
     */
    static final String DOES_NOT_EXIST_MSG = Messages.getServerString("ContentStorage.noSuchContent"); //$NON-NLS-1$
    /**
     * The identifier passed to the mediator is in the wrong format. Unexpected
     * identifier type passed to content storage: {0}
     */
    static final String UNEXPECTED_MSG = Messages.getServerString("ContentStorage.unexpectedIdentifier"); //$NON-NLS-1$
    /**
     * An internal server error occurred when fetching content. Content IDs must be unique.
     */
    static final String EXPECTED_UNIQUE_MSG = Messages.getServerString("ContentStorage.expectedUnique"); //$NON-NLS-1$
    /**
     * An internal server error occurred when claiming a file. Expected to update one row: {0}
     */
    static final String EXPECTED_UPDATE_ROW_MSG = Messages.getServerString("ContentStorage.expectedOneUpdate"); //$NON-NLS-1$
    /**
     * Failed to claim file during save: {0}.
     */
    static final String FAILED_TO_CLAIM_MSG = Messages.getServerString("ContentStorage.failedClaim"); //$NON-NLS-1$
    static final String FILED_SAVED_DOES_NOT_MATCH_MSG = Messages.getServerString("ContentStorage.attributeDoesNotMatch"); //$NON-NLS-1$
    
    /**
     * Content cannot be claimed for a different item.
     */
    static final String CANNOT_CALIM_DIFF_ITEM_MSG = Messages.getServerString("ContentStorage.cannotClaimContent"); //$NON-NLS-1$
    
	static final String SIZE = "size";
	static final String MIME_TYPE = "mime type";
	static final String CHARACTER_ENCODING = "character encoding";
	static final String LINE_DELIMITER = "line delimiter";
	static final String CONTENT_HASH_CODE = "content hash code";
	static final String OWNER_ITEMID = "owner itemId";
	
	// predecessor attributes we need to read from the content repo
	private static final String DELTA_PREDECESSOR_QUERY =  
		"select {delta_parent} from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?"; //$NON-NLS-1$

	// check existence of content item
	private static final String EXISTS_QUERY =  
    	"select 1 from {REPOSITORY.CONTENT_STORAGE} where {uuid} = ?"; //$NON-NLS-1$
    
    // update existing unclaimed file to be claimed
    private static final String UPDATE_CLAIM =
    	"update {REPOSITORY.CONTENT_STORAGE} " + //$NON-NLS-1$
    	"set {owner_item_uuid} = ?, {owner_item_type_dbid} = ?, {claimed} = ? where {uuid} = ? and {claimed} = ?"; //$NON-NLS-1$
    
    // insert a new saved file - is already claimed if the item passed will hold the file
    private static final String INSERT_QUERY =
    	"insert into {REPOSITORY.CONTENT_STORAGE}" + " (" + //$NON-NLS-1$ //$NON-NLS-2$
    	"{uuid}, {claimed}, {owner_item_uuid}, {owner_item_type_dbid}, {file_size}, {mime_type}, " + //$NON-NLS-1$
    	"{modified}, {delta_parent}, {compression_method}, {line_delimiter}, {content_hash_code}, " + //$NON-NLS-1$
    	"{character_encoding}, {stored_length}, {content_bytes}) values " + //$NON-NLS-1$
    	"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"; //$NON-NLS-1$
      
    // Clause component for main body of fetching a stored file
    private static final String SELECT_CLAUSE =
    	"select " + //$NON-NLS-1$
    	"{uuid}, " + //$NON-NLS-1$
    	"{mime_type}, " + //$NON-NLS-1$
    	"{file_size}, " + //$NON-NLS-1$
    	"{delta_parent}, " + //$NON-NLS-1$
    	"{claimed}, " + //$NON-NLS-1$
    	"{owner_item_uuid}, " + //$NON-NLS-1$
    	"{owner_item_type_dbid}, " + //$NON-NLS-1$
    	"{compression_method}, " + //$NON-NLS-1$
    	"{modified}, " + //$NON-NLS-1$
      "{line_delimiter}, " + //$NON-NLS-1$
      "{content_hash_code}, " + //$NON-NLS-1$
      "{character_encoding}, " + //$NON-NLS-1$
      "{stored_length}"; //$NON-NLS-1$
    
    // Content or not...
	private static final String CONTENT_BYTES = ", {content_bytes}"; //$NON-NLS-1$
	
	// Select from table 
	private static final String FROM_CLAUSE = 
		" from {REPOSITORY.CONTENT_STORAGE} where {uuid} "; //$NON-NLS-1$
	// Single contentId
	private static final String EQUALS_ARG = " = ?"; //$NON-NLS-1$
	// Increment for multiple contentIds
	private static final String IN = "in "; //$NON-NLS-1$

	private IDbProvider fDbProvider;
    private Connection fConnection;
	private RepositoryQueryRewriter rewriter;
    
    public ContentStorage(Connection connection, RepositoryQueryRewriter rewriter, IDbProvider provider) {
    	setConnection(connection);
    	this.rewriter = rewriter;
    	fDbProvider = provider;
    }
    
    private IDbProvider dbProvider() {
    	return fDbProvider;
    }
    
	public void readContent(UUID uuid, IStoredContentExtractor anExtractor)
            throws TeamRepositoryException {
		
		if (logger.isDebugEnabled()) {
			logger.debug(createMsg("readFile -> ", uuid)); //$NON-NLS-1$
		} 
        PreparedStatement ps = null;
        ResultSet rs = null;
        InputStream stream = null;
        try {
            // Built as a single id query with content bytes, so statement binds the one uuid to
            // parameter 1.
            ps = statement(uuid, rewriter.rewriteQuery(readQuery(true, true)));
            rs = ps.executeQuery();
            if (!rs.next()) {
                throw new ContentStorageException(NLS.bind(DOES_NOT_EXIST_MSG, uuid, new Object[0]));
            }
            
            StoredContent storedContent = createStroredContentFromRow(rs, true);
            if(storedContent == null) {
                throw new ContentStorageException(NLS.bind(DOES_NOT_EXIST_MSG, uuid, new Object[0]));
            }
            
            anExtractor.extract(storedContent);
            
            // The extractor has already run on the first row before a duplicate row is detected
            // and reported.
            if(rs.next()) { // if the rs has more than one row
                throw new ContentStorageException(NLS.bind(ONE_CONTENT_ROW_MSG, uuid, new Object[0]));
            }
        } catch (SQLException e) {
        	logger.error(e);
            throw new ContentStorageException(e);
        } catch (IOException ioException) {
        	logger.error(ioException);
        	throw new ContentStorageException(ioException); 
		} catch (ContentStorageException e) {
			throw e;
        } finally{
            close(rs);
            close(ps);
            close(stream);
		}	
	}

	/**
	 * Save content to the content storage table.
	 * 
	 * @param aContent
	 *            A saved content object.
	 * @throws ContentStorageException
	 */
	public int saveContent(StoredContent aContent) throws ContentStorageException {
		UUID uuid = aContent.uuid();
		// The size is kept as a long for the limit check.
		long fileLength = aContent.size();
		long maxSize = DbDataValidityUtil.MAX_LOB_FILE_SIZE;
		
		// Content larger than the database lob limit is rejected before any statement is prepared.
		if(fileLength > maxSize) {
			throw new ContentStorageException(NLS.bind(CONTENT_FILE_TOO_LARGE_MSG, uuid, new Object[] {fileLength, maxSize}));
		}
		
		UUID parentDelta = aContent.deltaParent();
		if (logger.isDebugEnabled()) {
			logger.debug(createMsg("saveFile -> ", uuid, (int)fileLength)); //$NON-NLS-1$
		}

		PreparedStatement ps = null;
		try {
			int rowCount;
			ps = insertStmt(uuid, aContent, parentDelta);
			rowCount = ps.executeUpdate();
			return rowCount;
		} catch (Exception e) {
			logger.error(e);
			throw new ContentStorageException(e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Same as visitContentById, but without read permission checks.
	 */    
	private void visitContentById2(List contentToVisit,
			boolean includeContentStream, IRepositoryDataMediator.IContentReceiver visitor) throws TeamRepositoryException {
		
		String[] rawContentIds = convertVistor(contentToVisit);
		ResultSet rs = null;

		try {
			String query = readQuery(includeContentStream, false);
			query = rewriter.rewriteQuery(query);
			// The ids are handed to QueryByBlocksFactory, which supplies the list after the
			// trailing "in " of the query.
			rs = QueryByBlocksFactory.exec(getConnection(), query, null, rawContentIds, "");
			
			// rs may be null, which is treated as no rows.
			while(rs != null && rs.next()) {
				StoredContent storedContent = createStroredContentFromRow(rs, includeContentStream);
				if(storedContent == null) {
					return;
				}
				
				visitor.receiveContent(storedContent);
			}
		} catch (SQLException e) {
			logger.error(e);
			throw new ContentStorageException(e);
		} finally{
			close(rs);
		}
	}
	
	
	/**
	 * @see com.ibm.team.repository.service.internal.IRepositoryDataMediator#visitContentById
	 */
	public void visitContentById(List contentToVisit,
			boolean includeContentStream, IRepositoryDataMediator.IContentReceiver visitor,
			IContentReadPermissionChecker readPermissionChecker) throws TeamRepositoryException {
		String[] rawContentIds = convertVistor(contentToVisit);
		ResultSet rs = null;

		try {
			String query = readQuery(includeContentStream, false);
			query = rewriter.rewriteQuery(query);
			rs = QueryByBlocksFactory.exec(getConnection(), query, null, rawContentIds, "");
			
			while(rs != null && rs.next()) {
				StoredContent storedContent = createStroredContentFromRow(rs, includeContentStream);
				if(storedContent == null) {
					return;
				}
				// Each row is checked before it reaches the visitor, so a denied row throws and
				// stops the visit; rows already delivered stay delivered.
				readPermissionChecker.assertPermission(storedContent);
				visitor.receiveContent(storedContent);
			}
		} catch (SQLException e) {
			logger.error(e);
			throw new ContentStorageException(e);
		} finally{
			close(rs);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////// UTILS //////////////////////////////////
	/////////////////////////////////////////////////////////////////////////

	private String[] convertVistor(List contentToVisit)
			throws InternalRepositoryException {
		
		// Each entry must be a UUID or a Content; anything else throws, and null also hits that
		// branch because instanceof is false for null.
		String[] rawContentIds = new String[contentToVisit.size()];
		int index = 0;
		for (Iterator itr = contentToVisit.iterator(); itr.hasNext();) {
			Object item = (Object) itr.next();
			if (item instanceof UUID) {
				UUID id = (UUID)item;
				rawContentIds[index] = id.getUuidValue();
			} else if (item instanceof Content) {
				Content content = (Content) item;
				rawContentIds[index] = content.getContentId().getUuidValue();
			} else {
				throw new InternalRepositoryException(NLS.bind(UNEXPECTED_MSG, item, new Object[0]));
			}
			index++;
		}
		return rawContentIds;
	}

	/**
	 * Columns are read by position, so the order here must match SELECT_CLAUSE: 1 uuid, 2 mime
	 * type, 3 size, through 13 stored length, with 14 the content bytes only when CONTENT_BYTES
	 * was appended.
	 */
	private StoredContent createStroredContentFromRow(ResultSet rs, boolean includesStream) throws SQLException {
		boolean isClaimed = rs.getBoolean(5);
		UUID ownerItemId = DBUUID.valueOfNullable(rs.getString(6)); // uuid
		int ownerItemTypeDBId = rs.getInt(7);
		
		// Rows whose owner item is partially deleted yield null, and the callers treat null as
		// "not found" or stop visiting, so such content is invisible to reads and claims.
		if (ItemCleanup.isPartiallyDeleted(ownerItemId)){
			return null;
		}
		
		// start reconstructing the object
		UUID contentId = DBUUID.valueOfNullable(rs.getString(1));
		String mimeType = rs.getString(2);
		
		long fileSize = rs.getLong(3);
		
		UUID deltaParent = DBUUID.valueOfNullable(rs.getString(4));
		
		int rawCompressionMethod = rs.getInt(8);
		
		Timestamp modified = getTimestamp(rs, 9);

		int rawLineDelimiter = rs.getInt(10);
		HashCode contentHashCode = new HashCode(rs.getLong(11));
		InputStream stream = null;
		String encoding = rs.getString(12);
		long storedSize = rs.getLong(13);
		
		if(includesStream) {
			// Column 14 exists only when readQuery was built with includeContent true, so
			// includesStream must match the query or this index is out of range.
			stream = rs.getBinaryStream(14);
			if(stream == null) {
				// A null blob is handed on as an empty stream, so extractors never see a null
				// stream for stored content.
				stream = new UnsynchronizedByteArrayInputStream(new byte[0]);
			}
		}

		LineDelimiter lineDelimiter = LineDelimiter
				.getLineDelimiter(rawLineDelimiter);
		CompressionMethod compressionMethod = CompressionMethod
				.getCompressionMethod(rawCompressionMethod);

		return new StoredContent(contentId, isClaimed, ownerItemId, ownerItemTypeDBId, stream,
				fileSize, storedSize, mimeType, lineDelimiter, modified,
				deltaParent, compressionMethod, contentHashCode, encoding);
	}

	private Timestamp getTimestamp(ResultSet rs, int columnIndex)
			throws SQLException {
		// Some providers store timestamps as epoch milliseconds in a long column; reads here and
		// writes in insertStmt must use the same form.
		if (dbProvider().storesLongsForTimestamps()) {
			return new Timestamp(rs.getLong(columnIndex));
		} else
			return rs.getTimestamp(columnIndex);
	}

	/**
	 * Returns the content metadata for the given content IDs. If no metadata can be
	 * matched against a given content ID, it is omitted from the
	 * results. Notice that the size of the returned {@link StoredContent}
	 * list could be less than the size of the given IDs.
	 * @param contentIds Instances of {@link UUID} or {@link Content}.
	 * @return Non-null.
	 */
	public List<StoredContent> getContentMetadata(List contentIds) throws TeamRepositoryException {
		final List<StoredContent> result = new ArrayList<StoredContent>();
		IRepositoryDataMediator.IContentReceiver visitor = new IRepositoryDataMediator.IContentReceiver() {
			public void receiveContent(StoredContent content) {
				result.add(content);
			}
		};
		// Permission checks are skipped here, and streams are not read, so this returns metadata
		// only.
		visitContentById2(contentIds, false, visitor);
		
    	return result;
	}

	public boolean claimOrConfirmContent(Content content, UUID ownerItemId, int owningItemTypeDBId, boolean allowMissingPredecessor) throws TeamRepositoryException {
		if(logger.isDebugEnabled()) { logger.debug(createMsg("claimOrConfirmContent -> ", content.toString())); }
		
		// create a list to preserve search order
		List<UUID> contentList;
		
		if(content.getDeltaPredecessor() == null) {
			// The order content id then predecessor id is the intended search order, though row
			// order is re-checked below.
			contentList = Collections.singletonList(content.getContentId());
		} else {
			contentList = new ArrayList<UUID>(2);
			contentList.add(content.getContentId());
			contentList.add(content.getDeltaPredecessor());
		}
		
		List<StoredContent> metadataList = getContentMetadata(contentList);
		
		if(metadataList.isEmpty()) {
			return false;
		}
		
		// Each requested id may match at most one row; more rows than ids means duplicate content
		// ids in the table.
		if(metadataList.size() > contentList.size()) {
			throw new InternalRepositoryException(NLS.bind(EXPECTED_UNIQUE_MSG, Integer.valueOf(metadataList.size()), new Object[0]));
		}
		
		StoredContent deltaPredecessor = null;
		// Row order from the block query is not guaranteed, so the first row may be the
		// predecessor rather than the requested content; the branches below sort that out.
		StoredContent storedContent = metadataList.get(0);

		if(!storedContent.uuid().equals(content.getContentId())) { 
            // the getContentMetadata could fetch the predecessor content
            // back instead the content we asked if it's in the 1st place
			if(content.getDeltaPredecessor() == null) { // the predecessor doesn't exist in this case
				throw new InternalRepositoryException("Incorrect content id returned, asked " + content.getContentId() + " got " + storedContent.uuid()); //$NON-NLS-1$ //$NON-NLS-2$
			} 
            
            // otherwise
			if (metadataList.size() == 1){
				return false;
			}
            
            // given we passed both the content id and predecessor id, 
            // metadataList returned must have both info
			deltaPredecessor = storedContent;
			storedContent = metadataList.get(1);
			
			if(!storedContent.uuid().equals(content.getContentId())) {
				return false;
			}
            
		} else if(content.getDeltaPredecessor() != null) {
			// Only the content row came back, so the predecessor is missing; that is an error
			// unless the caller allows a missing predecessor.
			if(metadataList.size() == 1) {
				if(!allowMissingPredecessor) {
					throw new TeamRepositoryException("Failed to find delta predecessor " + content.getDeltaPredecessor()); //$NON-NLS-1$
				}
			} else {
				deltaPredecessor = metadataList.get(1);
			}
		}
		
		// These three checks pin down that deltaPredecessor is set exactly when one was requested
		// and found, and that it is the requested id.
		if(content.getDeltaPredecessor() != null && deltaPredecessor == null && !allowMissingPredecessor) {
			throw new InternalRepositoryException("Did not fetch a delta predecessor even though it was required"); //$NON-NLS-1$
		}
		
		if(deltaPredecessor != null && content.getDeltaPredecessor() == null) {
			throw new InternalRepositoryException("Fetched a predecessor even though it doesn't exist?"); //$NON-NLS-1$
		}
		
		if(deltaPredecessor != null && !deltaPredecessor.uuid().equals(content.getDeltaPredecessor())) {
			throw new InternalRepositoryException("Incorrect predecessor returned, asked " + content.getDeltaPredecessor() + " got " + deltaPredecessor.uuid()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Any mismatch between the declared Content and the stored row throws through
		// wrongAttributeValue, so these checks never fall through with a bad attribute.
		if(storedContent.size() != content.getContentLength()) {
			wrongAttributeValue(SIZE, storedContent.size(), content.getContentLength());
		}
		
		if(!storedContent.mimeType().equals(content.getContentType())) {
			wrongAttributeValue(MIME_TYPE, storedContent.mimeType(), content.getContentType());
		}
		
		// A null encoding on either side counts as empty, so null and "" compare equal.
		String storedEncoding = storedContent.characterEncoding() != null ? storedContent.characterEncoding() : ""; //$NON-NLS-1$
		String contentEncoding = content.getCharacterEncoding() != null ? content.getCharacterEncoding() : ""; //$NON-NLS-1$
		
		if(!storedEncoding.equals(contentEncoding)) {
			wrongAttributeValue(CHARACTER_ENCODING, storedEncoding, contentEncoding);
		}
		
		// Content declared with the platform line delimiter may have been stored with LF;
		// only a stored delimiter that is neither LF nor the declared one is rejected.
		if(content.getLineDelimiter() == LineDelimiter.LINE_DELIMITER_PLATFORM && 
				storedContent.lineDelimiter() != LineDelimiter.LINE_DELIMITER_LF && 
				storedContent.lineDelimiter() != content.getLineDelimiter()) {
			wrongAttributeValue(LINE_DELIMITER, storedContent.lineDelimiter(), content.getLineDelimiter());
		}
		
		if(!storedContent.contentHashCode().equals(content.getRawHashCode())) {
			wrongAttributeValue(CONTENT_HASH_CODE, storedContent.contentHashCode(), content.getRawHashCode());
		}
		
		// At this point the content attributes have been validated.
		
		if(!storedContent.isClaimed()) {
			validateContentToClaim(storedContent, deltaPredecessor, content, ownerItemId);
			
			claimContent(content, ownerItemId, owningItemTypeDBId);
			return true;
		} 
		
		// Content already claimed by the same item is confirmed without a second update; claimed
		// by any other item it throws.
		if(ownerItemId.equals(storedContent.ownerItemId())) {
			validateContentToClaim(storedContent, deltaPredecessor, content, ownerItemId);
			return true;
		}
		
		wrongAttributeValue(OWNER_ITEMID, storedContent.ownerItemId(), ownerItemId);

		return false;
	}

	private void validateContentToClaim(StoredContent storedContent, StoredContent deltaPredecessor,
		Content content, UUID ownerItemId) throws TeamRepositoryException {
		
		// first, guard us against making changes across items.
		if(deltaPredecessor != null && !deltaPredecessor.ownerItemId().equals(ownerItemId)) {
			throw new TeamRepositoryException(CANNOT_CALIM_DIFF_ITEM_MSG);
		}
				
		// nothing more to check if the stored content has no delta parent
		if(storedContent.deltaParent() == null) {
			return;
		}
		
		// this is the validation of a previously-saved content without an associated item
		if(content.getDeltaPredecessor() == null) {
			throw new TeamRepositoryException("The stored content has a predecessor but the IContent does not"); //$NON-NLS-1$
		}
		
		// fast path -- is what is stored the same as what the user specified in put()
		if(storedContent.deltaParent().equals(content.getDeltaPredecessor())) {
			return;
		}
		
		// the fetched predecessor must have the same delta parent as the stored content
		if(deltaPredecessor != null && (deltaPredecessor.deltaParent() == null
				|| !deltaPredecessor.deltaParent().equals(storedContent.deltaParent()))) {
			throw new TeamRepositoryException("Different predecessors specified in put() and IContent"); //$NON-NLS-1$
		}
		
		// the delta parent of unclaimed content must be owned by the same item
		if(!storedContent.isClaimed()) {
			List<StoredContent> realParent = getContentMetadata(Collections.singletonList(storedContent.deltaParent()));
			
			// Exactly one row with the parent id is required; zero or a different id means the
			// parent row is missing or hidden as partially deleted.
			if(realParent.size() != 1 || !realParent.get(0).uuid().equals(storedContent.deltaParent())) {
				throw new InternalRepositoryException("Failed to fetch delta parent"); //$NON-NLS-1$
			}
			
			if(!realParent.get(0).ownerItemId().equals(ownerItemId)) {
				throw new TeamRepositoryException("The delta parent is owned by a different item than the specified predecessor."); //$NON-NLS-1$
			}
		}
	}

	private void claimContent(Content content, UUID ownerItemId, int owningItemTypeDBId) throws InternalRepositoryException {
    	// not using the statement() method here because we put ownerId in the uuid field
		String stmt = rewriter.rewriteQuery(UPDATE_CLAIM);

    	PreparedStatement ps = null;
    	try {
			ps = getConnection().prepareStatement(stmt);
    		ps.setString(1, ownerItemId.getUuidValue());
    		ps.setInt(2, owningItemTypeDBId);
    		ps.setBoolean(3, true);
    		ps.setString(4, content.getContentId().getUuidValue());
    		// The claimed = false condition in the where clause makes the claim conditional: if
    		// another claim already happened, zero rows update and the check below throws.
    		ps.setBoolean(5, UNCLAIMED_CONTENT);
		
			int rows = ps.executeUpdate();
			// Exactly one row must change; zero means the content is missing or already claimed.
			if (rows != 1) {
				throw new InternalRepositoryException(
						NLS.bind(EXPECTED_UPDATE_ROW_MSG, Integer.valueOf(rows), new Object[] { content }));
			}
		} catch (SQLException e) {
			throw new InternalRepositoryException(NLS.bind(FAILED_TO_CLAIM_MSG, content, new Object[0]), e);
		} finally {
			close(ps);
		}
	}
	
	private static void wrongAttributeValue(String attributeName, Object oldVal, Object newVal) throws TeamRepositoryException  {
		throw new TeamRepositoryException(NLS.bind(FILED_SAVED_DOES_NOT_MATCH_MSG, attributeName, new Object[] { oldVal, newVal }));
	}

	public boolean contentExists(UUID uuid) throws ContentStorageException {
		if(logger.isDebugEnabled()) { logger.debug(createMsg("contentExists -> ", uuid));}
		PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	boolean result = false;
            ps = statement(uuid, rewriter.rewriteQuery(EXISTS_QUERY));
            rs = ps.executeQuery();
            if (rs.next()) {
            	result = true;
            } else {
            	result = false;
            }
            rs.close();
            return result;
        } catch (SQLException e) {
        	logger.error(e);
            throw new ContentStorageException(e);
		} finally {
        	close(rs);
        	close(ps);
		}
	}
	
	public UUID getDeltaPredecessor(UUID uuid) throws ContentStorageException {
		if(logger.isDebugEnabled()) { logger.debug(createMsg("getDeltaPredecessor -> ", uuid));}
		PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	UUID result = null;
            ps = statement(uuid, rewriter.rewriteQuery(DELTA_PREDECESSOR_QUERY));
            rs = ps.executeQuery();
            if (rs.next()) {
            	String deltaParentIdStr = rs.getString(1);
            	// An empty string in the delta parent column is treated like null, giving no
            	// predecessor.
            	if(deltaParentIdStr != null && !deltaParentIdStr.equals("")) { //$NON-NLS-1$
            		result = UUID.valueOf(deltaParentIdStr);
            	}
            }
            return result;
        } catch (SQLException e) {
        	logger.error(e);
            throw new ContentStorageException(e);
		} finally {
        	close(rs);
        	close(ps);
		}
	}
	
	private PreparedStatement statement(UUID uuid, String query) throws SQLException {
		// The query is rewritten again here even though callers already pass rewritten text, so
		// rewriteQuery must leave already-rewritten text unchanged.
		query = rewriter.rewriteQuery(query);
		PreparedStatement ps = getConnection().prepareStatement(query);
		ps.setString(1, uuid.getUuidValue());
		return ps;
	}
	
	private PreparedStatement insertStmt(UUID uuid, StoredContent aContent, UUID parentDelta) throws ContentStorageException, SQLException {

		String stmt =rewriter.rewriteQuery(INSERT_QUERY);
		PreparedStatement ps = getConnection().prepareStatement(stmt);
		ps.setString(1, uuid.getUuidValue());
		ps.setBoolean(2, aContent.isClaimed());
		// The owner id must be non-null even for unclaimed content, since its uuid value is read
		// directly.
		ps.setString(3, aContent.ownerItemId().getUuidValue());
		ps.setInt(4, aContent.ownerItemTypeDBId());
		ps.setInt(5, (int) aContent.size());
		
		if(aContent.mimeType() == null) {
			ps.setNull(6, Types.CHAR);
		} else {
			ps.setString(6, aContent.mimeType());
		}
		
		Timestamp mod = now();
		
		if (dbProvider().storesLongsForTimestamps()){
			ps.setLong(7, mod.getTime());
		} else {
			ps.setTimestamp(7, mod);
		}
		
		if (parentDelta == null){
			ps.setNull(8, Types.CHAR);
		} else {
			ps.setString(8, parentDelta.getUuidValue());
		}
		
		ps.setInt(9, aContent.compressionMethod().columnValue());
		ps.setInt(10, aContent.lineDelimiter().columnValue());
		ps.setLong(11, aContent.contentHashCode().getValue());
		ps.setString(12, aContent.characterEncoding());
		// The stored length is cut to int and must match the stream length bound below.
		ps.setLong(13, (int)aContent.storedSize());
		
 		// The stream is passed to the driver and read during executeUpdate, so it must stay open
 		// until then.
 		ps.setBinaryStream(14, aContent.getContentStream(), (int)aContent.storedSize());
		
		return ps;
	}
	
    protected Connection getConnection() {
         return fConnection;
    }
    
    protected void setConnection(Connection connection) {
         fConnection = connection;
    }
    
    protected boolean hasConnection() {
    	if (fConnection != null)
    		return true;
		return false;
    }
    
	private String createMsg(String aMsg, Object anArg) {
		StringBuffer msg = new StringBuffer();
		msg.append(aMsg).append(anArg);
		return msg.toString();
	}
	
	private String createMsg(String aMsg, Object anArg, int length) {
		StringBuffer msg = new StringBuffer();
		msg.append(aMsg).append(anArg).append(" length: ").append(length); //$NON-NLS-1$
		return msg.toString();
	}
	
    private Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
    
    /**
     * With isSingle false the query ends in "in " and needs an id list appended before it can run.
     */
    private String readQuery(boolean includeContent, boolean isSingle) throws ContentStorageException {
		StringBuilder builder = new StringBuilder();
		builder.append(SELECT_CLAUSE);
		if(includeContent) {
			builder.append(CONTENT_BYTES);
		}
		builder.append(FROM_CLAUSE);
		if(isSingle) {
			builder.append(EQUALS_ARG);
		} else {
			builder.append(IN);
		}
		return builder.toString();
	}
	
	private void close(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
				ps = null;
			} catch ( SQLException e ) {
				logger.error(e);
			}			
		}
	}
	
	private void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (SQLException e) {
				logger.error(e);
			}			
		}
	}
	
	private void close(InputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch ( IOException ex ) {
				logger.error(ex);
			}
		}
	}
	
}

package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.utils.HashCode;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manages service exposure of binary and textual content.
 */
public interface IContentService extends IDirectWritingContentService {
    
    /**
     * Get the temporary directory used by the local content store.
     * 
     * @return the path to the temporary directory w.r.t. the server file system.
     */
    public String getTemporaryDirectoryPath();

    /**
     * The line delimiter the server platform uses, for callers that store text content and must
     * declare which delimiter it holds.
     */
    public LineDelimiter getPlatformLineDelimiter();
    
    
    /**
     * Store the specified stream in the content store.
     * 
     * @param charset the charset to encode the content identified by the stream
     * @param contentType the MIME type of the content identified by the stream
     * @param content a stream identifying the content to store
     * @param length the length of the content
     * 
     * @return the IContent representing the stored content
     * 
     * @throws TeamRepositoryException
     */
    public IContent storeContent(String charset, String contentType, InputStream content, long length) throws TeamRepositoryException;

    /**
     * Store the specified text into the content store.
     * 
     * @param charset the charset to encode the text
     * @param text the text to store
     * @param clientAuthoredKey the client supplied key for the content
     * 
     * @return the IContent representing the stored content
     * 
     * @throws TeamRepositoryException
     */
    public IContent storeText(String charset, String text, UUID clientAuthoredKey) throws TeamRepositoryException;

    /**
     * Store the specified stream in the content store.
     * 
     * @param charset the charset to encode the content identified by the stream
     * @param contentType the MIME type of the content identified by the stream
     * @param content a stream identifying the content to store
     * @param length the length of the content
     * @param clientAuthoredKey the client supplied key for the content
     * 
     * @return the IContent representing the stored content
     * 
     * @throws TeamRepositoryException
     */
    public IContent storeContent2(String charset, String contentType, InputStream content, long length, UUID clientAuthoredKey) throws TeamRepositoryException;

    /**
     * Store the specified stream in the content store.
     * <p>
     * The caller has to specify the line delimiter found in the contents provided.
     * 
     * @param charset the charset to encode the content identified by the stream
     * @param contentType the MIME type of the content identified by the stream
     * @param delimiter the line delimiter used by the supplied stream contents
     * @param contents a stream identifying the content to store
     * @param length the length of the content
     * @param clientAuthoredKey the client supplied key for the content
     * @param originalContentHash the hash of the original content
     * 
     * @return the IContent representing the stored content
     * 
     * @throws TeamRepositoryException
     */
    public IContent storeContent3(String charset, String contentType, LineDelimiter delimiter, InputStream contents, long length, UUID clientAuthoredKey, HashCode originalContentHash) throws TeamRepositoryException;

	/**
	 * Writes the stored bytes of the given content to the caller's stream; closing the stream
	 * stays with the caller.
	 */
	public void retrieveContent(IContent content, OutputStream stream) throws TeamRepositoryException;
}

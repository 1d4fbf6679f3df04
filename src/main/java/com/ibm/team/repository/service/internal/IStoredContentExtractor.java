/*
 * Callback for readContent that consumes one StoredContent and may fail with IOException.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.db.filestorage.StoredContent;

import java.io.IOException;

public interface IStoredContentExtractor {
	
	public void extract(StoredContent storedContent) throws IOException;

}

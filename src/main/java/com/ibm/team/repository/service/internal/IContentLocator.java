package com.ibm.team.repository.service.internal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds stored content by file location and opens streams to read it.
 */
public interface IContentLocator {

	boolean contentExists(String contentFileLocation) throws IOException;
	InputStream getInputStream(String contentFileLocation) throws IOException;
	/**
	 * Release any connection or locks held by the content locator
	 */
	void cleanup();

	
}

package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.internal.impl.TarFileContentLocator;
import com.ibm.team.repository.migration.internal.nls.Messages;

import java.io.IOException;
import java.io.InputStream;

/**
 * Singleton class that is used to manage access to Migration item content. An attempt to fetch
 * content for a specified content ID is delegated to the configured content locator.
 */
public class MigrationContentManager 
{
	private static final String CONTENT_MUST_NOT_BE_NULL = "MigrationContentManager.ContentMustNotBeNull"; //$NON-NLS-1$
	private static final String CONTENT_LOCATOR_NOT_INITIALIZED = "MigrationContentManager.ContentLocatorNotInitialized"; //$NON-NLS-1$

	/**
	 * Public and non-final, so this instance can be replaced by other code.
	 */
	public static MigrationContentManager INSTANCE = new MigrationContentManager();

	/**
	 * Must be set through setContentLocator before any fetch; there is one locator shared by all
	 * callers of the singleton.
	 */
	private TarFileContentLocator contentLocator;

	private MigrationContentManager() {
	}

	
	/**
	 * Set the content locator for the current migration extract storage.
	 */
	public void setContentLocator(TarFileContentLocator contentLocator) 
	{
		this.contentLocator = contentLocator;
	}

	
	/**
	 * Fetch the content for the specified content ID.
	 * 
	 * The content locator must have been set before content is fetched.
	 * 
	 * @return InputStream for content.
	 */
	public InputStream fetchContent(IContent content) throws IOException
	{
		// Checked before the argument so a missing locator is reported even for a null content.
		if (contentLocator == null) {
			// Something is seriously wrong. Migration is not initialized.
			throw new RuntimeException(Messages.getServerString(CONTENT_LOCATOR_NOT_INITIALIZED));
		}

		if (content == null) {
			throw new IllegalArgumentException(Messages.getServerString(CONTENT_MUST_NOT_BE_NULL));
		}
		
		UUID contentId = content.getContentId();

		// Content is looked up by the UUID string value of the content ID.
		InputStream inputStream = contentLocator.getInputStream(contentId.getUuidValue());

		return inputStream;
	}
}

package com.ibm.team.repository.migration.internal.textindex;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.textindex.ITextIndexer;

/**
 * Description of a plug-in that provides a TextIndexer implementation.
 */
public interface ITextIndexerDescriptor {
	/**
	 * Element name of a reindexer declaration; descriptors read their "name" attribute through
	 * NAME_ATTRIBUTE below.
	 */
	public static final String ELEMENT = "textIndexer";
	
	/**
	 * Optional attribute; when absent the indexer is later logged under its class name.
	 */
	public static final String NAME_ATTRIBUTE = "name";
	
	/**
	 * Determine any extension service information for the TextIndexer.
	 * @return the descriptor declared in the extensionService
	 */
	public IExtensionServiceElementDescriptor<ITextIndexer> getExtensionServiceElementDescriptor();
	
	/**
	 * Name attribute declared in the textIndexer
	 * @return the name. might be null if no name was provided 
	 */
	public String getNameAttribute();
}

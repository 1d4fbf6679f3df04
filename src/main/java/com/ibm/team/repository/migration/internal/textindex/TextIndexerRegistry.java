/*
 * Reads the extensions declared on the reindexer extension point and turns each one into a
 * descriptor. It starts each descriptor's extension service and keeps the started descriptors in a
 * list, which is guarded by synchronizing on the list itself. getTextIndexers() walks that list,
 * asks each extension service for its implementation, sets the declared name on it and returns the
 * indexers it found. When an extension is removed, its descriptor is dropped from the list.
 * INSTANCE is the one registry, and the text indexer service reads from it.
 */
package com.ibm.team.repository.migration.internal.textindex;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.textindex.ITextIndexer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Provides access to all registered TextIndexer implementations
 */
public class TextIndexerRegistry extends ExtensionRegistryReader<ITextIndexerDescriptor> {
	public static final TextIndexerRegistry INSTANCE = new TextIndexerRegistry();
	
	private static final String PLUGIN_ID = "com.ibm.team.repository.service";
	private static final String REINDEXER_EXTENSION_POINT = "reindexer";
	
	private static final Log LOGGER = LogFactory.getLog(TextIndexerRegistry.class);

	private List<ITextIndexerDescriptor> indexDescriptors;
	
	/**
	 * The constructor is private so that INSTANCE is the only registry. The list starts empty with
	 * an initial capacity of two.
	 */
	private TextIndexerRegistry() {
		super(PLUGIN_ID, REINDEXER_EXTENSION_POINT);
		setTextIndexDescriptors(new ArrayList<ITextIndexerDescriptor>(2));
	}

	@Override
	protected ITextIndexerDescriptor handleExtensionAdded(IConfigurationElement extension) throws Exception {
		ITextIndexerDescriptor indexDescriptor = null;
		try {
			// If the descriptor cannot be built, the error is logged and null is returned, so the
			// element is never listed.
			indexDescriptor = new TextIndexerDesciptor(extension);
		} catch (IllegalArgumentException iae) {
			String errorMsg = Messages.getServerString("Illegal extension");
			LOGGER.error(errorMsg);
			return null;
		}
		
		// The descriptor is listed only after start() succeeds, so a failed start leaves it
		// unregistered and it is not queried by getTextIndexers().
		IExtensionServiceElementDescriptor<ITextIndexer> extensionServiceElementDescriptor = indexDescriptor.getExtensionServiceElementDescriptor();
		try {
			extensionServiceElementDescriptor.start();
		} catch (Exception e) {
			String errMsg = e.getMessage();
			LOGGER.error(errMsg, e);
			return null;
		}
		
		// This locks the list object that the constructor set once. The contains check keeps a
		// descriptor equal to one already listed from being added a second time.
		synchronized (indexDescriptors) {
			List<ITextIndexerDescriptor> indexDescriptors = getTextIndexerDescriptors();
			if(!indexDescriptors.contains(indexDescriptor)){
				indexDescriptors.add(indexDescriptor);
			}
		}
		
		return indexDescriptor;
	}
	
	@Override
	protected void handleExtensionRemoved(IConfigurationElement extension, ITextIndexerDescriptor descriptor) throws Exception {
		synchronized (indexDescriptors) {
			List<ITextIndexerDescriptor> indexDescriptors = getTextIndexerDescriptors();
			// Removing a descriptor that is not in the list changes nothing.
			indexDescriptors.remove(descriptor);
		}
	}
	
	private List<ITextIndexerDescriptor> getTextIndexerDescriptors() {
		return indexDescriptors;
	}
	
	private void setTextIndexDescriptors(List<ITextIndexerDescriptor> indexDescriptors) {
		this.indexDescriptors = indexDescriptors;
	}
	
	/**
	 * Builds a new list on each call. It leaves out any descriptor whose implementation is null or
	 * fails to load.
	 */
	public List<ITextIndexer> getTextIndexers(){
		List<ITextIndexerDescriptor> indexDescriptors = getTextIndexerDescriptors();
		if(indexDescriptors == null){
			return new ArrayList<ITextIndexer>(0);
		}
		
		List<ITextIndexer> textIndexers = new ArrayList<ITextIndexer>(indexDescriptors.size());
		for (ITextIndexerDescriptor textIndexerDescriptor : indexDescriptors) {
			ITextIndexer textIndexer = getTextIndexer(textIndexerDescriptor);
			if(textIndexer != null){
				textIndexers.add(textIndexer);
			}
		}
		return textIndexers;
	}
	

	private ITextIndexer getTextIndexer(ITextIndexerDescriptor textIndexerDescriptor) {
		IExtensionServiceElementDescriptor<ITextIndexer> extensionServiceElementDescriptor = textIndexerDescriptor.getExtensionServiceElementDescriptor();

		ITextIndexer textIndexer = null;
		try {
			// getImplementation may return null, in which case no name is set. If it throws
			// TeamServiceRegistryException, the error is logged and null is returned, so the
			// caller skips this descriptor.
			textIndexer = extensionServiceElementDescriptor.getImplementation();
			if (textIndexer == null) {
				return null;
			}
			String name = textIndexerDescriptor.getNameAttribute();
			// The name attribute may be null. It is passed unchanged, and the service then falls
			// back to the class name when logging.
			textIndexer.setName(name);
		} catch (TeamServiceRegistryException e) {
			String errMsg = e.getMessage();
			LOGGER.error(errMsg, e);
		}
		return textIndexer;
	}
}

/*
 * Wraps a plug-in configuration element as a text indexer description, keeping the element's name
 * attribute and its nested extensionService child so that a registry can later start and load the
 * indexer implementation. The base class receives the element together with the fixed name in
 * NAME. initialize() reads the name attribute, and processChild() picks out the extensionService
 * child from the element's children.
 */
package com.ibm.team.repository.migration.internal.textindex;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.textindex.ITextIndexer;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Description of a plug-in that provides a TextIndexer implementation.
 */
public class TextIndexerDesciptor extends AbstractElementDescriptor implements ITextIndexerDescriptor {
	private static final String NAME = "reindexer";

	private String nameAttribute;
	private IExtensionServiceElementDescriptor<ITextIndexer> extensionServiceElementDescriptor;
	
	/**
	 * Construct a description for a TextIndexer from the specified configuration element
 	 * @param element assumed to be a IConfigurationElement named {@value #NAME}
	 */
	TextIndexerDesciptor(IConfigurationElement element){
		super(element, NAME);
	}
	
	@Override
	protected void initialize() {
		super.initialize();
		// The value may be null when the element declares no name; the registry passes it to the
		// indexer unchanged.
		setNameAttribute(getAttribute(ITextIndexerDescriptor.NAME_ATTRIBUTE));
	}

	public String getNameAttribute() {
		return nameAttribute;
	}
	
	private void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}
	
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The match ignores case, and if several extensionService children appear, the last one
		// processed replaces the others. If there is none, the descriptor field stays null. Any
		// other child is handed to the base class.
		if(name.equalsIgnoreCase("extensionService")) {
			IExtensionServiceElementDescriptor<ITextIndexer> descriptor = new ExtensionServiceElementDescriptor<ITextIndexer>(child, ITextIndexer.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			super.processChild(child);
		}
	}

	public IExtensionServiceElementDescriptor<ITextIndexer> getExtensionServiceElementDescriptor(){
		return extensionServiceElementDescriptor;
	}
	
	private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<ITextIndexer> extensionServiceElementDescriptor){
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
}

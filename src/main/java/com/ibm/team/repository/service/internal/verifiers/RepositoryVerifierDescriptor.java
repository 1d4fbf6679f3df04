/*
 * Describes one repository verifier extension element. A child named extensionService (matched
 * ignoring case) is wrapped in an extension service descriptor typed to IRepositoryVerifier and
 * kept for the registry to start, stop and query. Validation adds a rule to the inherited element
 * checks: the element must have exactly one child. Printing appends the kept descriptor under the
 * extensionService label.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import org.eclipse.core.runtime.IConfigurationElement;

class RepositoryVerifierDescriptor extends AbstractElementDescriptor implements
		IRepositoryVerifierDescriptor {
	private static final String NLS_INVALID_EXTENSION = "RepositoryVerifierDescriptor.InvalidExtension"; //$NON-NLS-1$

	private IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor;

	RepositoryVerifierDescriptor(IConfigurationElement element) {
		super(element, "repositoryVerifier"); //$NON-NLS-1$
	}

	/**
	 * Only a child count of exactly 1 passes. A count of 0 or 2 builds a localized message from
	 * the bundle's symbolic name, the element name and the expected child name, then throws
	 * IllegalArgumentException.
	 */
	private void checkChildren() {
		int children = getNumberOfChildren();
		if (children == 1) {
			return;
		}
		String pattern = Messages.getString(NLS_INVALID_EXTENSION);
		String bundleSymbolicName = getBundleSymbolicName();
		String elementName = getElementName();
		String message = NLS.bind(pattern, bundleSymbolicName, new Object[] {
				elementName, "extensionService" }); //$NON-NLS-1$
		throw new IllegalArgumentException(message);
	}

	@Override
	protected void checkElement() {
		// The inherited checks run first, so the child-count rule applies only to elements that
		// pass them.
		super.checkElement();
		checkChildren();
	}

	public IExtensionServiceElementDescriptor<IRepositoryVerifier> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
		Object value = getExtensionServiceElementDescriptor();
		printOn(buffer, "extensionService", value); //$NON-NLS-1$
	}

	@Override
	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		printExtensionServiceElementDescriptorOn(buffer);
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Matching ignores case, so extensionservice also counts. Any other child goes to the
		// inherited handling, and a second match would replace the first stored descriptor.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor = new ExtensionServiceElementDescriptor<IRepositoryVerifier>(
					child, IRepositoryVerifier.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			super.processChild(child);
		}
	}

	private void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
}

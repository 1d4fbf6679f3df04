/*
 * Holds one registry change as a kind code plus the localizing extension point and extension it
 * concerns, all fixed at construction.
 */
package com.ibm.team.repository.service.internal.registry;

import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IExtensionPoint;

public class ClientLocalizingExtensionDelta implements IExtensionDelta {

	private final int fKind;

	private final IExtensionPoint fExtensionPoint;

	private final IExtension fExtension;

	/**
	 * The parameters accept only the localizing wrapper types, so the getters return wrapped
	 * objects typed as the plain platform interfaces.
	 */
	public ClientLocalizingExtensionDelta(int kind, ClientLocalizingExtensionPoint extensionPoint,
			ClientLocalizingExtension extension) {
		fKind = kind;
		fExtensionPoint = extensionPoint;
		fExtension = extension;
	}

	public IExtension getExtension() {
		return fExtension;
	}

	public IExtensionPoint getExtensionPoint() {
		return fExtensionPoint;
	}

	public int getKind() {
		return fKind;
	}

}

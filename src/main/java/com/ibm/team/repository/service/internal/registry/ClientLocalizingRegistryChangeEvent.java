/*
 * Answers each delta query by running it against the underlying event and then swapping each
 * underlying delta for its localizing counterpart from a map that the registry fills while it
 * processes that same event. The event keeps no state besides that map and the underlying event,
 * so each query result is rebuilt on every call.
 */
package com.ibm.team.repository.service.internal.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionDelta;
import org.eclipse.core.runtime.IRegistryChangeEvent;

/**
 * A read-only registry change event that answers the localizing deltas
 * recorded for the deltas of an underlying registry change event. Underlying
 * deltas without a localizing counterpart are left out.
 */
public class ClientLocalizingRegistryChangeEvent implements
		IRegistryChangeEvent {

	/**
	 * Keys are the underlying delta objects, so a lookup only succeeds when the underlying event
	 * hands back deltas that match these keys.
	 */
	private Map<IExtensionDelta, ClientLocalizingExtensionDelta> fWrappedDeltas;
	private IRegistryChangeEvent fUnderlyingEvent;
	
	public ClientLocalizingRegistryChangeEvent(
			Map<IExtensionDelta, ClientLocalizingExtensionDelta> deltaMap,
			IRegistryChangeEvent underlyingEvent) {
		// The map is kept without copying, so later changes to the caller's map show through in
		// this event's answers.
		this.fWrappedDeltas = deltaMap;
		this.fUnderlyingEvent = underlyingEvent;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IRegistryChangeEvent#getExtensionDeltas(java.lang.String,
	 *      java.lang.String)
	 */
	public IExtensionDelta[] getExtensionDeltas(String namespace,
			String extensionPoint) {
		IExtensionDelta[] deltas = this.fUnderlyingEvent.getExtensionDeltas(namespace,
				extensionPoint);
		return getWrappedDeltas(deltas);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IRegistryChangeEvent#getExtensionDeltas(java.lang.String)
	 */
	public IExtensionDelta[] getExtensionDeltas(String namespace) {
		IExtensionDelta[] deltas = this.fUnderlyingEvent.getExtensionDeltas(namespace);
		return getWrappedDeltas(deltas);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IRegistryChangeEvent#getExtensionDeltas()
	 */
	public IExtensionDelta[] getExtensionDeltas() {
		IExtensionDelta[] deltas = this.fUnderlyingEvent.getExtensionDeltas();
		return getWrappedDeltas(deltas);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.IRegistryChangeEvent#getExtensionDelta(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public IExtensionDelta getExtensionDelta(String namespace,
			String extensionPoint, String extension) {
		IExtensionDelta underlyingDelta = this.fUnderlyingEvent.getExtensionDelta(namespace,
				extensionPoint, extension);
		if (underlyingDelta != null) {
			// Null also comes back when the underlying delta was never wrapped, such as a delta
			// with no extension point.
			return fWrappedDeltas.get(underlyingDelta);
		}
		return null;
	}
	
	private IExtensionDelta[] getWrappedDeltas( IExtensionDelta[] underlyingDeltas) {
		List<IExtensionDelta> wrappedDeltas = new ArrayList<IExtensionDelta>();
		for (int i = 0; i < underlyingDeltas.length; i++) {
			// Underlying order is kept: for underlying deltas [a, b, c] where only a and c are
			// mapped, the result is [wrapped a, wrapped c], and an empty input gives an empty
			// array.
			IExtensionDelta wrappedDelta = this.fWrappedDeltas.get(underlyingDeltas[i]);
			if (wrappedDelta != null) {
				wrappedDeltas.add(wrappedDelta);
			}
		}
		return wrappedDeltas.toArray(new IExtensionDelta[wrappedDeltas.size()]);
	}
}

/*
 * Marshals EObjects as the parent marshaller does, except that attributes of the repository
 * Timestamp type are written as decimal milliseconds since the epoch.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.common.model.RepositoryPackage;

import java.sql.Timestamp;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public class DocumentMarshaller extends EObjectMarshaller {

	public DocumentMarshaller() {
		super();
	}

	public DocumentMarshaller(Map options) {
		super(options);
	}

	@Override
	protected String serializeEAttributeValue(EObject eObject, EAttribute attribute) throws MarshallingException {
		if (attribute.getEType() != RepositoryPackage.eINSTANCE.getTimestamp()) {
			String result = super.serializeEAttributeValue(eObject, attribute);
			return result;
		}
		Object objectValue = eObject.eGet(attribute);
		// An unset timestamp yields null rather than a string.
		if (objectValue == null) {
			return null;
		}
		Timestamp ts = (Timestamp)objectValue;
		// getTime keeps only whole milliseconds, so 1000 ms becomes "1000" and any finer
		// nanoseconds are dropped.
		long ms = ts.getTime();
		String result = Long.toString(ms);
		return result;
	}
}

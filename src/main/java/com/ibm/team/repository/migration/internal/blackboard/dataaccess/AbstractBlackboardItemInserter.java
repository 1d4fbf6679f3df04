/*
 * Binds EMF objects as blob parameters of a prepared statement for the blackboard row writers. One
 * marshaller for the migration format is shared by all instances. Subclasses supply the SQL and
 * the bind calls, and read the useGZIP flag to choose a compressed or a raw blob for each row. A
 * null object binds a null blob on either path.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.service.internal.dataaccess.AbstractRow;

import java.sql.PreparedStatement;

import org.eclipse.emf.ecore.EObject;

public abstract class AbstractBlackboardItemInserter extends AbstractRow {

	private static final Marshaller eObjectMarshaller = MarshalFactory.eINSTANCE
			.getMarshaller(MarshallerType.MIGRATION_LITERAL);

	/**
	 * Starts true, so subclasses take the gzip path unless a caller clears this before parameters
	 * are bound.
	 */
	protected boolean useGZIP = true;

	public AbstractBlackboardItemInserter() {
		// The cast picks the ItemHandle overload of the super constructor for the null owner.
		super((ItemHandle) null);
	}

	public AbstractBlackboardItemInserter(ItemHandle owner) {
		super(owner);
	}

	/**
	 * Writes the gzip-marshalled bytes of value to parameter index. A reader needs a separate
	 * encoding column to tell these bytes apart from those written by setDocument.
	 */
	protected void setDocumentGZIP(PreparedStatement ps, String colName,
			int index, EObject value) throws InternalRepositoryException {
		if (value != null) {
			byte[] b = marshalObjectToBytesUsingGzip(eObjectMarshaller, value);
			this.setBlob(ps, colName, index, b);
		} else {
			setBlob(ps, colName, index, null);
		}
	}

	protected void setDocument(PreparedStatement ps, String colName,
			int index, EObject value) throws InternalRepositoryException {
		if (value != null) {
			byte[] b = marshalObjectToBytes(eObjectMarshaller, value);
			this.setBlob(ps, colName, index, b);
		} else {
			setBlob(ps, colName, index, null);
		}
	}
}

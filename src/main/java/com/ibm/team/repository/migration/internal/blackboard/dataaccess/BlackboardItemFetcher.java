/*
 * Reads one marshalled object from the current result-set row. The column at the given index holds
 * an encoding code and the next column holds the serialized bytes. Code 2 is ungzipped before it
 * is deserialized, and any other code is read raw. processRow() starts at column 1 and keeps the
 * result for getEncodedObject, which returns null until a row has been processed.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectMarshaller;
import com.ibm.team.repository.service.internal.dataaccess.AbstractObjectFetcher;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BlackboardItemFetcher extends AbstractObjectFetcher {

	protected Object object = null;

	protected Marshaller eObjectMarshaller;

	public BlackboardItemFetcher(Marshaller eObjectMarshaller, ResultSet rs) {
		super(rs);

		this.eObjectMarshaller = eObjectMarshaller;
	}

	protected void processRow() throws InternalRepositoryException, SQLException {
		object = processRow(1);
	}

	/**
	 * The post-increment reads the encoding at index and the bytes at index + 1. For example,
	 * processRow(1) reads columns 1 and 2.
	 */
	protected Object processRow(int index) throws InternalRepositoryException, SQLException {

		int encoding = getEncoding(index++);

		InputStream is;

		// encoding 2 = gzip
		if (encoding == 2)
			is = this.getUnGzippedBinaryStream(index);
		else
			is = this.getRawBinaryStream(index);

		// The cast needs the marshaller given to the constructor to be an EObjectMarshaller, or it
		// throws a ClassCastException.
		return deserializeObject((EObjectMarshaller) eObjectMarshaller, is, encoding);
	}

	public Object getEncodedObject() {
		return object;
	}
}

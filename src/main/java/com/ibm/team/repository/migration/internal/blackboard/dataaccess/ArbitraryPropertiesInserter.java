/*
 * Inserts one key/properties row into the blackboard arbitrary-properties table. The key and the
 * properties object are fixed at construction. setParameters binds the key, then an encoding code,
 * then the marshalled properties, gzip or raw according to the inherited useGZIP flag. The table
 * and column names in the SQL are written in braces, and needsRewrite always returns true.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;

import java.sql.PreparedStatement;

public class ArbitraryPropertiesInserter extends AbstractBlackboardItemInserter {

	static private final String insertArbitraryPropertiesSQL;

	static {
		// The SQL is built once per class load and shared by every instance.
		StringBuffer query = new StringBuffer();
		query.append("Insert Into {");
		query.append("BLACKBOARD.ARBITRARY_PROPERTIES");
		query.append("} ({KEY_COL}, {VAL_ENCODING}, {ARBITRARY_PROPERTIES_VALUE})");
		query.append(" VALUES (?, ?, ?)");
		insertArbitraryPropertiesSQL = query.toString();
	}

	private String key;

	private ArbitraryProperties arbitraryProperties;

	public ArbitraryPropertiesInserter(String key,
			ArbitraryProperties arbitraryProperties) {
		super();
		this.key = key;
		this.arbitraryProperties = arbitraryProperties;
	}

	public String getSQL() {
		return insertArbitraryPropertiesSQL;
	}

	public void setParameters(PreparedStatement ps)
			throws TeamRepositoryException {
		// Parameter indexes follow the VALUES order: key 1, encoding 2, value blob 3.
		this.setString(ps, "KEY_COL", 1, key);

		// encoding 2 = gzip, 1 = raw
		if (useGZIP) {
			// The stored code must match how the blob was marshalled, because
			// BlackboardItemFetcher ungzips only when it reads 2.
			this.setInt(ps, "VAL_ENCODING", 2, 2);
			this.setDocumentGZIP(ps, "ARBITRARY_PROPERTIES_VALUE", 3,
					arbitraryProperties);
		} else {
			this.setInt(ps, "VAL_ENCODING", 2, 1);
			this.setDocument(ps, "ARBITRARY_PROPERTIES_VALUE", 3,
					arbitraryProperties);
		}
	}

	public boolean needsRewrite() {
		return true;
	}
}

/*
 * Replaces the encoding and value of the arbitrary-properties row with a given key. It marshals
 * the properties gzip or raw by the inherited useGZIP flag, the same way the inserter does. If no
 * row has the key, the update matches nothing.
 */
package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.internal.blackboard.ArbitraryProperties;

import java.sql.PreparedStatement;

public class ArbitraryPropertiesUpdater extends
		AbstractBlackboardItemInserter {

	static private final String updateArbitraryPropertiesSQL;

	static {

		StringBuffer query = new StringBuffer();
		query.append("Update {");
		query.append("BLACKBOARD.ARBITRARY_PROPERTIES");
		// The key sits in the WHERE clause, so it is bound last, after the two SET values.
		query.append("} Set {VAL_ENCODING} = ?, {ARBITRARY_PROPERTIES_VALUE} = ? Where {KEY_COL} = ?");
		updateArbitraryPropertiesSQL = query.toString();

	}

	private String key;

	private ArbitraryProperties arbitraryProperties;

	public ArbitraryPropertiesUpdater(String key,
			ArbitraryProperties arbitraryProperties) {
		super();
		this.key = key;
		this.arbitraryProperties = arbitraryProperties;
	}

	public String getSQL() {
		return updateArbitraryPropertiesSQL;
	}

	public void setParameters(PreparedStatement ps)
			throws TeamRepositoryException {

		// encoding 2 = gzip, 1 = raw
		if (useGZIP) {
			// Indexes follow placeholder order: encoding 1, value 2, key 3. The encoding code must
			// agree with the marshalling path chosen here.
			this.setInt(ps, "VAL_ENCODING", 1, 2);
			this.setDocumentGZIP(ps, "ARBITRARY_PROPERTIES_VALUE", 2,
					arbitraryProperties);
		} else {
			this.setInt(ps, "VAL_ENCODING", 1, 1);
			this.setDocument(ps, "ARBITRARY_PROPERTIES_VALUE", 2,
					arbitraryProperties);
		}

		// Binds the key to the third placeholder, the one in the WHERE clause.
		this.setString(ps, "KEY_COL", 3, key);
	}

	public boolean needsRewrite() {
		return true;
	}

}

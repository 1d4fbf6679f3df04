/*
 * Removes rows from the repository content storage table whose claimed flag is false and whose
 * modification time is older than a configured age. The class gives its superclass a select
 * statement that finds the keys of such rows, a delete statement that removes one row by key, and
 * hooks that bind the parameters of each. It returns null as its done statement.
 */
package com.ibm.team.repository.service.internal.dataaccess.delete;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class UnclaimedContentCleanup extends AbstractBackgroundDeleter {

	private static final String SELECT =
		"SELECT {UUID} FROM {REPOSITORY.CONTENT_STORAGE} " + //$NON-NLS-1$
			"WHERE {claimed} = ? AND {MODIFIED}  < ?"; //$NON-NLS-1$
	
	private static final String DELETE = 
			"DELETE FROM {REPOSITORY.CONTENT_STORAGE} " + //$NON-NLS-1$
				" WHERE {claimed} = ? AND {UUID} = ?"; //$NON-NLS-1$
		
	private static final String DONE = null;
	private final long maxUnclaimedAgeMs;

	public UnclaimedContentCleanup(long maxUnclaimedAgeMs) {
		super(null);
		// Zero and negative ages are rejected, because they would put the cutoff at or after the
		// current time.
		if (maxUnclaimedAgeMs <= 0) {
			throw new IllegalArgumentException(NLS.bind("maxUnclaimedAgeMs must be positive: {0}", Long.valueOf(maxUnclaimedAgeMs))); //$NON-NLS-1$
		}	
		this.maxUnclaimedAgeMs = maxUnclaimedAgeMs;
		
	}
	
	@Override
	protected String getSelectStatement() {
		return SELECT;
	}

	@Override
	protected String getDeleteStatement() {
		return DELETE;
	}

	@Override
	protected String getDoneStatement() {
		return DONE;
	}

	@Override
	protected void selectKeysSetParameters(PreparedStatement ps) throws SQLException {
		// The cutoff is the current time minus the allowed age; with now at 1,000,000 ms and an
		// age of 60,000 ms it is 940,000 ms, and only rows modified strictly before it are
		// selected.
		long now = System.currentTimeMillis();
		long then = now - maxUnclaimedAgeMs;
		Timestamp ts = new Timestamp(then);
		ps.setBoolean(1, false);
		// Some database providers store timestamps as long values, so the cutoff is bound as
		// milliseconds there and as a Timestamp everywhere else.
		if(RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
			ps.setLong(2, ts.getTime());
		}
		else {
			ps.setTimestamp(2, ts);
		}
	}

	@Override
	protected void deleteWithKeySetParameters(PreparedStatement ps, String key) throws SQLException {
		// The delete checks claimed = false again, so a row that was claimed after the key was
		// selected no longer matches and is kept.
		ps.setBoolean(1, false);
		ps.setString(2, key);
	}
}

/*
 * Base for wrappers that hand out result sets: each non-null driver result set is wrapped and kept
 * in a locked list until it is closed individually or openResultSetsClosed flushes them all.
 */
package com.ibm.team.repository.service.internal.db.jdbcwrappers.stat;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ResultSetProducer extends AbstractStatWrapper {

	private final List openResultSets = new ArrayList(1);
	
	public ResultSetProducer(ConnectionStatWrapper theConnection, long creationStart) {
		super(creationStart);
	}

	protected ResultSet wrap(ResultSet rs, String sql, long operationStart) { 
		// A null driver result set returns null and is not tracked.
		if (rs == null) {
			return null;
		}
		ResultSetStatWrapper wrapped = new ResultSetStatWrapper(this, rs, sql, operationStart);
		synchronized(openResultSets) {
			openResultSets.add(wrapped);
		}
		return wrapped;
	}
	public void openResultSetsClosed() {
		synchronized(openResultSets) {
			Iterator iter = openResultSets.iterator();
			while (iter.hasNext()) {
				ResultSetStatWrapper wrapper = (ResultSetStatWrapper)iter.next();
				 // Each wrapper records its data before the list is cleared, all under the same
				 // lock.
				 wrapper.recordData();
			}
			openResultSets.clear();
		}
	}
	void resultSetClosed(ResultSetStatWrapper wrapped) {
		synchronized(openResultSets) {
			openResultSets.remove(wrapped);
		} 
	}
		
}

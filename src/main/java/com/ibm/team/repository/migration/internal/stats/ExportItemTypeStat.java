/*
 * Extends ItemTypeStat with two export counters, errors and skipped items, which are set and read
 * with no checks.
 */
package com.ibm.team.repository.migration.internal.stats;

public class ExportItemTypeStat extends ItemTypeStat {

	protected long errorCount;
	protected long itemSkipped;
	
	public long getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(long errorCount) {
		this.errorCount = errorCount;
	}

	public long getItemSkipped() {
		return itemSkipped;
	}

	public void setItemSkipped(long value) {
		this.itemSkipped = value;
	}
}

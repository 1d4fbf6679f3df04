/*
 * Holds the counts and duration recorded for one item type: items, item states, skipped and error
 * tallies, and elapsed time. ExportStats fills in the name, item count, state count and duration,
 * and during validation logs the database and export stats of a type side by side.
 */
package com.ibm.team.repository.migration.internal.stats;

public class ItemTypeStat {
    protected String itemTypeName;
    protected long itemCount;
    protected long itemStatesCount;
    /**
     * The skipped and error tallies are never set by ExportStats; they stay 0 unless another
     * caller sets them.
     */
    protected long itemsSkippedCount;
    protected long itemStatesSkippedCount;
    protected long itemErrorCount;
    protected long itemStatesErrorCount;
    
    /**
     * Elapsed time between the type's begin and end events, as computed and stored by the caller.
     */
    protected long duration;
    
    public long getItemStatesCount() {
        return itemStatesCount;
    }
    public void setItemStatesCount(long itemStatesCount) {
        this.itemStatesCount = itemStatesCount;
    }
    public long getItemsSkippedCount() {
        return itemsSkippedCount;
    }
    public void setItemsSkippedCount(long itemsSkippedCount) {
        this.itemsSkippedCount = itemsSkippedCount;
    }
    public long getItemStatesSkippedCount() {
        return itemStatesSkippedCount;
    }
    public void setItemStatesSkippedCount(long itemStatesSkippedCount) {
        this.itemStatesSkippedCount = itemStatesSkippedCount;
    }
    public long getItemErrorCount() {
        return itemErrorCount;
    }
    public void setItemErrorCount(long itemErrorCount) {
        this.itemErrorCount = itemErrorCount;
    }
    public long getItemStatesErrorCount() {
        return itemStatesErrorCount;
    }
    public void setItemStatesErrorCount(long itemStatesErrorCount) {
        this.itemStatesErrorCount = itemStatesErrorCount;
    }
    public long getItemCount() {
        return itemCount;
    }
    public void setItemCount(long itemCount) {
        this.itemCount = itemCount;
    }
    public String getItemTypeName() {
        return itemTypeName;
    }
    public void setItemType(String itemTypeName) {
        this.itemTypeName=itemTypeName;
    }
    public long getDuration() {
        return duration;
    }
    public void setDuration(long duration) {
        this.duration = duration;
    }
    /**
     * Overloads rather than overrides Object.equals, so collections and equals(Object) still
     * compare by identity. Two stats are equal when both item count and item state count match;
     * name, duration and the skipped and error tallies are ignored. For example, 10 items with 12
     * states equals 10 and 12 for another type. A null argument throws NullPointerException.
     */
    public boolean equals(ItemTypeStat itemTypeStat) {
      if (this== itemTypeStat) {
        return true;
      }
      if (itemCount == itemTypeStat.getItemCount() &&
              itemStatesCount == itemTypeStat.getItemStatesCount()) {
        return true;
     }
      return false;
    }
    
}

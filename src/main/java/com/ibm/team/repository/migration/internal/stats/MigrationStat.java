/*
 * Offers export event methods that all do nothing, so calling any of them has no effect.
 */
package com.ibm.team.repository.migration.internal.stats;

public class MigrationStat {

    public void fireBeginExportItemTypeEvent(String namespaceUri, String itemTypeName) {
        // NOOP
    }

    public void fireBeginExportItemEvent(String itemTypeName, String itemId) {
        // NOOP
    }

    public void fireEndExportEvent() {
        // NOOP
    }

    public void fireBeginExportEvent() {
        // NOOP
    }

}

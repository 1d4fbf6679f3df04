/*
 * Tells an import whether an item may exist, was already imported, or is new.
 */
package com.ibm.team.repository.service.internal.dataaccess;

public enum ItemImportStatus {
    ITEM_MAY_EXIST,
    ITEM_ALREADY_IMPORTED,
    ITEM_IS_NEW
}

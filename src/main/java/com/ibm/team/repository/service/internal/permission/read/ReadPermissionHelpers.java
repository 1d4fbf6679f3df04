package com.ibm.team.repository.service.internal.permission.read;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.service.IContextManagerService;

/**
 * Rules shared by the services that check read permission.
 */
public final class ReadPermissionHelpers {

    private ReadPermissionHelpers() {
        // static members only
    }

    /**
     * Tells whether items of a type must be read only through the APIs of the component that owns
     * the type: always for internal types, and for application-managed types while read
     * permission is checked.
     *
     * @param contextManager the context manager
     * @param itemType the item type
     * @return true when the type is to be treated as application managed
     */
    public static boolean treatAsApplicationManaged(IContextManagerService contextManager, IItemType itemType) {
        // Internal types answer true whatever the read permission setting, so the context manager
        // is not consulted for them.
        if (itemType.isInternal()) {
            return true;
        }
        // Application-managed types count only while read permission checking is on; other types
        // never do.
        return itemType.isApplicationManaged() && contextManager.isReadPermissionEnabled();
    }
}

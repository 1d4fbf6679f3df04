package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * Helpers for the transport of items.
 */
public class TransportUtil {

    /**
     * Only static helpers, so no instances.
     */
    private TransportUtil() {
    }

    /**
     * Returns the entity tag of an item state: the item id and, when known, the state id. It
     * changes with every saved state of the item.
     *
     * @param handle the item or item handle
     * @return the entity tag, without quotes
     */
    public static String eTagFor(IItemHandle handle) {
        UUID itemId = handle.getItemId();
        // A null item id gives an empty prefix, so the tag is then "" or "." followed by the state
        // id.
        String tag = itemId == null ? "" : itemId.getUuidValue(); //$NON-NLS-1$
        if (handle.hasStateId()) {
            // For item id A and state id B the tag is "A.B".
            tag = tag + '.' + handle.getStateId().getUuidValue();
        }
        return tag;
    }
}

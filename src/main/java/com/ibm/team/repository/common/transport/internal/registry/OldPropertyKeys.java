/*
 * Static lookup from a property key to the set of older keys for it, built once when the class
 * loads. get is synchronized on the class, rejects a null key and returns null for unmapped keys.
 */
package com.ibm.team.repository.common.transport.internal.registry;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class OldPropertyKeys {

    private final static Map<String, Set<String>> OLD_PROPERTY_KEY_MAP;

    static {
        OLD_PROPERTY_KEY_MAP = new HashMap<String, Set<String>>(101);
        initialize();
    }

    public synchronized static Set<String> get(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key must not be null"); //$NON-NLS-1$
        }
        Set<String> oldKeys = OLD_PROPERTY_KEY_MAP.get(key);
        return oldKeys;
    }

    private static void initialize() {
    }
}

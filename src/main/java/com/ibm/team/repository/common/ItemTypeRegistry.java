package com.ibm.team.repository.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EPackage;

/**
 * The implementation of {@link IItemType.IRegistry}: item types keyed by namespace URI and name.
 */
final class ItemTypeRegistry implements IItemType.IRegistry {

    /** Registered types by "namespaceURI#name". */
    private final Map<String, IItemType> types = new HashMap<String, IItemType>();

    /** Registered types in registration order. */
    private final List<IItemType> ordered = new ArrayList<IItemType>();

    /**
     * Returns the type registered under the name and namespace, or <code>null</code>. If none is
     * registered yet, the namespace's model package is looked up once in the EMF package
     * registry, which initializes a package registered there lazily (and so registers its item
     * types).
     */
    public IItemType getItemType(String name, String namespaceURI) {
        String key = key(name, namespaceURI);
        synchronized (this) {
            IItemType type = types.get(key);
            // A miss with no namespace has no package to load, so it returns null at once.
            if (type != null || namespaceURI == null) {
                return type;
            }
        }
        // Called without holding the lock. Package initialization registers types through
        // addItemType, and other threads can keep registering and looking up while it runs.
        EPackage.Registry.INSTANCE.getEPackage(namespaceURI);
        synchronized (this) {
            // Looked up again. Still null if no package has that namespace or the package defines
            // no type of that name.
            return types.get(key);
        }
    }

    /**
     * Returns the registered types, in registration order.
     */
    public synchronized IItemType[] getAllItemTypes() {
        return ordered.toArray(new IItemType[ordered.size()]);
    }

    /**
     * Registers a type unless one with its name and namespace is registered already.
     */
    public synchronized IItemType addItemType(IItemType itemType) {
        String key = key(itemType.getName(), itemType.getNamespaceURI());
        IItemType existing = types.get(key);
        // The first registration wins. Callers must use the returned instance, since item types
        // are compared with ==.
        if (existing != null) {
            return existing;
        }
        types.put(key, itemType);
        ordered.add(itemType);
        return itemType;
    }

    private static String key(String name, String namespaceURI) {
        // For example "ns#Contributor". A null namespace gives the key "null#Contributor".
        return namespaceURI + '#' + name;
    }
}

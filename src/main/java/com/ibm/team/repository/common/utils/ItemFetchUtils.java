package com.ibm.team.repository.common.utils;

import com.ibm.team.repository.common.IItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Helpers for fetching items with the same properties as an item in hand.
 */
public final class ItemFetchUtils {

    private ItemFetchUtils() {
        // static helpers only
    }

    /**
     * Returns the property names to fetch so that the fetched state has the properties of the
     * given item: <code>null</code> (all properties) for a complete item, otherwise the names of
     * the non-transient properties the item has set.
     *
     * @param item a complete or partial item, e.g. a working copy just saved
     * @return the property names, or <code>null</code> for all properties
     */
    public static String[] getFetchItemProperties(IItem item) {
        if (item.isComplete()) {
            return null;
        }
        // The item may be an EObject itself or adapt to one. Without an EObject view there are no
        // features to list, so all properties are fetched.
        EObject eObject = item instanceof EObject ? (EObject) item : (EObject) item.getAdapter(EObject.class);
        if (eObject == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (EStructuralFeature feature : eObject.eClass().getEAllStructuralFeatures()) {
            // Only features the item has set are named. Transient features are left out because
            // EMF does not serialize them.
            if (!feature.isTransient() && eObject.eIsSet(feature)) {
                names.add(feature.getName());
            }
        }
        // A partial item with no set features gives an empty array, not null. That asks for no
        // properties rather than all of them.
        return names.toArray(new String[names.size()]);
    }
}

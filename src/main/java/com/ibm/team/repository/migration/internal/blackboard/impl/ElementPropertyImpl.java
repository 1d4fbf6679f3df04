/*
 * Holds one string key and one string value as an EMF map entry, and routes reflective access by
 * feature ID to the same fields that the typed getters and setters use. The hash is computed from
 * the key alone, so the entry's hash changes only when its key changes.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;

import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An entry of the string-to-string properties map of an arbitrary properties element.
 */
public class ElementPropertyImpl extends EObjectImpl implements BasicEMap.Entry<String, String> {

    private String key;

    private String value;

    /**
     * Creates an empty entry.
     */
    protected ElementPropertyImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return BlackboardPackage.Literals.ELEMENT_PROPERTY;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the previous value, as the java.util.Map.Entry contract requires, so map code can
     * report what was replaced.
     */
    public String setValue(String value) {
        String oldValue = this.value;
        this.value = value;
        return oldValue;
    }

    /**
     * A null key hashes to 0, and nothing is cached, so each call recomputes from the current key.
     */
    public int getHash() {
        return key == null ? 0 : key.hashCode();
    }

    public void setHash(int hash) {
        // the hash is always computed from the key
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case BlackboardPackage.ELEMENT_PROPERTY__KEY: return getKey();
            case BlackboardPackage.ELEMENT_PROPERTY__VALUE: return getValue();
        }
        // Feature IDs other than key and value go to EObjectImpl unchanged.
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case BlackboardPackage.ELEMENT_PROPERTY__KEY: setKey((String) newValue); return;
            case BlackboardPackage.ELEMENT_PROPERTY__VALUE: setValue((String) newValue); return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            // Only null counts as unset, so an empty string is reported as set.
            case BlackboardPackage.ELEMENT_PROPERTY__KEY: return key != null;
            case BlackboardPackage.ELEMENT_PROPERTY__VALUE: return value != null;
        }
        return super.eIsSet(featureID);
    }
}

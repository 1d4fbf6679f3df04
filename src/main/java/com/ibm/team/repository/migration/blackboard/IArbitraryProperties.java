/*
 * A typed key-value store for data that belongs to no item, filled through its setters and read
 * back by the same string keys. Each Java type (plain values, item handles, helpers, and their
 * dynamic forms) has a matching get and set pair. The migration data store saves such a set under
 * a unique key and returns it later. Instances come from the FACTORY singleton, which hands
 * creation to the EMF blackboard model.
 */
package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.migration.internal.blackboard.BlackboardFactory;

import java.sql.Timestamp;
import java.util.List;

public interface IArbitraryProperties {
    /**
     * Singleton and factory.
     */
    public static class Factory {
        /**
         * Create my implementation.
         * 
         * @return A new empty instance of my implementation.
         */
        public IArbitraryProperties createArtitraryProperties() {
            // Each call returns a new, empty EMF-backed object from the blackboard factory
            // singleton. FACTORY is the only Factory instance because its constructor is private.
            return BlackboardFactory.eINSTANCE.createArbitraryProperties();
        }

        /**
         * Hidden constructor. Prevent external instantiation. Use {@link IArbitraryProperties#FACTORY FACTORY}.
         */
        private Factory() {
        }
    }

    /**
     * Singleton.
     */
    public static final Factory FACTORY = new Factory();

    public String getString(String key);

    public UUID getUUID(String key);

    public int getInt(String key);

    public long getLong(String key);

    public double getDouble(String key);

    public boolean getBoolean(String key);

    public Timestamp getTimestamp(String key);

    public IItemHandle getReferencedItem(String key);

    public List<IItemHandle> getReferencedItems(String key);

    /**
     * Dynamic variants refer to items by their type, namespace, item id and state id as the old
     * repository knew them, so they work even when the new repository has no such type.
     */
    public IDynamicItemHandle getDynamicReferencedItem(String key);

    public List<IDynamicItemHandle> getDynamicReferencedItems(String key);

    public IHelper getReferencedHelper(String key);

    public List<IHelper> getReferencedHelpers(String key);

    public IDynamicElement getDynamicReferencedHelper(String key);

    public List<IDynamicElement> getDynamicReferencedHelpers(String key);

    /**
     * Setters mirror the getters one for one; a value should be read back through the getter of
     * the same type as its setter.
     */
    public void setString(String key, String value);

    public void setUUID(String key, UUID value);

    public void setInt(String key, int value);

    public void setLong(String key, long value);

    public void setDouble(String key, double value);

    public void setBoolean(String key, boolean value);

    public void setTimestamp(String key, Timestamp value);

    public void setReferencedItem(String key, IItemHandle value);

    public void setReferencedItems(String key, List<IItemHandle> value);

    public void setReferencedHelper(String key, IHelper value);

    public void setReferencedHelpers(String key, List<IHelper> value);

    public void setDynamicReferencedItem(String key, IDynamicItemHandle value);

    public void setDynamicReferencedItems(String key, List<IDynamicItemHandle> value);

    public void setDynamicReferencedHelper(String key, IDynamicElement value);

    public void setDynamicReferencedHelpers(String key, List<IDynamicElement> value);
}

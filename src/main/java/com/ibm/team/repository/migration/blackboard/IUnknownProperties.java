/*
 * Read-only typed access to the properties kept for an item, one getter per value kind, all keyed
 * by string. There are no setters here. IDynamicElement extends it, and the migration data store
 * returns it when properties saved for an item are fetched again.
 */
package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.sql.Timestamp;
import java.util.List;

public interface IUnknownProperties {
    public String getString(String key);

    public UUID getUUID(String key);

    public int getInt(String key);

    public long getLong(String key);

    public double getDouble(String key);

    public boolean getBoolean(String key);

    public Timestamp getTimestamp(String key);

    public IItemHandle getReferencedItem(String key);

    public List<IItemHandle> getReferencedItems(String key);

    public IDynamicItemHandle getDynamicReferencedItem(String key);

    public List<IDynamicItemHandle> getDynamicReferencedItems(String key);

    public IHelper getReferencedHelper(String key);

    public List<IHelper> getReferencedHelpers(String key);

    public IDynamicElement getDynamicReferencedHelper(String key);

    public List<IDynamicElement> getDynamicReferencedHelpers(String key);

    /**
     * Wrapped elements keep a model element together with its extra unknown properties, where a
     * plain handle would lose them.
     */
    public IWrappedElement getWrappedElement(String key);

    public List<IWrappedElement> getWrappedElements(String key);
}

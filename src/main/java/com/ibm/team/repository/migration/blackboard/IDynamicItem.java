package com.ibm.team.repository.migration.blackboard;

/**
 * State of an item of unknown type, described by its old handle and properties.
 */
public interface IDynamicItem extends IDynamicItemHandle, IDynamicElement {
    /**
     * @return true if this is the current state of the item.
     */
    public boolean isCurrent();
}

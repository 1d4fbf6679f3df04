package com.ibm.team.repository.migration.blackboard;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItemHandle;

/**
 * Wraps a reference whose role has extra attributes, keeping the reference and its unknown
 * properties together.
 */
public interface IWrappedElement {
    /**
     * @return the extra attributes and reference collections associated with the element
     */
    public IUnknownProperties getUnknownProperties();

    /**
     * The extra properties are kept apart from the referenced item or helper.
     */
    public void setUnknownProperties(IUnknownProperties unknownProperties);

    /**
     * @return a reference if the element is an IItemHandle, else null
     */
    public IItemHandle getReferencedItem();

    /**
     * Set either an item reference or a helper; the getter for the other kind returns null.
     */
    public void setReferencedItem(IItemHandle referencedItem);

    /**
     * @return a reference if the element is an IHelper, else null
     */
    public IHelper getHelper();

    /**
     * Use this when the wrapped element is a helper rather than an item.
     */
    public void setHelper(IHelper helper);

    /**
     * @return the FINAL element if the type of the model item is known
     */
    public Object getElement();
}

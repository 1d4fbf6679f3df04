package com.ibm.team.repository.common.internal.queryast;

/**
 * The item type of the item a feature path leads to (the root item for the empty path); compared
 * with an item type argument it tests the exact type.
 */
public class ItemTypePseudoVariable extends PseudoVariable {

    /**
     * @param feature the path to an item, or the empty path
     * @return a new node
     */
    public static ItemTypePseudoVariable create(FeaturePath feature) {
        ItemTypePseudoVariable node = new ItemTypePseudoVariable();
        node.set("feature", own(feature)); //$NON-NLS-1$
        return node;
    }

    /** @return the path to the item */
    public FeaturePath getFeature() {
        return (FeaturePath) get("feature"); //$NON-NLS-1$
    }

    @Override
    void print(StringBuilder b, int style) {
        // Both styles print the same "itemType(...)" wrapper; only the path inside follows the
        // style.
        b.append("itemType("); //$NON-NLS-1$
        print(b, getFeature(), style);
        b.append(')');
    }
}

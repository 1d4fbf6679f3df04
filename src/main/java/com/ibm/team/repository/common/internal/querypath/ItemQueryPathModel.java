package com.ibm.team.repository.common.internal.querypath;

import com.ibm.team.repository.common.internal.queryast.Comparison;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.InList;
import com.ibm.team.repository.common.internal.queryast.ItemTypePseudoVariable;
import com.ibm.team.repository.common.internal.queryast.QueryDataElement;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IItemTypeInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDField;

import org.eclipse.emf.ecore.EClass;

/**
 * The query model of an item: a query root, or an item reached by a reference. Its identity
 * predicates compare the item id; the type test compares the item's exact type.
 */
public class ItemQueryPathModel extends QueryPathModel implements IItemQueryModel {

    /**
     * Creates a ROOT model.
     *
     * @param itemEClass the item class queried
     */
    public ItemQueryPathModel(EClass itemEClass) {
        super(itemEClass);
    }

    /**
     * Creates the model of the item a reference leads to.
     *
     * @param parent the model the reference belongs to
     * @param reference the name of the reference
     */
    public ItemQueryPathModel(QueryPathModel parent, String reference) {
        super(parent, reference);
    }

    /** @return the item id field */
    public IUUIDField itemId() {
        // The path is relative to this model, so for a model reached by reference owner this is
        // owner.itemId.
        return uuidField("itemId"); //$NON-NLS-1$
    }

    /** @return the state id field */
    public IUUIDField stateId() {
        return uuidField("stateId"); //$NON-NLS-1$
    }

    public IPredicate _eq(IItemHandleInputArg arg) {
        // itemId() builds a FeaturePath.UUIDField, so the first cast holds. The argument cast
        // requires the input arg to be a QueryDataElement.
        return Comparison.create(Comparison.EQ, (FeaturePath) itemId(), (QueryDataElement) arg);
    }

    public IPredicate _in(IItemHandleInputArg... args) {
        // The item id is compared against every handle argument.
        return InList.create((FeaturePath) itemId(), args);
    }

    public IPredicate _isTypeOf(IItemTypeInputArg arg) {
        // This path leads to the item itself, not to a feature of it ("" for a root model). The
        // pseudo variable then stands for that item's exact type.
        FeaturePath item = FeaturePath.create(new FeaturePath(), getRootEClass(), pathStep());
        return Comparison.create(Comparison.EQ, ItemTypePseudoVariable.create(item), (QueryDataElement) arg);
    }
}

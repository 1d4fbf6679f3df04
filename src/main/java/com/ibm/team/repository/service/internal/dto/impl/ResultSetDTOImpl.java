/*
 * Holds a count and a list of repository items as an EMF model object, where the count keeps a set
 * or unset flag beside its value. The typed accessors change the fields and send change
 * notifications when listeners are attached. The reflective eGet, eSet, eUnset and eIsSet subtract
 * EOFFSET_CORRECTION from the feature ID and route it to those accessors, so the local numbers 1
 * (count) and 2 (elements) follow whatever IDs the model assigns this class. The elements list is
 * built on first access and tracks its own set state, while the count's state lives in one bit of
 * ALL_FLAGS.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.RepoItem;
import com.ibm.team.repository.service.internal.dto.ResultSetDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Result Set DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ResultSetDTOImpl#getCount <em>Count</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ResultSetDTOImpl#getElements <em>Elements</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ResultSetDTOImpl extends HelperImpl implements ResultSetDTO {
    /**
     * Bit set of per-attribute set flags; only COUNT_ESETFLAG (value 2) is read or written here,
     * which lets the count tell an explicit 0 apart from never set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getCount() <em>Count</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getCount()
     */
    protected static final int COUNT_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getCount() <em>Count</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getCount()
     */
    protected int count = COUNT_EDEFAULT;

    /**
     * This is true if the Count attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected static final int COUNT_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getElements() <em>Elements</em>}' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getElements()
     */
    protected EList elements;

    protected ResultSetDTOImpl() {
        super();
    }

    /**
     * Ties this object to the RESULT_SET_DTO class of the DTO package, which EMF's reflective code
     * uses to look up features and their IDs.
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.RESULT_SET_DTO;
    }

    public int getCount() {
        return count;
    }

    /**
     * Marks the count set even when newCount equals the old value or the default 0. The flag is
     * read before it is raised, so the notification's last argument is true only on the first set:
     * a fresh object given 7 sends SET with old 0, new 7 and true, and a second call with 7 sends
     * false.
     */
    public void setCount(int newCount) {
        int oldCount = count;
        count = newCount;
        boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
        ALL_FLAGS |= COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldCount, count,
                    !oldCountESet));
    }

    /**
     * Restores 0 and clears the flag; the UNSET notification reports whether the count had been
     * set, so unsetting twice reports true and then false.
     */
    public void unsetCount() {
        int oldCount = count;
        boolean oldCountESet = (ALL_FLAGS & COUNT_ESETFLAG) != 0;
        count = COUNT_EDEFAULT;
        ALL_FLAGS &= ~COUNT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldCount,
                    COUNT_EDEFAULT, oldCountESet));
    }

    public boolean isSetCount() {
        return (ALL_FLAGS & COUNT_ESETFLAG) != 0;
    }

    /**
     * Creates the list on first call, bound to this object and to feature 2 plus the offset, so
     * its change notifications name the elements feature; creating it does not mark it set, only a
     * change to its contents does.
     */
    public List getElements() {
        if (elements == null) {
            elements = new EObjectResolvingEList.Unsettable(RepoItem.class, this, 2 + EOFFSET_CORRECTION);
        }
        return elements;
    }

    /**
     * Leaves a never-created list alone; otherwise the list empties itself and returns to the
     * unset state.
     */
    public void unsetElements() {
        if (elements != null)
            ((InternalEList.Unsettable) elements).unset();
    }

    public boolean isSetElements() {
        return elements != null && ((InternalEList.Unsettable) elements).isSet();
    }

    /**
     * Boxes the count into an Integer because the reflective API returns Object; resolve and
     * coreType matter only for IDs handed to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return new Integer(getCount());
        case 2:
            return getElements();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Replaces the whole list by clearing it and then adding the collection; a null value for the
     * count fails when it is unboxed, and a value that is not a Collection fails at the cast.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            setCount(((Integer) newValue).intValue());
            return;
        case 2:
            getElements().clear();
            getElements().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            unsetCount();
            return;
        case 2:
            unsetElements();
            return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 1:
            return isSetCount();
        case 2:
            return isSetElements();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Translates a feature ID seen through the ResultSetDTO interface into this class's ID; both
     * carry the same offset, so 1 and 2 map to themselves and any other number gives -1, while
     * other base classes are left to the superclass.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ResultSetDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 1:
                return 1 + EOFFSET_CORRECTION;
            case 2:
                return 2 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the superclass text; otherwise the count or "<unset>" follows, and the
     * elements list is not printed.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (count: ");
        if ((ALL_FLAGS & COUNT_ESETFLAG) != 0)
            result.append(count);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    // Shift between the local feature numbers and the IDs the model assigns at runtime (inherited features come first)
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.RESULT_SET_DTO.getFeatureID(DtoPackage.Literals.RESULT_SET_DTO__COUNT)
            - 1;

} // ResultSetDTOImpl

/*
 * Stores a queryable flag, a writable flag and a unique list of read-only attribute names, each of
 * which can be unset and is then distinct from set-to-default. Both booleans live as bits in
 * ALL_FLAGS, one bit for the value and one bit recording that it was explicitly set. Local feature
 * numbers 1 to 3 are shifted by EOFFSET_CORRECTION so they line up with the real feature IDs after
 * those inherited from HelperImpl. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * that offset and route to the typed accessors, and each setter or unsetter emits an EMF
 * notification when listeners exist.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.UserRegistryInfoDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class UserRegistryInfoDTOImpl extends HelperImpl implements UserRegistryInfoDTO {
	protected int ALL_FLAGS = 0;

	/**
	 * Makes local number 1 equal queryable's real feature ID; for example, if queryable has ID 5,
	 * the offset is 4, readOnlyAttributes uses 6 and writable uses 7.
	 */
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.USER_REGISTRY_INFO_DTO.getFeatureID(DtoPackage.Literals.USER_REGISTRY_INFO_DTO__QUERYABLE) - 1;

	protected UserRegistryInfoDTOImpl() {
        super();
    }

	protected EClass eStaticClass() {
        return DtoPackage.Literals.USER_REGISTRY_INFO_DTO;
    }

	protected static final boolean QUERYABLE_EDEFAULT = false;

	/**
	 * Bit values are kept disjoint: 2 and 4 for queryable, 8 and 16 for writable, so a mask of one
	 * never disturbs the other.
	 */
	protected static final int QUERYABLE_EFLAG = 2;

	protected static final int QUERYABLE_ESETFLAG = 4;

	public boolean isQueryable() {
        return (ALL_FLAGS & QUERYABLE_EFLAG) != 0;
    }

	public void setQueryable(boolean newQueryable) {
		// The old value and old set-state are read before the update so the notification can carry
		// both; the set-bit is read after the value bit changes, which is harmless because they
		// are separate bits.
		boolean oldQueryable = (ALL_FLAGS & QUERYABLE_EFLAG) != 0;
        if (newQueryable) ALL_FLAGS |= QUERYABLE_EFLAG; else ALL_FLAGS &= ~QUERYABLE_EFLAG;
		boolean oldQueryableESet = (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
        ALL_FLAGS |= QUERYABLE_ESETFLAG;
        // The last argument is true only when this call moves the feature from unset to set, for
        // example the first setQueryable(false) on a fresh object.
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldQueryable, newQueryable, !oldQueryableESet));
    }

	public void unsetQueryable() {
        boolean oldQueryable = (ALL_FLAGS & QUERYABLE_EFLAG) != 0;
        boolean oldQueryableESet = (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~QUERYABLE_EFLAG;
        ALL_FLAGS &= ~QUERYABLE_ESETFLAG;
        // Clearing both bits returns isQueryable to the false default; the notification's
        // set-change flag is true only if the feature had been set before.
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldQueryable, QUERYABLE_EDEFAULT, oldQueryableESet));
    }

	public boolean isSetQueryable() {
        return (ALL_FLAGS & QUERYABLE_ESETFLAG) != 0;
    }

	protected EList readOnlyAttributes;

	public List getReadOnlyAttributes() {
        if (readOnlyAttributes == null) {
            // EDataTypeUniqueEList rejects duplicate strings, so adding an attribute name twice
            // leaves a single entry.
            readOnlyAttributes = new EDataTypeUniqueEList.Unsettable(String.class, this, 2 + EOFFSET_CORRECTION);
        }
        return readOnlyAttributes;
    }

	public void unsetReadOnlyAttributes() {
        if (readOnlyAttributes != null) ((InternalEList.Unsettable)readOnlyAttributes).unset();
    }

	public boolean isSetReadOnlyAttributes() {
        return readOnlyAttributes != null && ((InternalEList.Unsettable)readOnlyAttributes).isSet();
    }

	protected static final boolean WRITABLE_EDEFAULT = false;

	protected static final int WRITABLE_EFLAG = 8;

	protected static final int WRITABLE_ESETFLAG = 16;

	public boolean isWritable() {
        return (ALL_FLAGS & WRITABLE_EFLAG) != 0;
    }

	public void setWritable(boolean newWritable) {
		boolean oldWritable = (ALL_FLAGS & WRITABLE_EFLAG) != 0;
        if (newWritable) ALL_FLAGS |= WRITABLE_EFLAG; else ALL_FLAGS &= ~WRITABLE_EFLAG;
		boolean oldWritableESet = (ALL_FLAGS & WRITABLE_ESETFLAG) != 0;
        ALL_FLAGS |= WRITABLE_ESETFLAG;
        // Same pattern as setQueryable, using the writable bits 8 and 16 and local feature number
        // 3.
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldWritable, newWritable, !oldWritableESet));
    }

	public void unsetWritable() {
        boolean oldWritable = (ALL_FLAGS & WRITABLE_EFLAG) != 0;
        boolean oldWritableESet = (ALL_FLAGS & WRITABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~WRITABLE_EFLAG;
        ALL_FLAGS &= ~WRITABLE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldWritable, WRITABLE_EDEFAULT, oldWritableESet));
    }

	public boolean isSetWritable() {
        return (ALL_FLAGS & WRITABLE_ESETFLAG) != 0;
    }

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Converting to local numbers lets the cases stay 1 to 3 whatever the offset is; IDs
        // outside that range fall through to HelperImpl.
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isQueryable() ? Boolean.TRUE : Boolean.FALSE;
            case 2:
                return getReadOnlyAttributes();
            case 3:
                return isWritable() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                // A null or non-Boolean value throws here, because the cast and unboxing happen
                // before any flag changes.
                setQueryable(((Boolean)newValue).booleanValue());
                return;
            case 2:
                // Clearing and refilling keeps the same list instance, so its uniqueness rule also
                // filters duplicates in newValue.
                getReadOnlyAttributes().clear();
                getReadOnlyAttributes().addAll((Collection)newValue);
                return;
            case 3:
                setWritable(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

	public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetQueryable();
                return;
            case 2:
                unsetReadOnlyAttributes();
                return;
            case 3:
                unsetWritable();
                return;
        }
        super.eUnset(featureID);
    }

	public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetQueryable();
            case 2:
                return isSetReadOnlyAttributes();
            case 3:
                return isSetWritable();
        }
        return super.eIsSet(featureID);
    }

	/**
	 * For the UserRegistryInfoDTO interface the IDs map to themselves inside the offset range and
	 * to -1 outside it; any other base class is resolved by HelperImpl.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == UserRegistryInfoDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

	public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (queryable: ");
        // Prints the value only when its set-bit is on, so an explicitly set false shows as false
        // while a never-set flag shows as <unset>.
        if ((ALL_FLAGS & QUERYABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & QUERYABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(", readOnlyAttributes: ");
        // Prints null when getReadOnlyAttributes has never been called, because toString reads the
        // field directly and does not create the list.
        result.append(readOnlyAttributes);
        result.append(", writable: ");
        if ((ALL_FLAGS & WRITABLE_ESETFLAG) != 0) result.append((ALL_FLAGS & WRITABLE_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} // UserRegistryInfoDTOImpl

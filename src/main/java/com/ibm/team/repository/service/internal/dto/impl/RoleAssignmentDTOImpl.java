/*
 * Holds one contributor's id and name together with a list of role id strings as an EMF model
 * object. Each string attribute keeps its value plus a bit in ALL_FLAGS that records whether it
 * was explicitly set, so a value set to null and a value never set stay distinct. The role list is
 * created on first access and keeps its own set state. The reflective eGet, eSet, eUnset and
 * eIsSet dispatch fixed feature IDs 0 (item id), 1 (name) and 2 (role ids) to the typed accessors,
 * and these IDs must match the ones used in the notifications and the list.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.RoleAssignmentDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Role Assignment DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.RoleAssignmentDTOImpl#getContributorItemId <em>Contributor Item Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.RoleAssignmentDTOImpl#getContributorName <em>Contributor Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.RoleAssignmentDTOImpl#getRoleItemIds <em>Role Item Ids</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class RoleAssignmentDTOImpl extends EObjectImpl implements RoleAssignmentDTO {
    private static final long serialVersionUID = 1L;
    /**
     * One bit per string attribute: CONTRIBUTOR_ITEM_ID_ESETFLAG is 1 and
     * CONTRIBUTOR_NAME_ESETFLAG is 2, so the field is 2 after setting only the name and 3 after
     * setting both.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getContributorItemId() <em>Contributor Item Id</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getContributorItemId()
     */
    protected static final String CONTRIBUTOR_ITEM_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getContributorItemId() <em>Contributor Item Id</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getContributorItemId()
     */
    protected String contributorItemId = CONTRIBUTOR_ITEM_ID_EDEFAULT;

    /**
     * This is true if the Contributor Item Id attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected static final int CONTRIBUTOR_ITEM_ID_ESETFLAG = 1 << 0;

    /**
     * The default value of the '{@link #getContributorName() <em>Contributor Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getContributorName()
     */
    protected static final String CONTRIBUTOR_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getContributorName() <em>Contributor Name</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getContributorName()
     */
    protected String contributorName = CONTRIBUTOR_NAME_EDEFAULT;

    /**
     * This is true if the Contributor Name attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     */
    protected static final int CONTRIBUTOR_NAME_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getRoleItemIds() <em>Role Item Ids</em>}' attribute list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getRoleItemIds()
     */
    protected EList roleItemIds;

    protected RoleAssignmentDTOImpl() {
        super();
    }

    /**
     * Ties this object to the ROLE_ASSIGNMENT_DTO class, whose feature order the IDs 0 to 2 used
     * below rely on.
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.ROLE_ASSIGNMENT_DTO;
    }

    public String getContributorItemId() {
        return contributorItemId;
    }

    /**
     * Raises the item-id flag even for a null value, so isSetContributorItemId becomes true while
     * the getter still returns null. The flag is read before it is raised: the first set sends SET
     * on feature 0 with a last argument of true, and later sets send false.
     */
    public void setContributorItemId(String newContributorItemId) {
        String oldContributorItemId = contributorItemId;
        contributorItemId = newContributorItemId;
        boolean oldContributorItemIdESet = (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0,
                    oldContributorItemId, contributorItemId, !oldContributorItemIdESet));
    }

    /**
     * Puts back the null default and clears bit 1; the notification's last argument is true only
     * if the id had been set, so a second unset reports false.
     */
    public void unsetContributorItemId() {
        String oldContributorItemId = contributorItemId;
        boolean oldContributorItemIdESet = (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
        contributorItemId = CONTRIBUTOR_ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~CONTRIBUTOR_ITEM_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    0, oldContributorItemId,
                    CONTRIBUTOR_ITEM_ID_EDEFAULT, oldContributorItemIdESet));
    }

    /**
     * Reads only the flag and not the value, so an id set to null still counts as set.
     */
    public boolean isSetContributorItemId() {
        return (ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0;
    }

    public String getContributorName() {
        return contributorName;
    }

    /**
     * Follows the same pattern as the item id, on feature 1 and bit 2: setting "x" on a fresh
     * object moves ALL_FLAGS from 0 to 2 and notifies SET with old null, new "x" and true.
     */
    public void setContributorName(String newContributorName) {
        String oldContributorName = contributorName;
        contributorName = newContributorName;
        boolean oldContributorNameESet = (ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1,
                    oldContributorName, contributorName, !oldContributorNameESet));
    }

    /**
     * Resets the name to null and clears bit 2 without touching the item-id flag in bit 1.
     */
    public void unsetContributorName() {
        String oldContributorName = contributorName;
        boolean oldContributorNameESet = (ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0;
        contributorName = CONTRIBUTOR_NAME_EDEFAULT;
        ALL_FLAGS &= ~CONTRIBUTOR_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1,
                    oldContributorName, CONTRIBUTOR_NAME_EDEFAULT, oldContributorNameESet));
    }

    public boolean isSetContributorName() {
        return (ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0;
    }

    /**
     * The list is unique, so adding a role id that is already present is refused; it is bound to
     * feature 2 so its notifications name the role ids, and it counts as set only once its
     * contents change.
     */
    public List getRoleItemIds() {
        if (roleItemIds == null) {
            roleItemIds = new EDataTypeUniqueEList.Unsettable(String.class, this, 2);
        }
        return roleItemIds;
    }

    /**
     * A list that was never created stays absent; an existing one is emptied and marked unset.
     */
    public void unsetRoleItemIds() {
        if (roleItemIds != null)
            ((InternalEList.Unsettable) roleItemIds).unset();
    }

    /**
     * False until the list both exists and has been changed, so calling getRoleItemIds alone does
     * not make it set.
     */
    public boolean isSetRoleItemIds() {
        return roleItemIds != null && ((InternalEList.Unsettable) roleItemIds).isSet();
    }

    /**
     * Feature IDs here are absolute, with no offset; resolve and coreType matter only for IDs
     * passed on to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 0:
            return getContributorItemId();
        case 1:
            return getContributorName();
        case 2:
            return getRoleItemIds();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Replaces the role ids by clearing the list and then adding the collection; because the list
     * is unique, duplicates in newValue are kept once. String features are cast, so a value of
     * another type fails with ClassCastException.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 0:
            setContributorItemId((String) newValue);
            return;
        case 1:
            setContributorName((String) newValue);
            return;
        case 2:
            getRoleItemIds().clear();
            getRoleItemIds().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case returns its feature to the default, unset state through the matching typed unset
     * method.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
        case 0:
            unsetContributorItemId();
            return;
        case 1:
            unsetContributorName();
            return;
        case 2:
            unsetRoleItemIds();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Answers from the flags for the two strings and from the list's own state for the role ids.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 0:
            return isSetContributorItemId();
        case 1:
            return isSetContributorName();
        case 2:
            return isSetRoleItemIds();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Prints "<unset>" for a string whose flag is clear, which differs from a set null that prints
     * as "null"; the role list is appended as it is, so it prints null until getRoleItemIds has
     * created it.
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (contributorItemId: ");
        if ((ALL_FLAGS & CONTRIBUTOR_ITEM_ID_ESETFLAG) != 0)
            result.append(contributorItemId);
        else
            result.append("<unset>");
        result.append(", contributorName: ");
        if ((ALL_FLAGS & CONTRIBUTOR_NAME_ESETFLAG) != 0)
            result.append(contributorName);
        else
            result.append("<unset>");
        result.append(", roleItemIds: ");
        result.append(roleItemIds);
        result.append(')');
        return result.toString();
    }

} // RoleAssignmentDTOImpl

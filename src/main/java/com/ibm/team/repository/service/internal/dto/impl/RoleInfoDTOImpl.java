/*
 * Groups a list of role DTOs and a list of role assignment DTOs as an EMF model object. Each list
 * is created on first access, is a resolving reference list typed to its element interface, and
 * tracks its own set state. The reflective eGet, eSet, eUnset and eIsSet dispatch feature IDs 0
 * (roles) and 1 (assignments) to these accessors.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.RoleAssignmentDTO;
import com.ibm.team.repository.service.internal.dto.RoleDTO;
import com.ibm.team.repository.service.internal.dto.RoleInfoDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Role Info DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.RoleInfoDTOImpl#getRoleDTOs <em>Role DT Os</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.RoleInfoDTOImpl#getRoleAssignmentDTOs <em>Role Assignment DT Os</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class RoleInfoDTOImpl extends EObjectImpl implements RoleInfoDTO {
    private static final long serialVersionUID = 1L;
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getRoleDTOs() <em>Role DT Os</em>}' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getRoleDTOs()
     */
    protected EList roleDTOs;

    /**
     * The cached value of the '{@link #getRoleAssignmentDTOs() <em>Role Assignment DT Os</em>}' reference list. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getRoleAssignmentDTOs()
     */
    protected EList roleAssignmentDTOs;

    protected RoleInfoDTOImpl() {
        super();
    }

    /**
     * Ties this object to the ROLE_INFO_DTO class, whose feature order the IDs 0 and 1 used below
     * rely on.
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.ROLE_INFO_DTO;
    }

    /**
     * Creates the list on first call, bound to feature 0 so its change notifications name the
     * roles; it refers to RoleDTO objects without containing them, and it checks that each added
     * element is a RoleDTO.
     */
    public List getRoleDTOs() {
        if (roleDTOs == null) {
            roleDTOs = new EObjectResolvingEList.Unsettable(RoleDTO.class, this, 0);
        }
        return roleDTOs;
    }

    /**
     * Does nothing before the list exists; otherwise it empties the list and marks it unset.
     */
    public void unsetRoleDTOs() {
        if (roleDTOs != null)
            ((InternalEList.Unsettable) roleDTOs).unset();
    }

    /**
     * True only once the list exists and has been changed, so calling getRoleDTOs alone leaves it
     * unset.
     */
    public boolean isSetRoleDTOs() {
        return roleDTOs != null && ((InternalEList.Unsettable) roleDTOs).isSet();
    }

    /**
     * Built like the role list, but for feature 1 and RoleAssignmentDTO elements.
     */
    public List getRoleAssignmentDTOs() {
        if (roleAssignmentDTOs == null) {
            roleAssignmentDTOs = new EObjectResolvingEList.Unsettable(RoleAssignmentDTO.class, this,
                    1);
        }
        return roleAssignmentDTOs;
    }

    /**
     * A list that was never created stays absent; an existing one is emptied and returns to unset.
     */
    public void unsetRoleAssignmentDTOs() {
        if (roleAssignmentDTOs != null)
            ((InternalEList.Unsettable) roleAssignmentDTOs).unset();
    }

    public boolean isSetRoleAssignmentDTOs() {
        return roleAssignmentDTOs != null && ((InternalEList.Unsettable) roleAssignmentDTOs).isSet();
    }

    /**
     * Returns the live lists, so edits made through the result change this object; resolve and
     * coreType are used only for IDs left to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
        case 0:
            return getRoleDTOs();
        case 1:
            return getRoleAssignmentDTOs();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Replaces a list's contents by clearing it and then adding all of newValue, which must be a
     * Collection of that list's element type.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
        case 0:
            getRoleDTOs().clear();
            getRoleDTOs().addAll((Collection) newValue);
            return;
        case 1:
            getRoleAssignmentDTOs().clear();
            getRoleAssignmentDTOs().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Each case empties its list and marks it unset through the typed unset method.
     */
    public void eUnset(int featureID) {
        switch (featureID) {
        case 0:
            unsetRoleDTOs();
            return;
        case 1:
            unsetRoleAssignmentDTOs();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Reports each list's own set state, which stays false for a list that was never created.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID) {
        case 0:
            return isSetRoleDTOs();
        case 1:
            return isSetRoleAssignmentDTOs();
        }
        return super.eIsSet(featureID);
    }

} // RoleInfoDTOImpl

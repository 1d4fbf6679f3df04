package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>LDAP Property Values DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.LDAPPropertyValuesDTOImpl#findUsersByUserIdQuery <em>Find Users By User Id Query</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.LDAPPropertyValuesDTOImpl#findUsersByNameQuery <em>Find Users By Name Query</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.LDAPPropertyValuesDTOImpl#findUsersByAnyNameQuery <em>Find Users By Any Name Query</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.LDAPPropertyValuesDTOImpl#findGroupsForUserQuery <em>Find Groups For User Query</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class LDAPPropertyValuesDTOImpl extends HelperImpl implements LDAPPropertyValuesDTO {
    /**
     * This holds the bitflags relating to all of the EAttributes.
     * Each unsettable feature has one bit recording whether it has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getFindUsersByUserIdQuery() <em>Find Users By User Id Query</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFindUsersByUserIdQuery()
     * @generated
     * @ordered
     */
    protected static final String FIND_USERS_BY_USER_ID_QUERY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFindUsersByUserIdQuery() <em>Find Users By User Id Query</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFindUsersByUserIdQuery()
     * @generated
     * @ordered
     */
    protected String findUsersByUserIdQuery = FIND_USERS_BY_USER_ID_QUERY_EDEFAULT;

    /**
     * This is true if the Find Users By User Id Query attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated NOT
     */
    protected static final int FIND_USERS_BY_USER_ID_QUERY_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getFindUsersByNameQuery() <em>Find Users By Name Query</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFindUsersByNameQuery()
     * @generated
     * @ordered
     */
    protected static final String FIND_USERS_BY_NAME_QUERY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFindUsersByNameQuery() <em>Find Users By Name Query</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFindUsersByNameQuery()
     * @generated
     * @ordered
     */
    protected String findUsersByNameQuery = FIND_USERS_BY_NAME_QUERY_EDEFAULT;

    /**
     * This is true if the Find Users By Name Query attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated NOT
     */
    protected static final int FIND_USERS_BY_NAME_QUERY_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getFindUsersByAnyNameQuery() <em>Find Users By Any Name Query</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFindUsersByAnyNameQuery()
     * @generated
     * @ordered
     */
    protected static final String FIND_USERS_BY_ANY_NAME_QUERY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFindUsersByAnyNameQuery() <em>Find Users By Any Name Query</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFindUsersByAnyNameQuery()
     * @generated
     * @ordered
     */
    protected String findUsersByAnyNameQuery = FIND_USERS_BY_ANY_NAME_QUERY_EDEFAULT;

    /**
     * This is true if the Find Users By Any Name Query attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated NOT
     */
    protected static final int FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getFindGroupsForUserQuery() <em>Find Groups For User Query</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFindGroupsForUserQuery()
     * @generated
     * @ordered
     */
    protected static final String FIND_GROUPS_FOR_USER_QUERY_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFindGroupsForUserQuery() <em>Find Groups For User Query</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFindGroupsForUserQuery()
     * @generated
     * @ordered
     */
    protected String findGroupsForUserQuery = FIND_GROUPS_FOR_USER_QUERY_EDEFAULT;

    /**
     * This is true if the Find Groups For User Query attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated NOT
     */
    protected static final int FIND_GROUPS_FOR_USER_QUERY_ESETFLAG = 1 << 4;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.LDAP_PROPERTY_VALUES_DTO
            .getFeatureID(DtoPackage.Literals.LDAP_PROPERTY_VALUES_DTO__FIND_USERS_BY_USER_ID_QUERY) - 1;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected LDAPPropertyValuesDTOImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Return the meta object for this class.
     * <!-- end-model-doc -->
     * @return the meta object for this class.
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.LDAP_PROPERTY_VALUES_DTO;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Return the value of the '<em><b>Find Users By User Id Query</b></em>' attribute.
     * <!-- end-model-doc -->
     * @return the value of the '<em>Find Users By User Id Query</em>' feature.
     * @see #setFindUsersByUserIdQuery(String)
     * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getLDAPPropertyValuesDTO_FindUsersByUserIdQuery()
     * @model unsettable="true"
     * @generated
     */
    public String getFindUsersByUserIdQuery() {
        return findUsersByUserIdQuery;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Set the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByUserIdQuery <em>Find Users By User Id Query</em>}' attribute.
     * <!-- end-model-doc -->
     * @param newFindUsersByUserIdQuery the new value of the '<em>Find Users By User Id Query</em>' feature.
     * @see #isSetFindUsersByUserIdQuery()
     * @see #unsetFindUsersByUserIdQuery()
     * @see #getFindUsersByUserIdQuery()
     * @generated NOT
     */
    public void setFindUsersByUserIdQuery(String newFindUsersByUserIdQuery) {
        String oldFindUsersByUserIdQuery = findUsersByUserIdQuery;
        findUsersByUserIdQuery = newFindUsersByUserIdQuery;
        boolean oldFindUsersByUserIdQueryESet = (ALL_FLAGS & FIND_USERS_BY_USER_ID_QUERY_ESETFLAG) != 0;
        ALL_FLAGS |= FIND_USERS_BY_USER_ID_QUERY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1 + EOFFSET_CORRECTION, oldFindUsersByUserIdQuery, findUsersByUserIdQuery, !oldFindUsersByUserIdQueryESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByUserIdQuery <em>Find Users By User Id Query</em>}' attribute.
     * <!-- end-model-doc -->
     * @see #isSetFindUsersByUserIdQuery()
     * @see #getFindUsersByUserIdQuery()
     * @see #setFindUsersByUserIdQuery(String)
     * @generated NOT
     */
    public void unsetFindUsersByUserIdQuery() {
        String oldFindUsersByUserIdQuery = findUsersByUserIdQuery;
        boolean oldFindUsersByUserIdQueryESet = (ALL_FLAGS & FIND_USERS_BY_USER_ID_QUERY_ESETFLAG) != 0;
        findUsersByUserIdQuery = FIND_USERS_BY_USER_ID_QUERY_EDEFAULT;
        ALL_FLAGS &= ~FIND_USERS_BY_USER_ID_QUERY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    1 + EOFFSET_CORRECTION, oldFindUsersByUserIdQuery, FIND_USERS_BY_USER_ID_QUERY_EDEFAULT, oldFindUsersByUserIdQueryESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByUserIdQuery <em>Find Users By User Id Query</em>}' attribute is set.
     * <!-- end-model-doc -->
     * @return whether the value of the '<em>Find Users By User Id Query</em>' attribute is set.
     * @see #unsetFindUsersByUserIdQuery()
     * @see #getFindUsersByUserIdQuery()
     * @see #setFindUsersByUserIdQuery(String)
     * @generated NOT
     */
    public boolean isSetFindUsersByUserIdQuery() {
        if ((ALL_FLAGS & FIND_USERS_BY_USER_ID_QUERY_ESETFLAG) != 0) 
            return true;

        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Return the value of the '<em><b>Find Users By Name Query</b></em>' attribute.
     * <!-- end-model-doc -->
     * @return the value of the '<em>Find Users By Name Query</em>' feature.
     * @see #setFindUsersByNameQuery(String)
     * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getLDAPPropertyValuesDTO_FindUsersByNameQuery()
     * @model unsettable="true"
     * @generated
     */
    public String getFindUsersByNameQuery() {
        return findUsersByNameQuery;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Set the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByNameQuery <em>Find Users By Name Query</em>}' attribute.
     * <!-- end-model-doc -->
     * @param newFindUsersByNameQuery the new value of the '<em>Find Users By Name Query</em>' feature.
     * @see #isSetFindUsersByNameQuery()
     * @see #unsetFindUsersByNameQuery()
     * @see #getFindUsersByNameQuery()
     * @generated NOT
     */
    public void setFindUsersByNameQuery(String newFindUsersByNameQuery) {
        String oldFindUsersByNameQuery = findUsersByNameQuery;
        findUsersByNameQuery = newFindUsersByNameQuery;
        boolean oldFindUsersByNameQueryESet = (ALL_FLAGS & FIND_USERS_BY_NAME_QUERY_ESETFLAG) != 0;
        ALL_FLAGS |= FIND_USERS_BY_NAME_QUERY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    2 + EOFFSET_CORRECTION, oldFindUsersByNameQuery, findUsersByNameQuery, !oldFindUsersByNameQueryESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByNameQuery <em>Find Users By Name Query</em>}' attribute.
     * <!-- end-model-doc -->
     * @see #isSetFindUsersByNameQuery()
     * @see #getFindUsersByNameQuery()
     * @see #setFindUsersByNameQuery(String)
     * @generated NOT
     */
    public void unsetFindUsersByNameQuery() {
        String oldFindUsersByNameQuery = findUsersByNameQuery;
        boolean oldFindUsersByNameQueryESet = (ALL_FLAGS & FIND_USERS_BY_NAME_QUERY_ESETFLAG) != 0;
        findUsersByNameQuery = FIND_USERS_BY_NAME_QUERY_EDEFAULT;
        ALL_FLAGS &= ~FIND_USERS_BY_NAME_QUERY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldFindUsersByNameQuery,
                    FIND_USERS_BY_NAME_QUERY_EDEFAULT, oldFindUsersByNameQueryESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByNameQuery <em>Find Users By Name Query</em>}' attribute is set.
     * <!-- end-model-doc -->
     * @return whether the value of the '<em>Find Users By Name Query</em>' attribute is set.
     * @see #unsetFindUsersByNameQuery()
     * @see #getFindUsersByNameQuery()
     * @see #setFindUsersByNameQuery(String)
     * @generated NOT
     */
    public boolean isSetFindUsersByNameQuery() {
        if ((ALL_FLAGS & FIND_USERS_BY_NAME_QUERY_ESETFLAG) != 0) 
            return true;

        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Return the value of the '<em><b>Find Users By Any Name Query</b></em>' attribute.
     * <!-- end-model-doc -->
     * @return the value of the '<em>Find Users By Any Name Query</em>' feature.
     * @see #setFindUsersByAnyNameQuery(String)
     * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getLDAPPropertyValuesDTO_FindUsersByAnyNameQuery()
     * @model unsettable="true"
     * @generated
     */
    public String getFindUsersByAnyNameQuery() {
        return findUsersByAnyNameQuery;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Set the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByAnyNameQuery <em>Find Users By Any Name Query</em>}' attribute.
     * <!-- end-model-doc -->
     * @param newFindUsersByAnyNameQuery the new value of the '<em>Find Users By Any Name Query</em>' feature.
     * @see #isSetFindUsersByAnyNameQuery()
     * @see #unsetFindUsersByAnyNameQuery()
     * @see #getFindUsersByAnyNameQuery()
     * @generated NOT
     */
    public void setFindUsersByAnyNameQuery(String newFindUsersByAnyNameQuery) {
        String oldFindUsersByAnyNameQuery = findUsersByAnyNameQuery;
        findUsersByAnyNameQuery = newFindUsersByAnyNameQuery;
        boolean oldFindUsersByAnyNameQueryESet = (ALL_FLAGS & FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG) != 0;
        ALL_FLAGS |= FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    3 + EOFFSET_CORRECTION, oldFindUsersByAnyNameQuery, findUsersByAnyNameQuery, !oldFindUsersByAnyNameQueryESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByAnyNameQuery <em>Find Users By Any Name Query</em>}' attribute.
     * <!-- end-model-doc -->
     * @see #isSetFindUsersByAnyNameQuery()
     * @see #getFindUsersByAnyNameQuery()
     * @see #setFindUsersByAnyNameQuery(String)
     * @generated NOT
     */
    public void unsetFindUsersByAnyNameQuery() {
        String oldFindUsersByAnyNameQuery = findUsersByAnyNameQuery;
        boolean oldFindUsersByAnyNameQueryESet = (ALL_FLAGS & FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG) != 0;
        findUsersByAnyNameQuery = FIND_USERS_BY_ANY_NAME_QUERY_EDEFAULT;
        ALL_FLAGS &= ~FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldFindUsersByAnyNameQuery,
                    FIND_USERS_BY_ANY_NAME_QUERY_EDEFAULT, oldFindUsersByAnyNameQueryESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindUsersByAnyNameQuery <em>Find Users By Any Name Query</em>}' attribute is set.
     * <!-- end-model-doc -->
     * @return whether the value of the '<em>Find Users By Any Name Query</em>' attribute is set.
     * @see #unsetFindUsersByAnyNameQuery()
     * @see #getFindUsersByAnyNameQuery()
     * @see #setFindUsersByAnyNameQuery(String)
     * @generated NOT
     */
    public boolean isSetFindUsersByAnyNameQuery() {
        if ((ALL_FLAGS & FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG) != 0) 
            return true;

        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Return the value of the '<em><b>Find Groups For User Query</b></em>' attribute.
     * <!-- end-model-doc -->
     * @return the value of the '<em>Find Groups For User Query</em>' feature.
     * @see #setFindGroupsForUserQuery(String)
     * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getLDAPPropertyValuesDTO_FindGroupsForUserQuery()
     * @model unsettable="true"
     * @generated
     */
    public String getFindGroupsForUserQuery() {
        return findGroupsForUserQuery;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Set the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindGroupsForUserQuery <em>Find Groups For User Query</em>}' attribute.
     * <!-- end-model-doc -->
     * @param newFindGroupsForUserQuery the new value of the '<em>Find Groups For User Query</em>' feature.
     * @see #isSetFindGroupsForUserQuery()
     * @see #unsetFindGroupsForUserQuery()
     * @see #getFindGroupsForUserQuery()
     * @generated NOT
     */
    public void setFindGroupsForUserQuery(String newFindGroupsForUserQuery) {
        String oldFindGroupsForUserQuery = findGroupsForUserQuery;
        findGroupsForUserQuery = newFindGroupsForUserQuery;
        boolean oldFindGroupsForUserQueryESet = (ALL_FLAGS & FIND_GROUPS_FOR_USER_QUERY_ESETFLAG) != 0;
        ALL_FLAGS |= FIND_GROUPS_FOR_USER_QUERY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    4 + EOFFSET_CORRECTION, oldFindGroupsForUserQuery, findGroupsForUserQuery, !oldFindGroupsForUserQueryESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindGroupsForUserQuery <em>Find Groups For User Query</em>}' attribute.
     * <!-- end-model-doc -->
     * @see #isSetFindGroupsForUserQuery()
     * @see #getFindGroupsForUserQuery()
     * @see #setFindGroupsForUserQuery(String)
     * @generated NOT
     */
    public void unsetFindGroupsForUserQuery() {
        String oldFindGroupsForUserQuery = findGroupsForUserQuery;
        boolean oldFindGroupsForUserQueryESet = (ALL_FLAGS & FIND_GROUPS_FOR_USER_QUERY_ESETFLAG) != 0;
        findGroupsForUserQuery = FIND_GROUPS_FOR_USER_QUERY_EDEFAULT;
        ALL_FLAGS &= ~FIND_GROUPS_FOR_USER_QUERY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldFindGroupsForUserQuery,
                    FIND_GROUPS_FOR_USER_QUERY_EDEFAULT, oldFindGroupsForUserQueryESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO#getFindGroupsForUserQuery <em>Find Groups For User Query</em>}' attribute is set.
     * <!-- end-model-doc -->
     * @return whether the value of the '<em>Find Groups For User Query</em>' attribute is set.
     * @see #unsetFindGroupsForUserQuery()
     * @see #getFindGroupsForUserQuery()
     * @see #setFindGroupsForUserQuery(String)
     * @generated NOT
     */
    public boolean isSetFindGroupsForUserQuery() {
        if ((ALL_FLAGS & FIND_GROUPS_FOR_USER_QUERY_ESETFLAG) != 0) 
            return true;

        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getFindUsersByUserIdQuery();
            case 2:
                return getFindUsersByNameQuery();
            case 3:
                return getFindUsersByAnyNameQuery();
            case 4:
                return getFindGroupsForUserQuery();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setFindUsersByUserIdQuery((String)newValue);
                return;
            case 2:
                setFindUsersByNameQuery((String)newValue);
                return;
            case 3:
                setFindUsersByAnyNameQuery((String)newValue);
                return;
            case 4:
                setFindGroupsForUserQuery((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetFindUsersByUserIdQuery();
                return;
            case 2:
                unsetFindUsersByNameQuery();
                return;
            case 3:
                unsetFindUsersByAnyNameQuery();
                return;
            case 4:
                unsetFindGroupsForUserQuery();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetFindUsersByUserIdQuery();
            case 2:
                return isSetFindUsersByNameQuery();
            case 3:
                return isSetFindUsersByAnyNameQuery();
            case 4:
                return isSetFindGroupsForUserQuery();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == LDAPPropertyValuesDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
                case 4: return 4 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (findUsersByUserIdQuery: ");
        if ((ALL_FLAGS & FIND_USERS_BY_USER_ID_QUERY_ESETFLAG) != 0) result.append(findUsersByUserIdQuery); else result.append("<unset>");
        result.append(", findUsersByNameQuery: ");
        if ((ALL_FLAGS & FIND_USERS_BY_NAME_QUERY_ESETFLAG) != 0) result.append(findUsersByNameQuery); else result.append("<unset>");
        result.append(", findUsersByAnyNameQuery: ");
        if ((ALL_FLAGS & FIND_USERS_BY_ANY_NAME_QUERY_ESETFLAG) != 0) result.append(findUsersByAnyNameQuery); else result.append("<unset>");
        result.append(", findGroupsForUserQuery: ");
        if ((ALL_FLAGS & FIND_GROUPS_FOR_USER_QUERY_ESETFLAG) != 0) result.append(findGroupsForUserQuery); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //LDAPPropertyValuesDTOImpl

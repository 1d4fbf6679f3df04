package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Contributor DTO</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.dto.impl.ContributorDTOImpl#isArchived <em>Archived</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.dto.impl.ContributorDTOImpl#getEmailAddress <em>Email
 * Address</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.dto.impl.ContributorDTOImpl#getName <em>Name</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.dto.impl.ContributorDTOImpl#isPhotoExists <em>Photo
 * Exists</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.dto.impl.ContributorDTOImpl#getUri <em>Uri</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.dto.impl.ContributorDTOImpl#getUserId <em>User Id</em>}</li>
 * <li>{@link com.ibm.team.repository.service.internal.dto.impl.ContributorDTOImpl#getRoles <em>Roles</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
@SuppressWarnings("restriction")
public class ContributorDTOImpl extends RepoItemImpl implements ContributorDTO {
    /**
     * The default value of the '{@link #isArchived() <em>Archived</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #isArchived()
     * @generated
     * @ordered
     */
    protected static final boolean ARCHIVED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isArchived() <em>Archived</em>}' attribute. <!-- begin-user-doc
     * --> <!-- end-user-doc -->
     * 
     * @see #isArchived()
     * @generated
     * @ordered
     */
    protected static final int ARCHIVED_EFLAG = 1 << 3;

    /**
     * The flag representing whether the Archived attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int ARCHIVED_ESETFLAG = 1 << 4;

    /**
     * The default value of the '{@link #getEmailAddress() <em>Email Address</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getEmailAddress()
     * @generated
     * @ordered
     */
    protected static final String EMAIL_ADDRESS_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getEmailAddress() <em>Email Address</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #getEmailAddress()
     * @generated
     * @ordered
     */
    protected String emailAddress = EMAIL_ADDRESS_EDEFAULT;

    /**
     * The flag representing whether the Email Address attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @generated
     * @ordered
     */
    protected static final int EMAIL_ADDRESS_ESETFLAG = 1 << 5;

    /**
     * The default value of the '{@link #getName() <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @see #getName()
     * @generated
     * @ordered
     */
    protected static final String NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getName() <em>Name</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @see #getName()
     * @generated
     * @ordered
     */
    protected String name = NAME_EDEFAULT;

    /**
     * The flag representing whether the Name attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int NAME_ESETFLAG = 1 << 6;

    /**
     * The default value of the '{@link #isPhotoExists() <em>Photo Exists</em>}' attribute. <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * 
     * @see #isPhotoExists()
     * @generated
     * @ordered
     */
    protected static final boolean PHOTO_EXISTS_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isPhotoExists() <em>Photo Exists</em>}' attribute. <!--
     * begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #isPhotoExists()
     * @generated
     * @ordered
     */
    protected static final int PHOTO_EXISTS_EFLAG = 1 << 7;

    /**
     * The flag representing whether the Photo Exists attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc
     * -->
     * 
     * @generated
     * @ordered
     */
    protected static final int PHOTO_EXISTS_ESETFLAG = 1 << 8;

    /**
     * The default value of the '{@link #getUri() <em>Uri</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getUri()
     * @generated
     * @ordered
     */
    protected static final String URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUri() <em>Uri</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getUri()
     * @generated
     * @ordered
     */
    protected String uri = URI_EDEFAULT;

    /**
     * The flag representing whether the Uri attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int URI_ESETFLAG = 1 << 9;

    /**
     * The default value of the '{@link #getUserId() <em>User Id</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getUserId()
     * @generated
     * @ordered
     */
    protected static final String USER_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getUserId() <em>User Id</em>}' attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getUserId()
     * @generated
     * @ordered
     */
    protected String userId = USER_ID_EDEFAULT;

    /**
     * The flag representing whether the User Id attribute has been set. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     * @ordered
     */
    protected static final int USER_ID_ESETFLAG = 1 << 10;

    /**
     * The cached value of the '{@link #getRoles() <em>Roles</em>}' attribute list. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     * 
     * @see #getRoles()
     * @generated
     * @ordered
     */
    protected EList roles;

    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.CONTRIBUTOR_DTO
        .getFeatureID(DtoPackage.Literals.CONTRIBUTOR_DTO__ARCHIVED)
        - 3;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected ContributorDTOImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EClass eStaticClass() {
        return DtoPackage.Literals.CONTRIBUTOR_DTO;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isArchived() {
        return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setArchived(boolean newArchived) {
        boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG;
        else ALL_FLAGS &= ~ARCHIVED_EFLAG;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS |= ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldArchived, newArchived,
                !oldArchivedESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetArchived() {
        boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
        boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
        ALL_FLAGS &= ~ARCHIVED_EFLAG;
        ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldArchived, false,
                oldArchivedESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetArchived() {
        return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setEmailAddress(String newEmailAddress) {
        String oldEmailAddress = emailAddress;
        emailAddress = newEmailAddress;
        boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
        ALL_FLAGS |= EMAIL_ADDRESS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldEmailAddress,
                emailAddress, !oldEmailAddressESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetEmailAddress() {
        String oldEmailAddress = emailAddress;
        boolean oldEmailAddressESet = (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
        emailAddress = EMAIL_ADDRESS_EDEFAULT;
        ALL_FLAGS &= ~EMAIL_ADDRESS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldEmailAddress,
                EMAIL_ADDRESS_EDEFAULT, oldEmailAddressESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetEmailAddress() {
        return (ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getName() {
        return name;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setName(String newName) {
        String oldName = name;
        name = newName;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        ALL_FLAGS |= NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT,
                oldNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isPhotoExists() {
        return (ALL_FLAGS & PHOTO_EXISTS_EFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setPhotoExists(boolean newPhotoExists) {
        boolean oldPhotoExists = (ALL_FLAGS & PHOTO_EXISTS_EFLAG) != 0;
        if (newPhotoExists) ALL_FLAGS |= PHOTO_EXISTS_EFLAG;
        else ALL_FLAGS &= ~PHOTO_EXISTS_EFLAG;
        boolean oldPhotoExistsESet = (ALL_FLAGS & PHOTO_EXISTS_ESETFLAG) != 0;
        ALL_FLAGS |= PHOTO_EXISTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldPhotoExists,
                newPhotoExists, !oldPhotoExistsESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetPhotoExists() {
        boolean oldPhotoExists = (ALL_FLAGS & PHOTO_EXISTS_EFLAG) != 0;
        boolean oldPhotoExistsESet = (ALL_FLAGS & PHOTO_EXISTS_ESETFLAG) != 0;
        ALL_FLAGS &= ~PHOTO_EXISTS_EFLAG;
        ALL_FLAGS &= ~PHOTO_EXISTS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldPhotoExists, false,
                oldPhotoExistsESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetPhotoExists() {
        return (ALL_FLAGS & PHOTO_EXISTS_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getUserId() {
        return userId;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setUserId(String newUserId) {
        String oldUserId = userId;
        userId = newUserId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        ALL_FLAGS |= USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldUserId, userId,
                !oldUserIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetUserId() {
        String oldUserId = userId;
        boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
        userId = USER_ID_EDEFAULT;
        ALL_FLAGS &= ~USER_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldUserId,
                USER_ID_EDEFAULT, oldUserIdESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetUserId() {
        return (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public List getRoles() {
        if (roles == null) {
            roles = new EDataTypeUniqueEList.Unsettable(String.class, this, 9 + EOFFSET_CORRECTION);
        }
        return roles;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetRoles() {
        if (roles != null) ((InternalEList.Unsettable) roles).unset();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetRoles() {
        return roles != null && ((InternalEList.Unsettable) roles).isSet();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String getUri() {
        return uri;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void setUri(String newUri) {
        String oldUri = uri;
        uri = newUri;
        boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
        ALL_FLAGS |= URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void unsetUri() {
        String oldUri = uri;
        boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
        uri = URI_EDEFAULT;
        ALL_FLAGS &= ~URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldUri, URI_EDEFAULT,
                oldUriESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean isSetUri() {
        return (ALL_FLAGS & URI_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 3:
            return isArchived() ? Boolean.TRUE : Boolean.FALSE;
        case 4:
            return getEmailAddress();
        case 5:
            return getName();
        case 6:
            return isPhotoExists() ? Boolean.TRUE : Boolean.FALSE;
        case 7:
            return getUri();
        case 8:
            return getUserId();
        case 9:
            return getRoles();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 3:
            setArchived(((Boolean) newValue).booleanValue());
            return;
        case 4:
            setEmailAddress((String) newValue);
            return;
        case 5:
            setName((String) newValue);
            return;
        case 6:
            setPhotoExists(((Boolean) newValue).booleanValue());
            return;
        case 7:
            setUri((String) newValue);
            return;
        case 8:
            setUserId((String) newValue);
            return;
        case 9:
            getRoles().clear();
            getRoles().addAll((Collection) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 3:
            unsetArchived();
            return;
        case 4:
            unsetEmailAddress();
            return;
        case 5:
            unsetName();
            return;
        case 6:
            unsetPhotoExists();
            return;
        case 7:
            unsetUri();
            return;
        case 8:
            unsetUserId();
            return;
        case 9:
            unsetRoles();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 3:
            return isSetArchived();
        case 4:
            return isSetEmailAddress();
        case 5:
            return isSetName();
        case 6:
            return isSetPhotoExists();
        case 7:
            return isSetUri();
        case 8:
            return isSetUserId();
        case 9:
            return isSetRoles();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ContributorDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 3:
                return 3 + EOFFSET_CORRECTION;
            case 4:
                return 4 + EOFFSET_CORRECTION;
            case 5:
                return 5 + EOFFSET_CORRECTION;
            case 6:
                return 6 + EOFFSET_CORRECTION;
            case 7:
                return 7 + EOFFSET_CORRECTION;
            case 8:
                return 8 + EOFFSET_CORRECTION;
            case 9:
                return 9 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @generated
     */
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (archived: ");
        if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0);
        else result.append("<unset>");
        result.append(", emailAddress: ");
        if ((ALL_FLAGS & EMAIL_ADDRESS_ESETFLAG) != 0) result.append(emailAddress);
        else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name);
        else result.append("<unset>");
        result.append(", photoExists: ");
        if ((ALL_FLAGS & PHOTO_EXISTS_ESETFLAG) != 0) result.append((ALL_FLAGS & PHOTO_EXISTS_EFLAG) != 0);
        else result.append("<unset>");
        result.append(", uri: ");
        if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri);
        else result.append("<unset>");
        result.append(", userId: ");
        if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId);
        else result.append("<unset>");
        result.append(", roles: ");
        result.append(roles);
        result.append(')');
        return result.toString();
    }

} //ContributorDTOImpl

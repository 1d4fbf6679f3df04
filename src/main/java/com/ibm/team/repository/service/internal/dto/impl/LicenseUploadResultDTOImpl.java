package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.LicenseTypeDTO;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>License Upload Result DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.LicenseUploadResultDTOImpl#getFileName <em>File Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.LicenseUploadResultDTOImpl#getKeyType <em>Key Type</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.LicenseUploadResultDTOImpl#getPolicy <em>Policy</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class LicenseUploadResultDTOImpl extends HelperImpl implements LicenseUploadResultDTO {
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
     * The default value of the '{@link #getFileName() <em>File Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFileName()
     * @generated
     * @ordered
     */
    protected static final String FILE_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getFileName() <em>File Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getFileName()
     * @generated
     * @ordered
     */
    protected String fileName = FILE_NAME_EDEFAULT;

    /**
     * This is true if the File Name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated NOT
     */
    protected static final int FILE_NAME_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getKeyType() <em>Key Type</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getKeyType()
     * @generated
     * @ordered
     */
    protected static final String KEY_TYPE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getKeyType() <em>Key Type</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getKeyType()
     * @generated
     * @ordered
     */
    protected String keyType = KEY_TYPE_EDEFAULT;

    /**
     * This is true if the Key Type attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated NOT
     */
    protected static final int KEY_TYPE_ESETFLAG = 1 << 2;

    /**
     * The cached value of the '{@link #getPolicy() <em>Policy</em>}' containment reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @see #getPolicy()
     * @generated
     * @ordered
     */
    protected LicenseTypeDTO policy;

    /**
     * This is true if the Policy containment reference has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     *
     * @generated NOT
     */
    protected static final int POLICY_ESETFLAG = 1 << 3;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.LICENSE_UPLOAD_RESULT_DTO
            .getFeatureID(DtoPackage.Literals.LICENSE_UPLOAD_RESULT_DTO__FILE_NAME) - 1;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected LicenseUploadResultDTOImpl() {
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
        return DtoPackage.Literals.LICENSE_UPLOAD_RESULT_DTO;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Return the value of the '<em><b>File Name</b></em>' attribute.
     * <!-- end-model-doc -->
     * @return the value of the '<em>File Name</em>' feature.
     * @see #setFileName(String)
     * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getLicenseUploadResultDTO_FileName()
     * @model unsettable="true"
     * @generated
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Set the value of the '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getFileName <em>File Name</em>}' attribute.
     * <!-- end-model-doc -->
     * @param newFileName the new value of the '<em>File Name</em>' feature.
     * @see #isSetFileName()
     * @see #unsetFileName()
     * @see #getFileName()
     * @generated NOT
     */
    public void setFileName(String newFileName) {
        String oldFileName = fileName;
        fileName = newFileName;
        boolean oldFileNameESet = (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= FILE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    1 + EOFFSET_CORRECTION, oldFileName, fileName, !oldFileNameESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getFileName <em>File Name</em>}' attribute.
     * <!-- end-model-doc -->
     * @see #isSetFileName()
     * @see #getFileName()
     * @see #setFileName(String)
     * @generated NOT
     */
    public void unsetFileName() {
        String oldFileName = fileName;
        boolean oldFileNameESet = (ALL_FLAGS & FILE_NAME_ESETFLAG) != 0;
        fileName = FILE_NAME_EDEFAULT;
        ALL_FLAGS &= ~FILE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    1 + EOFFSET_CORRECTION, oldFileName, FILE_NAME_EDEFAULT, oldFileNameESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getFileName <em>File Name</em>}' attribute is set.
     * <!-- end-model-doc -->
     * @return whether the value of the '<em>File Name</em>' attribute is set.
     * @see #unsetFileName()
     * @see #getFileName()
     * @see #setFileName(String)
     * @generated NOT
     */
    public boolean isSetFileName() {
        if ((ALL_FLAGS & FILE_NAME_ESETFLAG) != 0) 
            return true;

        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Return the value of the '<em><b>Key Type</b></em>' attribute.
     * <!-- end-model-doc -->
     * @return the value of the '<em>Key Type</em>' feature.
     * @see #setKeyType(String)
     * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getLicenseUploadResultDTO_KeyType()
     * @model unsettable="true"
     * @generated
     */
    public String getKeyType() {
        return keyType;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Set the value of the '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getKeyType <em>Key Type</em>}' attribute.
     * <!-- end-model-doc -->
     * @param newKeyType the new value of the '<em>Key Type</em>' feature.
     * @see #isSetKeyType()
     * @see #unsetKeyType()
     * @see #getKeyType()
     * @generated NOT
     */
    public void setKeyType(String newKeyType) {
        String oldKeyType = keyType;
        keyType = newKeyType;
        boolean oldKeyTypeESet = (ALL_FLAGS & KEY_TYPE_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    2 + EOFFSET_CORRECTION, oldKeyType, keyType, !oldKeyTypeESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getKeyType <em>Key Type</em>}' attribute.
     * <!-- end-model-doc -->
     * @see #isSetKeyType()
     * @see #getKeyType()
     * @see #setKeyType(String)
     * @generated NOT
     */
    public void unsetKeyType() {
        String oldKeyType = keyType;
        boolean oldKeyTypeESet = (ALL_FLAGS & KEY_TYPE_ESETFLAG) != 0;
        keyType = KEY_TYPE_EDEFAULT;
        ALL_FLAGS &= ~KEY_TYPE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    2 + EOFFSET_CORRECTION, oldKeyType, KEY_TYPE_EDEFAULT, oldKeyTypeESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getKeyType <em>Key Type</em>}' attribute is set.
     * <!-- end-model-doc -->
     * @return whether the value of the '<em>Key Type</em>' attribute is set.
     * @see #unsetKeyType()
     * @see #getKeyType()
     * @see #setKeyType(String)
     * @generated NOT
     */
    public boolean isSetKeyType() {
        if ((ALL_FLAGS & KEY_TYPE_ESETFLAG) != 0) 
            return true;

        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Return the value of the '<em><b>Policy</b></em>' containment reference.
     * <!-- end-model-doc -->
     * @return the value of the '<em>Policy</em>' containment reference.
     * @see #setPolicy(LicenseTypeDTO)
     * @see com.ibm.team.repository.service.internal.dto.DtoPackage#getLicenseUploadResultDTO_Policy()
     * @model containment="true" unsettable="true"
     * @generated
     */
    public LicenseTypeDTO getPolicy() {
        return policy;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain basicSetPolicy(LicenseTypeDTO newPolicy, NotificationChain msgs) {
        LicenseTypeDTO oldPolicy = policy;
        policy = newPolicy;
        boolean oldPolicyESet = (ALL_FLAGS & POLICY_ESETFLAG) != 0;
        ALL_FLAGS |= POLICY_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldPolicy, newPolicy, !oldPolicyESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Set the containment reference for '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getPolicy <em>Policy</em>}'.
     * <!-- end-model-doc -->
     * @see #isSetPolicy()
     * @see #unsetPolicy()
     * @see #getPolicy()
     * @generated NOT
     */
    public void setPolicy(LicenseTypeDTO newPolicy) {
        if (newPolicy != policy) {
            NotificationChain msgs = null;
            if (policy != null)
                msgs = ((InternalEObject)policy).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
            if (newPolicy != null)
                msgs = ((InternalEObject)newPolicy).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicSetPolicy(newPolicy, msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldPolicyESet = (ALL_FLAGS & POLICY_ESETFLAG) != 0;
            ALL_FLAGS |= POLICY_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, newPolicy, newPolicy, !oldPolicyESet));
        }
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain basicUnsetPolicy(NotificationChain msgs) {
        LicenseTypeDTO oldPolicy = policy;
        policy = null;
        boolean oldPolicyESet = (ALL_FLAGS & POLICY_ESETFLAG) != 0;
        ALL_FLAGS &= ~POLICY_ESETFLAG;
        if (eNotificationRequired()) {
            ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldPolicy, null, oldPolicyESet);
            if (msgs == null) msgs = notification; else msgs.add(notification);
        }
        return msgs;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Unsets the value of the '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getPolicy <em>Policy</em>}' containment reference.
     * <!-- end-model-doc -->
     * @see #isSetPolicy()
     * @see #getPolicy()
     * @see #setPolicy(LicenseTypeDTO)
     * @generated NOT
     */
    public void unsetPolicy() {
        if (policy != null) {
            NotificationChain msgs = null;
            msgs = ((InternalEObject)policy).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - (3 + EOFFSET_CORRECTION), null, msgs);
            msgs = basicUnsetPolicy(msgs);
            if (msgs != null) msgs.dispatch();
        }
        else {
            boolean oldPolicyESet = (ALL_FLAGS & POLICY_ESETFLAG) != 0;
            ALL_FLAGS &= ~POLICY_ESETFLAG;
            if (eNotificationRequired())
                eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, null, null, oldPolicyESet));
        }
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <!-- begin-model-doc -->
     * Returns whether the value of the '{@link com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO#getPolicy <em>Policy</em>}' containment reference is set.
     * <!-- end-model-doc -->
     * @return whether the value of the '<em>Policy</em>' containment reference is set.
     * @see #unsetPolicy()
     * @see #getPolicy()
     * @see #setPolicy(LicenseTypeDTO)
     * @generated NOT
     */
    public boolean isSetPolicy() {
        if ((ALL_FLAGS & POLICY_ESETFLAG) != 0) 
            return true;

        return false;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 3:
                return basicUnsetPolicy(msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getFileName();
            case 2:
                return getKeyType();
            case 3:
                return getPolicy();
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
                setFileName((String)newValue);
                return;
            case 2:
                setKeyType((String)newValue);
                return;
            case 3:
                setPolicy((LicenseTypeDTO)newValue);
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
                unsetFileName();
                return;
            case 2:
                unsetKeyType();
                return;
            case 3:
                unsetPolicy();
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
                return isSetFileName();
            case 2:
                return isSetKeyType();
            case 3:
                return isSetPolicy();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == LicenseUploadResultDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                case 3: return 3 + EOFFSET_CORRECTION;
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
        result.append(" (fileName: ");
        if ((ALL_FLAGS & FILE_NAME_ESETFLAG) != 0) result.append(fileName); else result.append("<unset>");
        result.append(", keyType: ");
        if ((ALL_FLAGS & KEY_TYPE_ESETFLAG) != 0) result.append(keyType); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //LicenseUploadResultDTOImpl

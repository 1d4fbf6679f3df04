package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>OAuth Consumer Registration DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.OAuthConsumerRegistrationDTOImpl#getKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.OAuthConsumerRegistrationDTOImpl#isTrusted <em>Trusted</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.OAuthConsumerRegistrationDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.OAuthConsumerRegistrationDTOImpl#getUserId <em>User Id</em>}</li>
 * </ul>
 *
 * @generated
 */
public class OAuthConsumerRegistrationDTOImpl extends HelperImpl implements OAuthConsumerRegistrationDTO {
  /**
   * The default value of the '{@link #getKey() <em>Key</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getKey()
   * @generated
   * @ordered
   */
  protected static final String KEY_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getKey() <em>Key</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getKey()
   * @generated
   * @ordered
   */
  protected String key = KEY_EDEFAULT;

  /**
   * The flag representing whether the Key attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int KEY_ESETFLAG = 1 << 1;

  /**
   * The default value of the '{@link #isTrusted() <em>Trusted</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isTrusted()
   * @generated
   * @ordered
   */
  protected static final boolean TRUSTED_EDEFAULT = false;

  /**
   * The flag representing the value of the '{@link #isTrusted() <em>Trusted</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #isTrusted()
   * @generated
   * @ordered
   */
  protected static final int TRUSTED_EFLAG = 1 << 2;

  /**
   * The flag representing whether the Trusted attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int TRUSTED_ESETFLAG = 1 << 3;

  /**
   * The default value of the '{@link #getName() <em>Name</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getName()
   * @generated
   * @ordered
   */
  protected static final String NAME_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getName()
   * @generated
   * @ordered
   */
  protected String name = NAME_EDEFAULT;

  /**
   * The flag representing whether the Name attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int NAME_ESETFLAG = 1 << 4;

  /**
   * The default value of the '{@link #getUserId() <em>User Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getUserId()
   * @generated
   * @ordered
   */
  protected static final String USER_ID_EDEFAULT = null;

  /**
   * The cached value of the '{@link #getUserId() <em>User Id</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getUserId()
   * @generated
   * @ordered
   */
  protected String userId = USER_ID_EDEFAULT;

  /**
   * The flag representing whether the User Id attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int USER_ID_ESETFLAG = 1 << 5;

  // Bit set holding attribute values and their set states.
  protected int     ALL_FLAGS      = 0;

  // Maps the local feature numbers onto the feature IDs following the inherited ones.
  private static final int EOFFSET_CORRECTION = DtoPackage.Literals.OAUTH_CONSUMER_REGISTRATION_DTO
                                                .getFeatureID(DtoPackage.Literals.OAUTH_CONSUMER_REGISTRATION_DTO__KEY) - 1;

  protected OAuthConsumerRegistrationDTOImpl() {
    super();
  }

  protected EClass eStaticClass() {
    return DtoPackage.Literals.OAUTH_CONSUMER_REGISTRATION_DTO;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String newKey) {
    String oldKey = key;
    key = newKey;
    boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
    ALL_FLAGS |= KEY_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
  }

  public void unsetKey() {
    String oldKey = key;
    boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
    key = KEY_EDEFAULT;
    ALL_FLAGS &= ~KEY_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
  }

  public boolean isSetKey() {
    return (ALL_FLAGS & KEY_ESETFLAG) != 0;
  }

  public boolean isTrusted() {
    return (ALL_FLAGS & TRUSTED_EFLAG) != 0;
  }

  public void setTrusted(boolean newTrusted) {
    boolean oldTrusted = (ALL_FLAGS & TRUSTED_EFLAG) != 0;
    if (newTrusted) ALL_FLAGS |= TRUSTED_EFLAG; else ALL_FLAGS &= ~TRUSTED_EFLAG;
    boolean oldTrustedESet = (ALL_FLAGS & TRUSTED_ESETFLAG) != 0;
    ALL_FLAGS |= TRUSTED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldTrusted, newTrusted, !oldTrustedESet));
  }

  public void unsetTrusted() {
    boolean oldTrusted = (ALL_FLAGS & TRUSTED_EFLAG) != 0;
    boolean oldTrustedESet = (ALL_FLAGS & TRUSTED_ESETFLAG) != 0;
    ALL_FLAGS &= ~TRUSTED_EFLAG;
    ALL_FLAGS &= ~TRUSTED_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldTrusted, TRUSTED_EDEFAULT, oldTrustedESet));
  }

  public boolean isSetTrusted() {
    return (ALL_FLAGS & TRUSTED_ESETFLAG) != 0;
  }

  public String getName() {
    return name;
  }

  public void setName(String newName) {
    String oldName = name;
    name = newName;
    boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
    ALL_FLAGS |= NAME_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
  }

  public void unsetName() {
    String oldName = name;
    boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
    name = NAME_EDEFAULT;
    ALL_FLAGS &= ~NAME_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
  }

  public boolean isSetName() {
    return (ALL_FLAGS & NAME_ESETFLAG) != 0;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String newUserId) {
    String oldUserId = userId;
    userId = newUserId;
    boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
    ALL_FLAGS |= USER_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldUserId, userId, !oldUserIdESet));
  }

  public void unsetUserId() {
    String oldUserId = userId;
    boolean oldUserIdESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
    userId = USER_ID_EDEFAULT;
    ALL_FLAGS &= ~USER_ID_ESETFLAG;
    if (eNotificationRequired())
      eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldUserId, USER_ID_EDEFAULT, oldUserIdESet));
  }

  public boolean isSetUserId() {
    return (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        return getKey();
      case 2:
        return isTrusted() ? Boolean.TRUE : Boolean.FALSE;
      case 3:
        return getName();
      case 4:
        return getUserId();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        setKey((String)newValue);
        return;
      case 2:
        setTrusted(((Boolean)newValue).booleanValue());
        return;
      case 3:
        setName((String)newValue);
        return;
      case 4:
        setUserId((String)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        unsetKey();
        return;
      case 2:
        unsetTrusted();
        return;
      case 3:
        unsetName();
        return;
      case 4:
        unsetUserId();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        return isSetKey();
      case 2:
        return isSetTrusted();
      case 3:
        return isSetName();
      case 4:
        return isSetUserId();
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
    if (baseClass == OAuthConsumerRegistrationDTO.class) {
      switch (baseFeatureID - EOFFSET_CORRECTION) {
        case 1:
          return 1 + EOFFSET_CORRECTION;
        case 2:
          return 2 + EOFFSET_CORRECTION;
        case 3:
          return 3 + EOFFSET_CORRECTION;
        case 4:
          return 4 + EOFFSET_CORRECTION;
        default:
          return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

  @Override
  public String toString() {
    if (eIsProxy()) return super.toString();

    StringBuffer result = new StringBuffer(super.toString());
    result.append(" (key: ");
    if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
    result.append(", trusted: ");
    if ((ALL_FLAGS & TRUSTED_ESETFLAG) != 0) result.append((ALL_FLAGS & TRUSTED_EFLAG) != 0); else result.append("<unset>");
    result.append(", name: ");
    if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
    result.append(", userId: ");
    if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>");
    result.append(')');
    return result.toString();
  }

} //OAuthConsumerRegistrationDTOImpl

package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PropertyStatusDTO;
import com.ibm.team.repository.service.internal.dto.StatusCode;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * 
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Property Status DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.PropertyStatusDTOImpl#getMessage <em>Message</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.PropertyStatusDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.PropertyStatusDTOImpl#getCode <em>Code</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.PropertyStatusDTOImpl#getImplementationClassName <em>Implementation Class Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.PropertyStatusDTOImpl#getId <em>Id</em>}</li>
 * </ul>
 *
 * @generated
 */
public class PropertyStatusDTOImpl extends EObjectImpl implements PropertyStatusDTO {
    protected static final String MESSAGE_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getMessage() <em>Message</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getMessage()
     * @generated
     * @ordered
     */
    protected String message = MESSAGE_EDEFAULT;
    protected static final int MESSAGE_ESETFLAG = 1;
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
    protected static final int NAME_ESETFLAG = 2;
    protected static final StatusCode CODE_EDEFAULT = StatusCode.ERROR_LITERAL;
    /**
     * The cached value of the '{@link #getCode() <em>Code</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getCode()
     * @generated
     * @ordered
     */
    protected StatusCode code = CODE_EDEFAULT;
    protected static final int CODE_ESETFLAG = 4;
    protected static final String IMPLEMENTATION_CLASS_NAME_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getImplementationClassName() <em>Implementation Class Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getImplementationClassName()
     * @generated
     * @ordered
     */
    protected String implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;
    protected static final int IMPLEMENTATION_CLASS_NAME_ESETFLAG = 8;
    protected static final long ID_EDEFAULT = 0L;
    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getId()
     * @generated
     * @ordered
     */
    protected long id = ID_EDEFAULT;
    protected static final int ID_ESETFLAG = 16;
    protected int ALL_FLAGS = 0;

    protected PropertyStatusDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.PROPERTY_STATUS_DTO;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String newMessage) {
        String oldMessage = message;
        message = newMessage;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        ALL_FLAGS |= MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldMessage, message, !oldMessageESet));
    }

    public void unsetMessage() {
        String oldMessage = message;
        boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
        message = MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~MESSAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldMessage, MESSAGE_EDEFAULT, oldMessageESet));
    }

    public boolean isSetMessage() {
        return (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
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
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
    }

    public void unsetName() {
        String oldName = name;
        boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
        name = NAME_EDEFAULT;
        ALL_FLAGS &= ~NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
    }

    public boolean isSetName() {
        return (ALL_FLAGS & NAME_ESETFLAG) != 0;
    }

    public StatusCode getCode() {
        return code;
    }

    public void setCode(StatusCode newCode) {
        StatusCode oldCode = code;
        code = newCode == null ? CODE_EDEFAULT : newCode;
        boolean oldCodeESet = (ALL_FLAGS & CODE_ESETFLAG) != 0;
        ALL_FLAGS |= CODE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldCode, code, !oldCodeESet));
    }

    public void unsetCode() {
        StatusCode oldCode = code;
        boolean oldCodeESet = (ALL_FLAGS & CODE_ESETFLAG) != 0;
        code = CODE_EDEFAULT;
        ALL_FLAGS &= ~CODE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldCode, CODE_EDEFAULT, oldCodeESet));
    }

    public boolean isSetCode() {
        return (ALL_FLAGS & CODE_ESETFLAG) != 0;
    }

    public String getImplementationClassName() {
        return implementationClassName;
    }

    public void setImplementationClassName(String newImplementationClassName) {
        String oldImplementationClassName = implementationClassName;
        implementationClassName = newImplementationClassName;
        boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= IMPLEMENTATION_CLASS_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3, oldImplementationClassName, implementationClassName, !oldImplementationClassNameESet));
    }

    public void unsetImplementationClassName() {
        String oldImplementationClassName = implementationClassName;
        boolean oldImplementationClassNameESet = (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
        implementationClassName = IMPLEMENTATION_CLASS_NAME_EDEFAULT;
        ALL_FLAGS &= ~IMPLEMENTATION_CLASS_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldImplementationClassName, IMPLEMENTATION_CLASS_NAME_EDEFAULT, oldImplementationClassNameESet));
    }

    public boolean isSetImplementationClassName() {
        return (ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long newId) {
        long oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        long oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getMessage();
            case 1:
                return getName();
            case 2:
                return getCode();
            case 3:
                return getImplementationClassName();
            case 4:
                return new Long(getId());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setMessage((String)newValue);
                return;
            case 1:
                setName((String)newValue);
                return;
            case 2:
                setCode((StatusCode)newValue);
                return;
            case 3:
                setImplementationClassName((String)newValue);
                return;
            case 4:
                setId(((Long)newValue).longValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetMessage();
                return;
            case 1:
                unsetName();
                return;
            case 2:
                unsetCode();
                return;
            case 3:
                unsetImplementationClassName();
                return;
            case 4:
                unsetId();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetMessage();
            case 1:
                return isSetName();
            case 2:
                return isSetCode();
            case 3:
                return isSetImplementationClassName();
            case 4:
                return isSetId();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (message: ");
        if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0) result.append(message); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", code: ");
        if ((ALL_FLAGS & CODE_ESETFLAG) != 0) result.append(code); else result.append("<unset>");
        result.append(", implementationClassName: ");
        if ((ALL_FLAGS & IMPLEMENTATION_CLASS_NAME_ESETFLAG) != 0) result.append(implementationClassName); else result.append("<unset>");
        result.append(", id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
} //PropertyStatusDTOImpl

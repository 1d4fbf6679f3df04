package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ProductInfoDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * 
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Product Info DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ProductInfoDTOImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ProductInfoDTOImpl#getBuildId <em>Build Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ProductInfoDTOImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ProductInfoDTOImpl#getVersion <em>Version</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ProductInfoDTOImpl extends HelperImpl implements ProductInfoDTO {
    protected static final String ID_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getId()
     * @generated
     * @ordered
     */
    protected String id = ID_EDEFAULT;
    protected static final int ID_ESETFLAG = 2;
    protected static final String BUILD_ID_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getBuildId() <em>Build Id</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getBuildId()
     * @generated
     * @ordered
     */
    protected String buildId = BUILD_ID_EDEFAULT;
    protected static final int BUILD_ID_ESETFLAG = 4;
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
    protected static final int NAME_ESETFLAG = 8;
    protected static final String VERSION_EDEFAULT = null;
    /**
     * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected String version = VERSION_EDEFAULT;
    protected static final int VERSION_ESETFLAG = 16;
    protected int ALL_FLAGS = 0;

    protected ProductInfoDTOImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.PRODUCT_INFO_DTO;
    }

    public String getId() {
        return id;
    }

    public void setId(String newId) {
        String oldId = id;
        id = newId;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        ALL_FLAGS |= ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
    }

    public void unsetId() {
        String oldId = id;
        boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
        id = ID_EDEFAULT;
        ALL_FLAGS &= ~ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
    }

    public boolean isSetId() {
        return (ALL_FLAGS & ID_ESETFLAG) != 0;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String newBuildId) {
        String oldBuildId = buildId;
        buildId = newBuildId;
        boolean oldBuildIdESet = (ALL_FLAGS & BUILD_ID_ESETFLAG) != 0;
        ALL_FLAGS |= BUILD_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldBuildId, buildId, !oldBuildIdESet));
    }

    public void unsetBuildId() {
        String oldBuildId = buildId;
        boolean oldBuildIdESet = (ALL_FLAGS & BUILD_ID_ESETFLAG) != 0;
        buildId = BUILD_ID_EDEFAULT;
        ALL_FLAGS &= ~BUILD_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldBuildId, BUILD_ID_EDEFAULT, oldBuildIdESet));
    }

    public boolean isSetBuildId() {
        return (ALL_FLAGS & BUILD_ID_ESETFLAG) != 0;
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

    public String getVersion() {
        return version;
    }

    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldVersion, version, !oldVersionESet));
    }

    public void unsetVersion() {
        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldVersion, VERSION_EDEFAULT, oldVersionESet));
    }

    public boolean isSetVersion() {
        return (ALL_FLAGS & VERSION_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getId();
            case 2:
                return getBuildId();
            case 3:
                return getName();
            case 4:
                return getVersion();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setId((String)newValue);
                return;
            case 2:
                setBuildId((String)newValue);
                return;
            case 3:
                setName((String)newValue);
                return;
            case 4:
                setVersion((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetId();
                return;
            case 2:
                unsetBuildId();
                return;
            case 3:
                unsetName();
                return;
            case 4:
                unsetVersion();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetId();
            case 2:
                return isSetBuildId();
            case 3:
                return isSetName();
            case 4:
                return isSetVersion();
        }
        return super.eIsSet(featureID);
    }

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == ProductInfoDTO.class) {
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

    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (id: ");
        if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
        result.append(", buildId: ");
        if ((ALL_FLAGS & BUILD_ID_ESETFLAG) != 0) result.append(buildId); else result.append("<unset>");
        result.append(", name: ");
        if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
        result.append(", version: ");
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) result.append(version); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
    // Shift between the inherited feature IDs and this class's local feature numbering.
    private static final int EOFFSET_CORRECTION = DtoPackage.Literals.PRODUCT_INFO_DTO.getFeatureID(DtoPackage.Literals.PRODUCT_INFO_DTO__ID) - 1;

} //ProductInfoDTOImpl

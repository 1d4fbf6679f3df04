package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.LicenseUploadResultDTO;
import com.ibm.team.repository.service.internal.dto.MultiLicenseUploadResultDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Multi License Upload Result DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.MultiLicenseUploadResultDTOImpl#getLicenses <em>Licenses</em>}</li>
 * </ul>
 *
 * @generated
 */
public class MultiLicenseUploadResultDTOImpl extends HelperImpl implements MultiLicenseUploadResultDTO {
  /**
   * The cached value of the '{@link #getLicenses() <em>Licenses</em>}' reference list.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getLicenses()
   * @generated
   * @ordered
   */
  protected EList licenses;

  // Bit set holding attribute values and their set states.
  protected int     ALL_FLAGS      = 0;

  // Maps the local feature numbers onto the feature IDs following the inherited ones.
  private static final int EOFFSET_CORRECTION = DtoPackage.Literals.MULTI_LICENSE_UPLOAD_RESULT_DTO
                                                .getFeatureID(DtoPackage.Literals.MULTI_LICENSE_UPLOAD_RESULT_DTO__LICENSES) - 1;

  protected MultiLicenseUploadResultDTOImpl() {
    super();
  }

  protected EClass eStaticClass() {
    return DtoPackage.Literals.MULTI_LICENSE_UPLOAD_RESULT_DTO;
  }

  public List getLicenses() {
    if (licenses == null) {
      licenses = new EObjectResolvingEList.Unsettable(LicenseUploadResultDTO.class, this, 1 + EOFFSET_CORRECTION);
    }
    return licenses;
  }

  public void unsetLicenses() {
    if (licenses != null)
      ((InternalEList.Unsettable)licenses).unset();
  }

  public boolean isSetLicenses() {
    if (licenses != null && ((InternalEList.Unsettable)licenses).isSet())
      return true;
    return false;
  }

  @Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        return getLicenses();
    }
    return super.eGet(featureID, resolve, coreType);
  }

  @Override
  public void eSet(int featureID, Object newValue) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        getLicenses().clear();
        getLicenses().addAll((Collection)newValue);
        return;
    }
    super.eSet(featureID, newValue);
  }

  @Override
  public void eUnset(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        unsetLicenses();
        return;
    }
    super.eUnset(featureID);
  }

  @Override
  public boolean eIsSet(int featureID) {
    switch (featureID - EOFFSET_CORRECTION) {
      case 1:
        return isSetLicenses();
    }
    return super.eIsSet(featureID);
  }

  @Override
  public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
    if (baseClass == MultiLicenseUploadResultDTO.class) {
      switch (baseFeatureID - EOFFSET_CORRECTION) {
        case 1:
          return 1 + EOFFSET_CORRECTION;
        default:
          return -1;
      }
    }
    return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
  }

} //MultiLicenseUploadResultDTOImpl

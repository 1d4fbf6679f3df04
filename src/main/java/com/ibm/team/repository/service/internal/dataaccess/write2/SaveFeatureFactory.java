/*
 * Maps an attribute's EMF data type to the ISaveFeature that binds its values into a statement.
 * Types are matched by identity against the Ecore and repository package data type objects, in a
 * fixed order. A type matched by none of them fails fast with UnsupportedOperationException naming
 * the feature path.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EcorePackage;

public class SaveFeatureFactory {

  /**
   * The repository UUID data type, looked up once and compared by identity in createSaveAttribute.
   */
  public static final EDataType UUID_DATA_TYPE = RepositoryPackage.eINSTANCE.getUUID();
/**
 * Creates the saver for an attribute according to its data type.
 * @param featureMap
 * @param parameterIndex
 * @return
 */
  public static ISaveFeature createSaveAttribute(FeatureMap featureMap, int parameterIndex) {
    // The cast assumes the mapped feature is an attribute; a reference here fails with
    // ClassCastException.
    EDataType dataType = ((EAttribute)featureMap.getFeature()).getEAttributeType();
    ISaveFeature saver = null;
    if (dataType == EcorePackage.eINSTANCE.getEString()) {
        saver = new SaveString(featureMap, parameterIndex);
    }
    else if (dataType == EcorePackage.eINSTANCE.getEBoolean() || dataType == EcorePackage.eINSTANCE.getEBooleanObject()) {
        saver = new SaveBoolean(featureMap, parameterIndex);
    }
    else if (dataType == EcorePackage.eINSTANCE.getEInt() || dataType == EcorePackage.eINSTANCE.getEIntegerObject()) {
        saver = new SaveInteger(featureMap, parameterIndex);
    }
    else if (dataType == EcorePackage.eINSTANCE.getEBigDecimal()) {
        saver = new SaveBigDecimal(featureMap, parameterIndex);
    }
    else if (dataType == UUID_DATA_TYPE) {
        saver = new SaveUUID(featureMap, parameterIndex);
    }
    else if (dataType instanceof EEnum) {
        saver = new SaveEnumValue(featureMap, parameterIndex);
    }
    else if (dataType == EcorePackage.eINSTANCE.getELong() || dataType == EcorePackage.eINSTANCE.getELongObject()) {
        saver = new SaveLong(featureMap, parameterIndex);
    }
    else if (dataType == EcorePackage.eINSTANCE.getEFloat() || dataType == EcorePackage.eINSTANCE.getEFloatObject()) {
        saver = new SaveFloat(featureMap, parameterIndex);
    }
    else if (dataType == EcorePackage.eINSTANCE.getEDouble() || dataType == EcorePackage.eINSTANCE.getEDoubleObject()) {
        saver = new SaveDouble(featureMap, parameterIndex);
    }
    else if (dataType == RepositoryPackage.eINSTANCE.getTimestamp()) {
        saver = new SaveTimestamp(featureMap, parameterIndex);
    }
    else if (dataType == EcorePackage.eINSTANCE.getEDate()) {
        saver = new SaveDate(featureMap, parameterIndex);
    }
    else {
        throw new UnsupportedOperationException(NLS.bind(
                "Attribute data type not supported: {0}: {1}", featureMap
                        .computeFeaturePath(), new Object[] { dataType.getName() }));
    }
    return saver;
  }
  }

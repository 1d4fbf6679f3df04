/*
 * Binds a UUID attribute as a string parameter from its getUuidValue text, setting it directly
 * without the provider input conversion that the parent class applies.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveUUID extends SaveString
{
  public SaveUUID(FeatureMap featureMap, int parameterIndex)
  {
    super(featureMap, parameterIndex);
  }

  @Override
  protected void setParameter(PreparedStatement ps, Object rawValue)
    throws InternalRepositoryException, SQLException
  {
    // The raw value must be a UUID; any other type fails here with a ClassCastException.
    UUID uuid = (UUID)rawValue;
    String value = uuid.getUuidValue();
    ps.setString(getParameterIndex(), value);
  }
}

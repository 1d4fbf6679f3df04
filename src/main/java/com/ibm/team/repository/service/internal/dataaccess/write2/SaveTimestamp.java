/*
 * Binds a timestamp attribute to its statement parameter. It stores either the epoch milliseconds
 * as a long or a SQL timestamp, depending on what the current database provider reports. A null
 * item modified date is replaced by the current time in the same representation, and other nulls
 * go to the base class.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

class SaveTimestamp extends SaveAttribute
{

  public SaveTimestamp(FeatureMap featureMap, int parameterIndex)
  {
    super(featureMap, parameterIndex);
  }

  @Override
  protected void setParameter(PreparedStatement ps, Object rawValue)
    throws SQLException
  {
    // Providers that store longs get the millisecond count; for example, a timestamp one second
    // after the epoch is written as 1000.
    if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
      long value = ((Timestamp) rawValue).getTime();
      ps.setLong(getParameterIndex(), value);
    } else {
      Timestamp value = (Timestamp) rawValue;
      ps.setTimestamp(getParameterIndex(), value);
    }
  }

  @Override
  protected void setNull(PreparedStatement ps)
    throws InternalRepositoryException, SQLException
  {
    // A missing modified date is filled in with the current time.
    if (getEAttribute() == RepositoryPackage.eINSTANCE.getItem_Modified()) {
      // The clock is read once, so whichever branch runs stores that single instant.
      long now = System.currentTimeMillis();
      if (RepositoryDatabase.getCurrentDatabase().getDbProvider().storesLongsForTimestamps()) {
        ps.setLong(getParameterIndex(), now);
      } else {
        ps.setTimestamp(getParameterIndex(), new Timestamp(now));
      }
    } else {
      super.setNull(ps);
    }
  }

}

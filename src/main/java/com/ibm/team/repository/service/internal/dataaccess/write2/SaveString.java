/*
 * Binds a string-valued attribute to its parameter in a prepared statement, passing the text
 * through the current database provider's input conversion before setting it.
 */
package com.ibm.team.repository.service.internal.dataaccess.write2;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class SaveString extends SaveAttribute
{

  public SaveString(FeatureMap featureMap, int parameterIndex)
  {
    super(featureMap, parameterIndex);
  }

  @Override
  protected void setParameter(PreparedStatement ps, Object rawValue)
    throws InternalRepositoryException, SQLException
  {
    // The raw value is turned into text with toString, so a non-String value is stored by its
    // string form.
    String aString = rawValue.toString();
    String out = RepositoryDatabase.getCurrentDatabase().getDbProvider().convertInputStringData(aString);
    ps.setString(getParameterIndex(), out);
  }
}

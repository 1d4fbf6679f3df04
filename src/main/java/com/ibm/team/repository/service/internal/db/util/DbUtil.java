package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DbUtil implements IDbUtilStrings
{
  static final String SQLEXCEPTION = "\nSQL Exception #";
  static final String SQLSTATE = "\nSQLState: ";
  static final String MESSAGE = "\nMessage: ";
  static final String VENDOR = "\nVendor Code: ";
  
  /**
   * An empty or null schema leaves the table name unqualified; e.g. "s","t" gives "s.t".
   */
  public static String qualifiedTableName(String aTable, String aSchema)
  {
    StringBuffer b = new StringBuffer();
    if( (aSchema != null) && (aSchema.length() != 0) )
    {
      b.append( aSchema ).append(".");   
    }
    b.append( aTable );
    return b.toString();
  }
  
  /**
   * Build and return a list of the names in a compound name
   * such as a.b.c.d.e
   * 
   * @param aCompondName
   * @return the list of names
   */
  public static List compondNamesFrom( String aCompondName )
  {
    VapStringReader r = new VapStringReader( aCompondName );
    List aList = new ArrayList();
    while( r.hasNext() )
    {
      String aName;
      // A quoted chunk is read as one name, so dots inside quotes do not split it; the dot after
      // each name is consumed before the next one. Example: a."b.c".d gives a, b.c, d.
      if( r.peek() == '"' )
      {
        aName = r.nextDoubleQuotedChunk();   
      } 
      else
      {
        aName = r.gatherUntil('.');
      }
      aList.add( aName );
      if( !r.hasNext() )
      {
        return aList;   
      }
      if( r.peek() == '.' )
      {
        r.next();   
      }
    }
    return aList;
  }

  /**
   * Answer a printable string for the state of the given chain of SQLExceptions.
   * 
   * @param e  an SQLException object
   * @return   a string composed of the state of the given SQLExceptions chain 
   */
  public static String sqlExceptionString(SQLException e)
  {
    StringBuffer b = new StringBuffer("\n");
    int i = 1;
    // Walks the getNextException chain and numbers each exception from 1; a null argument yields
    // only the leading newline.
    while( e != null )
    {
      b.append(SQLEXCEPTION).append(i++);
      b.append(SQLSTATE).append(e.getSQLState());
      b.append(MESSAGE).append(e.getMessage());
      b.append(VENDOR).append(e.getErrorCode());
      e = e.getNextException();
    }
    return b.toString();
  }

}

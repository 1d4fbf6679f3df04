package com.ibm.team.repository.service.internal.db.util;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

    /**
     * Marks a typed SQL null: it carries the JDBC type code to use when binding a null.
     */
    public class IsNull
    { 
    	private int fJdbcType;
    	
    	public IsNull(int aJdbcType)
    	{
    		jdbcType(aJdbcType);
    	}

    	@SuppressWarnings("unchecked")
		public IsNull(Class aType)
    	{
    		// Maps a Java class to a java.sql.Types code; any class not in the list gives
    		// JAVA_OBJECT.
    		jdbcType( guessJdbcDbType( aType));
    	}
    	
    	public int jdbcType()
    	{
    		return fJdbcType;
    	}
    	
    	
    	public void jdbcType( int aType)
    	{
    		fJdbcType = aType;
    	}

		@Override
		public String toString()
    	{
    	   StringBuffer builder = new StringBuffer();
    	   builder.append(getClass().getSimpleName());
    	   builder.append('(');
    	   builder.append(new DBType(jdbcType()).getJdbcTypeString());
    	   builder.append(')');
    	   return builder.toString();
    	}
    	
		/**
		 * If you dont know...take a guess, if you have a java type, this method will help you.
		 * UDTS not supported.
		 * @param type - Any of : Float, Double, Integer, Long, Boolean, BigDecimal, Timestamp, Date, Time, java.util.Date, String, Blob
		 * @return int (jdbc type) 
		 * default is: JAVA_OBJECT. see java.sql.Types for the possible values. 
		 */
		@SuppressWarnings("unchecked")
		private int guessJdbcDbType( Class type)
		{
			// Classes are compared by identity, so subclasses and primitive types such as
			// int.class fall through to JAVA_OBJECT.
			if (type == Float.class)
			{
			  return java.sql.Types.REAL;	
			}
			else if (type == Double.class)
			{
				return java.sql.Types.DOUBLE;
			}
			else if (type == Integer.class)
			{
				return java.sql.Types.INTEGER;
			}
			else if (type == Long.class)
			{
				return java.sql.Types.BIGINT;
			}
			else if (type == Boolean.class)
			{
				// Boolean maps to BIT, not BOOLEAN.
				return java.sql.Types.BIT;
			}
			else if (type == BigDecimal.class)
			{
				return java.sql.Types.DECIMAL;
			}
			else if (type == Timestamp.class)
			{
				return java.sql.Types.TIMESTAMP;
			}
			else if (type == Date.class)
			{
				return java.sql.Types.DATE;
			}
			else if (type == Time.class)
			{
				return java.sql.Types.TIME;
			}
			else if (type == java.util.Date.class)
			{
				// java.util.Date maps to DATE, the same as java.sql.Date, not TIMESTAMP.
				return java.sql.Types.DATE;
			}
			else if (type == String.class)
			{
				return java.sql.Types.VARCHAR;
			}
			else if (type == Blob.class)
			{
				return java.sql.Types.BLOB;
			}
			else
			{
				return java.sql.Types.JAVA_OBJECT;
			}
		}    	

    }

/*
 * Delimiters for map toString output; TableMapImpl puts MAP_DELIM before the table path.
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

public interface ToStringConstants {

   public static final String MAP_DELIM = "<-->";
   
   public static final String FORWARD_DELIM = "->";
   
   public static final String COMMA_SP = ", ";
}

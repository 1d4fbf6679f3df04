/*
 * Declares a public class in this package that has no fields, constructors or methods.
 */
package com.ibm.team.repository.service.internal.rdbmap;

public class RdbmapUtils {
}

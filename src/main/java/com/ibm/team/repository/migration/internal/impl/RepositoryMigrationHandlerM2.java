/*
 * Migration handler that adds nothing to AbstractRepositoryMigrationHandler and inherits all of
 * its behaviour.
 */
package com.ibm.team.repository.migration.internal.impl;

public class RepositoryMigrationHandlerM2 extends AbstractRepositoryMigrationHandler{

}

/*
 * Adds no members to IMigrationService; it only gives it another type name.
 */
package com.ibm.team.repository.migration.internal.service;

public interface IRepositoryMigrationService extends IMigrationService
{
}

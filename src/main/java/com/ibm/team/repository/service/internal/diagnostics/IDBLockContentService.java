/*
 * Declares no members; it gives the database lock page a type of its own on top of the counter
 * content service contract.
 */
package com.ibm.team.repository.service.internal.diagnostics;

import com.ibm.team.repository.service.internal.counters.ICounterContentService;

public interface IDBLockContentService extends ICounterContentService {

}

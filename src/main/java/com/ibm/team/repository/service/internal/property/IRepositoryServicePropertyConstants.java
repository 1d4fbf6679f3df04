package com.ibm.team.repository.service.internal.property;

public interface IRepositoryServicePropertyConstants {
    /**
     * Every key below is built from this prefix, so changing it renames every property at once.
     */
    final public static String PREFIX = "com.ibm.team.repository.service.internal."; //$NON-NLS-1$

    /**
     * Keys are plain strings read by name; renaming a suffix silently stops an existing setting
     * from being found.
     */
    final public static String BLACKLIST							= PREFIX + "blacklist"; //$NON-NLS-1$
    final public static String CACHE_CONTROL_PREFIX 				= PREFIX + "cache-control."; //$NON-NLS-1$
    /**
     * Built on CACHE_CONTROL_PREFIX, so per-name cache-control keys share the "cache-control."
     * namespace with this default.
     */
    final public static String CACHE_CONTROL_DEFAULT 				= CACHE_CONTROL_PREFIX + "default"; //$NON-NLS-1$
	final public static String COLLECT_SQL_STATS					= PREFIX + "collectSqlStats"; //$NON-NLS-1$
	final public static String DB_SLOWDOWN							= PREFIX + "db.slowdown"; //$NON-NLS-1$
	final public static String DISABLE_PERMISSIONS					= PREFIX + "disable.permissions"; //$NON-NLS-1$
	final public static String DO_NOT_WRAP_JDBC_CONNECTION			= PREFIX + "doNotWrapJDBCConnection"; //$NON-NLS-1$
	final public static String ENABLE_PROXY_CACHING					= PREFIX + "enableProxyCaching"; //$NON-NLS-1$
	final public static String FLUSH_ON_WRITE						= PREFIX + "flushOnWrite"; //$NON-NLS-1$
	final public static String IMMEDIATE_MODE						= PREFIX + "immediateMode"; //$NON-NLS-1$
    final public static String LOCAL_OPTIMIZED_ON                   = PREFIX + "local.optimized.on"; //$NON-NLS-1$
    final public static String NON_SERVICE_PROXIES					= PREFIX + "nonServiceProxies"; //$NON-NLS-1$
	final public static String PROXY_CACHING_MAXAGE_DEFAULT			= PREFIX + "proxyCaching.maxage.default"; //$NON-NLS-1$
	final public static String REGISTER_SERVICE_PROXIES				= PREFIX + "registerServiceProxies"; //$NON-NLS-1$
    final public static String MIGRATING_REPOSITORY                 = PREFIX + "migratingRepository";   //$NON-NLS-1$
    /**
     * Unlike the neighbours, this key is camel case with no dotted segments, so it must be spelled
     * exactly as shown.
     */
    final public static String DO_NOT_START_SERVER_ON_VERSION_MISMATCH_ERRORS = PREFIX + "dontStartServerOnVersionMismatchErrors";//$NON-NLS-1$

    /**
     * This key and OVERLAP_INTERVAL both sit under the "migration." sub-namespace.
     */
    final public static String EXPORT_START_TIME                    = PREFIX + "migration.exportStartTime"; //$NON-NLS-1$
    final public static String OVERLAP_INTERVAL                     = PREFIX + "migration.overlapInterval"; //$NON-NLS-1$

    /**
     * This system property turns on tolerant mode
     * The way it works is that when any part of the repository (client or server)
     * encounter an adoption validation error it does the following:
     * <ul>
     *  <li> raise an exception if it can destroy data
     *  <li> progress otherwise, and write a message
     * </ul>
     */
    final public static String TOLERANT_MODE_PROPERTY               = PREFIX + "adoptions.tolerantMode"; //$NON-NLS-1$
    
    /**
     * This system property turns on the optimization of commit and rollback operations
     */
    final public static String OPTIMIZE_TX_OPS                      = PREFIX + "optimize.commitRollbacks"; //$NON-NLS-1$
    
    /**
     * CoreDataService avoids copying items that are returned from the ItemManagers. 
     * Tests may want to copy the items when they are returned from the ItemManagers in case the code that is
     * under test modifies the items in the ItemManagers.
     */
    final public static String MAKE_COPIES_OF_CACHE_ITEMS = PREFIX + "performance.copyItemOnCacheFetch"; //$NON-NLS-1$

    /**
     * If not set to "false": Processes the Host Header and HTTP_X_FORWARDED_FOR for debug overview event logging
     */
    final public static String MANUALLY_PROCESS_HOST_HEADER = PREFIX + "manuallyProcessHostHeader";

}

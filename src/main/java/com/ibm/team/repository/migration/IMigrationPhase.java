package com.ibm.team.repository.migration;

/**
 * The phase of the migration
 * 
 */
public interface IMigrationPhase {
    /**
     * A cold offline export
     */
    public static final String FULL_OFFLINE_EXPORT            = "fullOfflineExport";           //$NON-NLS-1$
    /**
     * An online export where only old items were modified
     */
    public static final String INITIAL_ONLINE_EXPORT          = "initialOnlineExport";         //$NON-NLS-1$
    /**
     * An online export where users have been working in the imported data
     */
    public static final String INCREMENTAL_ONLINE_EXPORT      = "incrementalOnlineExport";     //$NON-NLS-1$
    /**
     * An offline export where users have been working in the imported data
     */
    public static final String INCREMENTAL_OFFLINE_EXPORT     = "incrementalOfflineExport";    //$NON-NLS-1$

    /**
     * A cold offline import
     * 
     * @return true iff this is a cold offline import
     */
    public boolean isFullOfflineImport();

    /**
     * An online import where only old items were modified
     * 
     * @return true iff this is a hot online import immediately following a cold offline import
     */
    public boolean isInitialOnlineImport();

    // "Incremental" means this is not a full offline import

    /**
     * @return true iff this is an online import where users have been working in the imported data
     */
    public boolean isOnlineIncrement();

    /**
     * @return true iff this is a cold offline import where users have been working in the imported data
     */
    public boolean isOfflineIncrement();

    /**
     * @return true iff this is an online import
     */
    public boolean isOnline();

    /**
     * @return true iff this import is is incremental, not a cold offline full import
     */
    public boolean isIncrement();
}

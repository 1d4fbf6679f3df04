package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.migration.IMigrationPhase;

/**
 * Holds the migration phase as a string. Comparisons use equals, so a null phase set via setPhase
 * makes every query throw NullPointerException.
 */
public class MigrationPhase implements IMigrationPhase {

    /**
     * Defaults to the full offline phase until setPhase is called.
     */
    private String phase = "fullOfflineExport";

    MigrationPhase() {
    }

    /**
     * Set the current phase.
     * 
     * @param phase the current phase
     */
    public void setPhase(String phase) {
        // Any string is accepted. A value other than the four known ones makes every query below
        // return false.
        this.phase = phase;
    }

    /**
     * Get the current phase.
     * 
     * @return the phase
     */
    public String getPhase() {
        return phase;
    }

    /**
     * Return true if this is an offline full export.
     * 
     * @return <code>true</code> if an offine full export, <code>false</code> otherwise.
     */
    public boolean isFullOfflineImport() {
        return phase.equals("fullOfflineExport");
    }

    /**
     * Return true if this is an online initial migration.
     * 
     * @return <code>true</code> if an online initial phase being migrated, <code>false</code> otherwise.
     */
    public boolean isInitialOnlineImport() {
        return phase.equals("initialOnlineExport");
    }

    /**
     * Return true if this is a incremental online migration.
     * 
     * @return <code>true</code> if an online incremental phase being migrated, <code>false</code> otherwise.
     */
    public boolean isOnlineIncrement() {
        return phase.equals("incrementalOnlineExport");
    }

    /**
     * Return true if this is offline incremental migration.
     * 
     * @return <code>true</code> if an offline incremental phase being migrated, <code>false</code> otherwise.
     */
    public boolean isOfflineIncrement() {
        return phase.equals("incrementalOfflineExport");
    }

    /**
     * Return true if this is an online export.
     * 
     * @return <code>true</code> if this is an online export, <code>false</code> otherwise.
     */
    public boolean isOnline() {
        if (phase.equals("initialOnlineExport") || phase.equals("incrementalOnlineExport")) {
            return true;
        }

        return false;
    }

    /**
     * Return true if this is an incremental export.
     * 
     * @return <code>true</code> if this is an incremental export, <code>false</code> otherwise.
     */
    public boolean isIncrement() {
        if (phase.equals("incrementalOfflineExport") || phase.equals("incrementalOnlineExport")) {
            return true;
        }

        return false;
    }
}

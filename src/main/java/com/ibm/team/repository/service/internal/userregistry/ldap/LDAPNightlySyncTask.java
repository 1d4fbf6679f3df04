package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Customized scheduled task to synchronize user records against LDAP.
 */
public class LDAPNightlySyncTask extends AbstractAutoScheduledTask implements IScheduledTask {

    private static final String TASK_ID =
        "LDAPNightlySyncTask"; //$NON-NLS-1$

    private static final String LDAP_PROVIDER =
        "ldap"; //$NON-NLS-1$

    private IExternalUserRegistryService userRegistryService;
    private ILDAPNightlySyncService ldapNightlySyncService;

    private static final String ENABLED_PROPERTY = "ldap.enablenightlysync"; //$NON-NLS-1$

    /**
     * Gives the superclass's configured delay. Calling getFixedDelay here would recurse into the
     * override below.
     */
    protected long getDefaultFixedDelay() {
        return super.getFixedDelay();
    }

    @Override
    protected void activate() {
        super.activate();

        ldapNightlySyncService = (ILDAPNightlySyncService) getService(ILDAPNightlySyncService.class);
        userRegistryService = (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
    }

    public String getTaskId() {
        return TASK_ID;
    }

    /**
     * The delay in seconds until the next LDAP sync run.
     *
     * This is computed to reach about 1AM server time, cached, and
     * reset to -1 each time the task runs.
     */
    private long fixedDelay = -1;
    private static Object FIXED_DELAY_LOCK = new Object();

    @Override
    public long getFixedDelay() {
        synchronized (FIXED_DELAY_LOCK) {
            // Only a configured delay of exactly one day (86400 seconds) is replaced and cached.
            // Any other value is returned as configured and looked up again on each call.
            if (fixedDelay != -1) {
                return fixedDelay;
            }

            long delay = getDefaultFixedDelay();

            // Assume if task was defined for 1 day that this is supposed
            // to run every day at about 1AM.
            if (delay == 24*60*60) {
                long now = System.currentTimeMillis();

                // Set time of run for next day at 1AM.
                Calendar OneAM = Calendar.getInstance();

                OneAM.setTimeInMillis(now);
                // Calendar is lenient, so hour 24 rolls into the next day and the target becomes
                // 00:59:59.999 tomorrow. At 22:00 the delay is 10799 seconds.
                OneAM.set(Calendar.HOUR_OF_DAY, 24);
                OneAM.set(Calendar.MINUTE, 59);
                OneAM.set(Calendar.SECOND, 59);
                OneAM.set(Calendar.MILLISECOND, 999);

                delay = (OneAM.getTimeInMillis() - now) / 1000;

                //the delay is at least 5 minutes
                if (delay< 300) {
                    delay = 300;
                }
                fixedDelay = delay;
            }

            return delay;
        }
    }

    private static final Log LOGGER = LogFactory.getLog(LDAPNightlySyncTask.class);

    @Override
    protected final void runTask() throws TeamRepositoryException {
        // Clearing the cache first makes the next getFixedDelay recompute from the current time,
        // even when the run below returns early or fails.
        synchronized (FIXED_DELAY_LOCK) {
            fixedDelay = -1;
        }

        try {
            if (!isUsingLDAPUserRegistry()) {
                return;
            }

            if (!isEnabled()) {
                return;
            }

            ldapNightlySyncService.synchronizeUsers();

        } catch (Exception e) {
            LOGGER.error(Messages.getServerString("_NoId.LDAPNightlySyncTask.ErrorRunningLDAPNightlySyncTask"), e); //$NON-NLS-1$
        }
    }

    /**
     * An absent registry service counts as not LDAP. The registry type is compared with ldap
     * case-insensitively.
     */
    private boolean isUsingLDAPUserRegistry() {
        if (userRegistryService == null) {
            return false;
        }

        String userRegistryType = userRegistryService.getExternalRegistryType();
        return userRegistryType.equalsIgnoreCase(LDAP_PROVIDER);
    }

    /**
     * Sync runs only when ldap.enablenightlysync is true; an unset property means the sync is
     * disabled.
     */
    private boolean isEnabled() {
        Boolean value = getBooleanConfigProperty(ENABLED_PROPERTY);
        return value != null ? value : false;
    }
}

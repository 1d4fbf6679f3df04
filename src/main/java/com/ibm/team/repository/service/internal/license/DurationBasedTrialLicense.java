package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.util.ObfuscationHelper;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.xml.datatype.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DurationBasedTrialLicense extends AbstractTrialLicense {

	private static final Log LOG = LogFactory.getLog(DurationBasedTrialLicense.class);
	private static final String ENCODING = "UTF-8"; //$NON-NLS-1$
	/**
	 * SimpleDateFormat is not thread-safe, and this single static instance is shared by install
	 * and aquire on every instance.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");  //$NON-NLS-1$
	private Duration duration;
	

    public DurationBasedTrialLicense(String id, Duration d) {
        super(id);
        duration = d;
    }

    /**
     * Get the property key name under which this trial's expiration is stored
     * 
     * @return the property key name
     */
    private String getKeyName() {
        // For example, policy id "abc" gives the key "trial-abc", so each policy keeps its own
        // trial date.
        return new StringBuilder("trial-").append(policyId).toString(); //$NON-NLS-1$
    }

	/**
     * Install the trial license expiration date into the properties
     * 
     * @param props
     * @throws TeamRepositoryException
     */
    public void install(Properties props) throws TeamRepositoryException {
        String keyName = getKeyName();
        String value = props.getProperty(keyName);
        // An existing entry is never overwritten, so reinstalling does not restart the trial.
        if (value != null) {
            LOG.info(Messages.getServerString("DurationBasedTrialLicense.TrialHasBeenPreviouslyStarted")); //$NON-NLS-1$
            return;
        }
        // The expiration is the current local time plus the duration, written with millisecond
        // precision.
        Calendar calendar = Calendar.getInstance();
        duration.addTo(calendar);

        String dateString = dateFormat.format(calendar.getTime());
        try {
            String confString = new String(ObfuscationHelper.encrypt(dateString.getBytes(ENCODING)),ENCODING);
            props.setProperty(keyName, confString);
        } catch (Exception e) {
            throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.EncodingExprirationDateFailed"), e); //$NON-NLS-1$
        }

    }

	/**
     * Decode the trial expiration date from the current properties and return it
     * 
     * @param props
     * @throws TeamRepositoryException
     */
    public Date aquire(Properties props) throws TeamRepositoryException {
        String keyname = getKeyName();
        String value = props.getProperty(keyname);
        // aquire requires install to have run first for the same policy id.
        if (value == null) {
            // this is an error condition, we should have installed before we attempt to aquire
            throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.TrialLicenseNotInstalled")); //$NON-NLS-1$
        }
        Date retrievedDate = null;

        try {
            String decodedDateString = new String(ObfuscationHelper.decrypt(value.getBytes(ENCODING)),ENCODING);
            retrievedDate = dateFormat.parse(decodedDateString);
        } catch (Exception e) {
            throw new InternalRepositoryException(Messages.getServerString("DurationBasedTrialLicense.UnencodingExpirationDateFailed"), e); //$NON-NLS-1$
        }

        /*
         * Don't allow licenses expiring after today + the trial period
         */
        Calendar calendar = Calendar.getInstance();
        duration.addTo(calendar);
        Date latestExpiration = calendar.getTime();
        if (retrievedDate.after(latestExpiration)) {
			String badDate = DateFormat.getDateInstance(DateFormat.SHORT)
                    .format(retrievedDate);
            throw new TeamRepositoryException(
					NLS.bind(Messages.getClientString("_NoId.DurationBasedTrialLicense.TrialDateTooFarInTheFuture"), badDate)); //$NON-NLS-1$
        }

        // An already expired date is returned as is; this method does not check it against the
        // current time.
        return retrievedDate;

    }
}

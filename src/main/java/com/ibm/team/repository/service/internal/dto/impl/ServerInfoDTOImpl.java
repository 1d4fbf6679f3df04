/*
 * Holds a snapshot of server facts (version, uptime, three memory figures, database availability,
 * VM details, build and Java identifiers, and a VM error message) as an EMF model object. For each
 * attribute it tracks both a value and whether that value has been explicitly set. The set state
 * of every attribute, plus the values of the two boolean attributes, lives as a single bit in the
 * shared int ALL_FLAGS; strings and longs keep their own fields. Each attribute has a getter, a
 * setter that stores the value, marks its bit and sends a SET notification, an unset method that
 * restores the default, clears the bit and sends UNSET, and an isSet test. The reflective eGet,
 * eSet, eUnset and eIsSet switch on feature IDs 0 to 12 and forward to those typed methods, and
 * toString reads the same bits to print each attribute or "<unset>".
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ServerInfoDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Server Info DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVersion <em>Version</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getUptime <em>Uptime</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getMaxMemory <em>Max Memory</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getTotalMemory <em>Total Memory</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getFreeMemory <em>Free Memory</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#isDatabaseAvailable <em>Database Available</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVmInfo <em>Vm Info</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#isUsingRepositoryRoles <em>Using Repository Roles</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getBuildId <em>Build Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getJavaVersion <em>Java Version</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVmVendor <em>Vm Vendor</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVmName <em>Vm Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ServerInfoDTOImpl#getVmErrorMessage <em>Vm Error Message</em>}</li>
 * </ul>
 */
public class ServerInfoDTOImpl extends EObjectImpl implements ServerInfoDTO {
    /**
	 * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * @see #getVersion()
	 */
    protected static final String VERSION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
	 * @see #getVersion()
	 */
    protected String version = VERSION_EDEFAULT;

    /**
	 * The flag representing whether the Version attribute has been set.
	 */
    protected static final int VERSION_ESETFLAG = 1 << 0;

    /**
	 * The default value of the '{@link #getUptime() <em>Uptime</em>}' attribute.
	 * @see #getUptime()
	 */
    protected static final long UPTIME_EDEFAULT = 0L;

    /**
	 * The cached value of the '{@link #getUptime() <em>Uptime</em>}' attribute.
	 * @see #getUptime()
	 */
    protected long uptime = UPTIME_EDEFAULT;

    /**
	 * The flag representing whether the Uptime attribute has been set.
	 */
    protected static final int UPTIME_ESETFLAG = 1 << 1;

    /**
	 * The default value of the '{@link #getMaxMemory() <em>Max Memory</em>}' attribute.
	 * @see #getMaxMemory()
	 */
    protected static final long MAX_MEMORY_EDEFAULT = 0L;

    /**
	 * The cached value of the '{@link #getMaxMemory() <em>Max Memory</em>}' attribute.
	 * @see #getMaxMemory()
	 */
    protected long maxMemory = MAX_MEMORY_EDEFAULT;

    /**
	 * The flag representing whether the Max Memory attribute has been set.
	 */
    protected static final int MAX_MEMORY_ESETFLAG = 1 << 2;

    /**
	 * The default value of the '{@link #getTotalMemory() <em>Total Memory</em>}' attribute.
	 * @see #getTotalMemory()
	 */
    protected static final long TOTAL_MEMORY_EDEFAULT = 0L;

    /**
	 * The cached value of the '{@link #getTotalMemory() <em>Total Memory</em>}' attribute.
	 * @see #getTotalMemory()
	 */
    protected long totalMemory = TOTAL_MEMORY_EDEFAULT;

    /**
	 * The flag representing whether the Total Memory attribute has been set.
	 */
    protected static final int TOTAL_MEMORY_ESETFLAG = 1 << 3;

    /**
	 * The default value of the '{@link #getFreeMemory() <em>Free Memory</em>}' attribute.
	 * @see #getFreeMemory()
	 */
    protected static final long FREE_MEMORY_EDEFAULT = 0L;

    /**
	 * The cached value of the '{@link #getFreeMemory() <em>Free Memory</em>}' attribute.
	 * @see #getFreeMemory()
	 */
    protected long freeMemory = FREE_MEMORY_EDEFAULT;

    /**
	 * The flag representing whether the Free Memory attribute has been set.
	 */
    protected static final int FREE_MEMORY_ESETFLAG = 1 << 4;

    /**
	 * The default value of the '{@link #isDatabaseAvailable() <em>Database Available</em>}' attribute.
	 * @see #isDatabaseAvailable()
	 */
    protected static final boolean DATABASE_AVAILABLE_EDEFAULT = false;

    /**
	 * The flag representing the value of the '{@link #isDatabaseAvailable() <em>Database Available</em>}' attribute.
	 * @see #isDatabaseAvailable()
	 */
    protected static final int DATABASE_AVAILABLE_EFLAG = 1 << 5;

    /**
	 * The flag representing whether the Database Available attribute has been set.
	 */
    protected static final int DATABASE_AVAILABLE_ESETFLAG = 1 << 6;

    /**
	 * The default value of the '{@link #getVmInfo() <em>Vm Info</em>}' attribute.
	 * @see #getVmInfo()
	 */
    protected static final String VM_INFO_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getVmInfo() <em>Vm Info</em>}' attribute.
	 * @see #getVmInfo()
	 */
    protected String vmInfo = VM_INFO_EDEFAULT;

    /**
	 * The flag representing whether the Vm Info attribute has been set.
	 */
    protected static final int VM_INFO_ESETFLAG = 1 << 7;

    /**
	 * The default value of the '{@link #isUsingRepositoryRoles() <em>Using Repository Roles</em>}' attribute.
	 * @see #isUsingRepositoryRoles()
	 */
    protected static final boolean USING_REPOSITORY_ROLES_EDEFAULT = false;

    /**
	 * The flag representing the value of the '{@link #isUsingRepositoryRoles() <em>Using Repository Roles</em>}' attribute.
	 * @see #isUsingRepositoryRoles()
	 */
    protected static final int USING_REPOSITORY_ROLES_EFLAG = 1 << 8;

    /**
	 * The flag representing whether the Using Repository Roles attribute has been set.
	 */
    protected static final int USING_REPOSITORY_ROLES_ESETFLAG = 1 << 9;

    /**
	 * The default value of the '{@link #getBuildId() <em>Build Id</em>}' attribute.
	 * @see #getBuildId()
	 */
    protected static final String BUILD_ID_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getBuildId() <em>Build Id</em>}' attribute.
	 * @see #getBuildId()
	 */
    protected String buildId = BUILD_ID_EDEFAULT;

    /**
	 * The flag representing whether the Build Id attribute has been set.
	 */
    protected static final int BUILD_ID_ESETFLAG = 1 << 10;

    /**
	 * The default value of the '{@link #getJavaVersion() <em>Java Version</em>}' attribute.
	 * @see #getJavaVersion()
	 */
    protected static final String JAVA_VERSION_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getJavaVersion() <em>Java Version</em>}' attribute.
	 * @see #getJavaVersion()
	 */
    protected String javaVersion = JAVA_VERSION_EDEFAULT;

    /**
	 * The flag representing whether the Java Version attribute has been set.
	 */
    protected static final int JAVA_VERSION_ESETFLAG = 1 << 11;

    /**
	 * The default value of the '{@link #getVmVendor() <em>Vm Vendor</em>}' attribute.
	 * @see #getVmVendor()
	 */
    protected static final String VM_VENDOR_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getVmVendor() <em>Vm Vendor</em>}' attribute.
	 * @see #getVmVendor()
	 */
    protected String vmVendor = VM_VENDOR_EDEFAULT;

    /**
	 * The flag representing whether the Vm Vendor attribute has been set.
	 */
    protected static final int VM_VENDOR_ESETFLAG = 1 << 12;

    /**
	 * The default value of the '{@link #getVmName() <em>Vm Name</em>}' attribute.
	 * @see #getVmName()
	 */
    protected static final String VM_NAME_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getVmName() <em>Vm Name</em>}' attribute.
	 * @see #getVmName()
	 */
    protected String vmName = VM_NAME_EDEFAULT;

    /**
	 * The flag representing whether the Vm Name attribute has been set.
	 */
    protected static final int VM_NAME_ESETFLAG = 1 << 13;

    /**
	 * The default value of the '{@link #getVmErrorMessage() <em>Vm Error Message</em>}' attribute.
	 * @see #getVmErrorMessage()
	 */
    protected static final String VM_ERROR_MESSAGE_EDEFAULT = null;

    /**
	 * The cached value of the '{@link #getVmErrorMessage() <em>Vm Error Message</em>}' attribute.
	 * @see #getVmErrorMessage()
	 */
    protected String vmErrorMessage = VM_ERROR_MESSAGE_EDEFAULT;

    /**
	 * The flag representing whether the Vm Error Message attribute has been set.
	 */
    protected static final int VM_ERROR_MESSAGE_ESETFLAG = 1 << 14;

    /**
     * Bit set shared by all attributes. Bits 0 to 4, 7 and 10 to 14 record whether version,
     * uptime, maxMemory, totalMemory, freeMemory, vmInfo, buildId, javaVersion, vmVendor, vmName
     * and vmErrorMessage are set. Bits 5 and 8 hold the values of databaseAvailable and
     * usingRepositoryRoles, and bits 6 and 9 their set states. Starting at 0 leaves every
     * attribute unset and both booleans false, matching their defaults. The string and long
     * methods test literal masks (1, 2, 4 up to 16384) equal to the ESETFLAG constants, so a flag
     * that moves must change in both places.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Protected, so only this package and subclasses can create instances with new; fields start
     * at their defaults and ALL_FLAGS at 0, so nothing is set yet.
     */
    protected ServerInfoDTOImpl() {

        super();
    }

    /**
     * Supplies the EClass that describes this object to the EMF runtime; reflective access through
     * the EObject API is described by the class returned here.
     */
    @Override
    protected EClass eStaticClass() {

        return DtoPackage.Literals.SERVER_INFO_DTO;
    }

    /**
     * Returns the field even when unset, in which case it holds the null default; only
     * isSetVersion tells an explicit null apart from never set.
     */
    public String getVersion() {

        return version;
    }

    /**
     * Stores the value, turns on bit 1 and notifies with feature ID 0. Null is accepted and still
     * counts as set. The final notification flag is the negated old set state, so it is true only
     * when this call changes the attribute from unset to set: on a fresh object setVersion("a")
     * sends old null, new "a", flag true, and a following setVersion("b") sends flag false.
     */
    public void setVersion(String newVersion) {

        String oldVersion = version;
		version = newVersion;
		// The old set state must be read before the bit is ORed in below; read afterwards it would
		// always be true and the notification could never report the unset-to-set change.
		boolean oldVersionESet = (ALL_FLAGS & 1) != 0;
		ALL_FLAGS |= 1;
		// The notification is only built when eNotificationRequired says listeners need it; the
		// field and flag updates above happen either way.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldVersion, version, !oldVersionESet));
    }

    /**
     * Restores null and clears bit 1, then sends UNSET for feature 0 with the previous set state
     * as its flag, so unsetting an already unset version still notifies, with flag false.
     */
    public void unsetVersion() {

        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & 1) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~1;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldVersion, VERSION_EDEFAULT, oldVersionESet));
    }

    /**
     * Tests bit 1 only, not the string itself; after setVersion(null) this still returns true.
     */
    public boolean isSetVersion() {

        if ((ALL_FLAGS & 1) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 both when unset and when explicitly set to 0; isSetUptime tells the two apart.
     */
    public long getUptime() {

        return uptime;
    }

    /**
     * Same pattern as setVersion, using bit 2 and feature ID 1; the long variant of
     * ENotificationImpl carries the primitive old and new values. Any long is stored as given,
     * negatives included.
     */
    public void setUptime(long newUptime) {

        long oldUptime = uptime;
		uptime = newUptime;
		boolean oldUptimeESet = (ALL_FLAGS & 2) != 0;
		ALL_FLAGS |= 2;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldUptime, uptime, !oldUptimeESet));
    }

    /**
     * Resets uptime to 0, clears bit 2 and reports feature 1 as UNSET along with whether it was
     * set before.
     */
    public void unsetUptime() {

        long oldUptime = uptime;
        boolean oldUptimeESet = (ALL_FLAGS & 2) != 0;
        uptime = UPTIME_EDEFAULT;
        ALL_FLAGS &= ~2;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldUptime, UPTIME_EDEFAULT, oldUptimeESet));
    }

    /**
     * True only while bit 2 is on, whatever the numeric value.
     */
    public boolean isSetUptime() {

        if ((ALL_FLAGS & 2) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the field directly; 0 can mean either unset or explicitly 0.
     */
    public long getMaxMemory() {

        return maxMemory;
    }

    /**
     * Uses bit 4 and feature ID 2. No relation among maxMemory, totalMemory and freeMemory is
     * checked; each is stored as passed.
     */
    public void setMaxMemory(long newMaxMemory) {

        long oldMaxMemory = maxMemory;
		maxMemory = newMaxMemory;
		boolean oldMaxMemoryESet = (ALL_FLAGS & 4) != 0;
		ALL_FLAGS |= 4;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldMaxMemory, maxMemory, !oldMaxMemoryESet));
    }

    /**
     * Resets to 0, clears bit 4 and sends UNSET for feature 2 with the prior set state.
     */
    public void unsetMaxMemory() {

        long oldMaxMemory = maxMemory;
        boolean oldMaxMemoryESet = (ALL_FLAGS & 4) != 0;
        maxMemory = MAX_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~4;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldMaxMemory, MAX_MEMORY_EDEFAULT, oldMaxMemoryESet));
    }

    /**
     * Checks bit 4 only.
     */
    public boolean isSetMaxMemory() {

        if ((ALL_FLAGS & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored long, 0 when never set.
     */
    public long getTotalMemory() {

        return totalMemory;
    }

    /**
     * Uses bit 8 and feature ID 3. Setting the same value again still sends a notification, since
     * nothing compares old and new.
     */
    public void setTotalMemory(long newTotalMemory) {

        long oldTotalMemory = totalMemory;
		totalMemory = newTotalMemory;
		boolean oldTotalMemoryESet = (ALL_FLAGS & 8) != 0;
		ALL_FLAGS |= 8;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldTotalMemory, totalMemory, !oldTotalMemoryESet));
    }

    /**
     * Resets to 0, clears bit 8 and reports feature 3 as UNSET.
     */
    public void unsetTotalMemory() {

        long oldTotalMemory = totalMemory;
        boolean oldTotalMemoryESet = (ALL_FLAGS & 8) != 0;
        totalMemory = TOTAL_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~8;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldTotalMemory, TOTAL_MEMORY_EDEFAULT, oldTotalMemoryESet));
    }

    /**
     * Checks bit 8 only.
     */
    public boolean isSetTotalMemory() {

        if ((ALL_FLAGS & 8) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored long, 0 when never set.
     */
    public long getFreeMemory() {

        return freeMemory;
    }

    /**
     * Uses bit 16 and feature ID 4, with the same read-old-state-then-mark order as the other
     * setters.
     */
    public void setFreeMemory(long newFreeMemory) {

        long oldFreeMemory = freeMemory;
		freeMemory = newFreeMemory;
		boolean oldFreeMemoryESet = (ALL_FLAGS & 16) != 0;
		ALL_FLAGS |= 16;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldFreeMemory, freeMemory, !oldFreeMemoryESet));
    }

    /**
     * Resets to 0, clears bit 16 and reports feature 4 as UNSET.
     */
    public void unsetFreeMemory() {

        long oldFreeMemory = freeMemory;
        boolean oldFreeMemoryESet = (ALL_FLAGS & 16) != 0;
        freeMemory = FREE_MEMORY_EDEFAULT;
        ALL_FLAGS &= ~16;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldFreeMemory, FREE_MEMORY_EDEFAULT, oldFreeMemoryESet));
    }

    /**
     * Checks bit 16 only.
     */
    public boolean isSetFreeMemory() {

        if ((ALL_FLAGS & 16) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * There is no field for this value: it is bit 5 (32) of ALL_FLAGS, so an unset attribute reads
     * false, the default.
     */
    public boolean isDatabaseAvailable() {

        if ((ALL_FLAGS & DATABASE_AVAILABLE_EFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the value into bit 5, then marks bit 6 as set and notifies with feature ID 5. For
     * example, on a fresh object setDatabaseAvailable(true) turns ALL_FLAGS from 0 into 32 + 64 =
     * 96 and sends old false, new true, flag true; a later setDatabaseAvailable(false) leaves 64
     * and sends old true, new false, flag false.
     */
    public void setDatabaseAvailable(boolean newDatabaseAvailable) {

        // The old boolean must be captured before the value bit below is overwritten, or the
        // notification would report the new value as the old one.
        boolean oldDatabaseAvailable = (ALL_FLAGS & DATABASE_AVAILABLE_EFLAG) != 0;
        if (newDatabaseAvailable)
            ALL_FLAGS |= DATABASE_AVAILABLE_EFLAG;
        else
            ALL_FLAGS &= ~DATABASE_AVAILABLE_EFLAG;
        // The set bit is separate from the value bit, so storing false still marks the attribute
        // as set.
        boolean oldDatabaseAvailableESet = (ALL_FLAGS & DATABASE_AVAILABLE_ESETFLAG) != 0;
		ALL_FLAGS |= DATABASE_AVAILABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDatabaseAvailable, newDatabaseAvailable, !oldDatabaseAvailableESet));
    }

    /**
     * Clears both the value bit and the set bit, so isDatabaseAvailable afterwards reads false,
     * equal to DATABASE_AVAILABLE_EDEFAULT. The UNSET notification carries the old value and the
     * previous set state.
     */
    public void unsetDatabaseAvailable() {

        boolean oldDatabaseAvailable = (ALL_FLAGS & DATABASE_AVAILABLE_EFLAG) != 0;
        boolean oldDatabaseAvailableESet = (ALL_FLAGS & DATABASE_AVAILABLE_ESETFLAG) != 0;
        ALL_FLAGS &= ~DATABASE_AVAILABLE_EFLAG;
        ALL_FLAGS &= ~DATABASE_AVAILABLE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldDatabaseAvailable, DATABASE_AVAILABLE_EDEFAULT, oldDatabaseAvailableESet));
    }

    /**
     * Checks bit 6 only; it can be true while the value itself is false.
     */
    public boolean isSetDatabaseAvailable() {

        if ((ALL_FLAGS & DATABASE_AVAILABLE_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored string, null when never set.
     */
    public String getVmInfo() {

        return vmInfo;
    }

    /**
     * Feature ID 6 uses bit 7 (128), not bit 6, because databaseAvailable takes two bits; from
     * here on feature IDs and bit positions no longer line up.
     */
    public void setVmInfo(String newVmInfo) {

        String oldVmInfo = vmInfo;
		vmInfo = newVmInfo;
		boolean oldVmInfoESet = (ALL_FLAGS & 128) != 0;
		ALL_FLAGS |= 128;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldVmInfo, vmInfo, !oldVmInfoESet));
    }

    /**
     * Restores null, clears bit 128 and sends UNSET for feature 6 with the previous set state.
     */
    public void unsetVmInfo() {

        String oldVmInfo = vmInfo;
        boolean oldVmInfoESet = (ALL_FLAGS & 128) != 0;
        vmInfo = VM_INFO_EDEFAULT;
        ALL_FLAGS &= ~128;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldVmInfo, VM_INFO_EDEFAULT, oldVmInfoESet));
    }

    /**
     * Checks bit 128 only; a vmInfo explicitly set to null still counts as set.
     */
    public boolean isSetVmInfo() {

        if ((ALL_FLAGS & 128) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads bit 8 (256) of ALL_FLAGS rather than a field; unset reads false, the default.
     */
    public boolean isUsingRepositoryRoles() {

        if ((ALL_FLAGS & USING_REPOSITORY_ROLES_EFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the value into bit 8 and marks bit 9 (512) as set, notifying with feature ID 7.
     * Calling it twice with true still sends a second notification, old true and new true, with
     * flag false.
     */
    public void setUsingRepositoryRoles(boolean newUsingRepositoryRoles) {

        // Captured before the value bit changes so the notification gets the real prior value.
        boolean oldUsingRepositoryRoles = (ALL_FLAGS & USING_REPOSITORY_ROLES_EFLAG) != 0;
        if (newUsingRepositoryRoles)
            ALL_FLAGS |= USING_REPOSITORY_ROLES_EFLAG;
        else
            ALL_FLAGS &= ~USING_REPOSITORY_ROLES_EFLAG;
        boolean oldUsingRepositoryRolesESet = (ALL_FLAGS & USING_REPOSITORY_ROLES_ESETFLAG) != 0;
		ALL_FLAGS |= USING_REPOSITORY_ROLES_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldUsingRepositoryRoles, newUsingRepositoryRoles, !oldUsingRepositoryRolesESet));
    }

    /**
     * Clears value and set bits together, so the attribute reads false again, and reports feature
     * 7 as UNSET with its old value and prior set state.
     */
    public void unsetUsingRepositoryRoles() {

        boolean oldUsingRepositoryRoles = (ALL_FLAGS & USING_REPOSITORY_ROLES_EFLAG) != 0;
        boolean oldUsingRepositoryRolesESet = (ALL_FLAGS & USING_REPOSITORY_ROLES_ESETFLAG) != 0;
        ALL_FLAGS &= ~USING_REPOSITORY_ROLES_EFLAG;
        ALL_FLAGS &= ~USING_REPOSITORY_ROLES_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldUsingRepositoryRoles, USING_REPOSITORY_ROLES_EDEFAULT, oldUsingRepositoryRolesESet));
    }

    /**
     * Checks bit 9 only, independent of whether the stored value is true.
     */
    public boolean isSetUsingRepositoryRoles() {

        if ((ALL_FLAGS & USING_REPOSITORY_ROLES_ESETFLAG) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored string, null when never set.
     */
    public String getBuildId() {

        return buildId;
    }

    /**
     * Uses bit 1024 (bit 10) and feature ID 8; null is stored and counts as set.
     */
    public void setBuildId(String newBuildId) {

        String oldBuildId = buildId;
		buildId = newBuildId;
		boolean oldBuildIdESet = (ALL_FLAGS & 1024) != 0;
		ALL_FLAGS |= 1024;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldBuildId, buildId, !oldBuildIdESet));
    }

    /**
     * Restores null, clears bit 1024 and reports feature 8 as UNSET.
     */
    public void unsetBuildId() {

        String oldBuildId = buildId;
        boolean oldBuildIdESet = (ALL_FLAGS & 1024) != 0;
        buildId = BUILD_ID_EDEFAULT;
        ALL_FLAGS &= ~1024;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldBuildId, BUILD_ID_EDEFAULT, oldBuildIdESet));
    }

    /**
     * Checks bit 1024 only.
     */
    public boolean isSetBuildId() {

        if ((ALL_FLAGS & 1024) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored string, null when never set.
     */
    public String getJavaVersion() {

        return javaVersion;
    }

    /**
     * Uses bit 2048 (bit 11) and feature ID 9, following the same capture, store, mark, notify
     * order.
     */
    public void setJavaVersion(String newJavaVersion) {

        String oldJavaVersion = javaVersion;
		javaVersion = newJavaVersion;
		boolean oldJavaVersionESet = (ALL_FLAGS & 2048) != 0;
		ALL_FLAGS |= 2048;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldJavaVersion, javaVersion, !oldJavaVersionESet));
    }

    /**
     * Restores null, clears bit 2048 and reports feature 9 as UNSET.
     */
    public void unsetJavaVersion() {

        String oldJavaVersion = javaVersion;
        boolean oldJavaVersionESet = (ALL_FLAGS & 2048) != 0;
        javaVersion = JAVA_VERSION_EDEFAULT;
        ALL_FLAGS &= ~2048;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldJavaVersion, JAVA_VERSION_EDEFAULT, oldJavaVersionESet));
    }

    /**
     * Checks bit 2048 only.
     */
    public boolean isSetJavaVersion() {

        if ((ALL_FLAGS & 2048) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored string, null when never set.
     */
    public String getVmVendor() {

        return vmVendor;
    }

    /**
     * Uses bit 4096 (bit 12) and feature ID 10.
     */
    public void setVmVendor(String newVmVendor) {

        String oldVmVendor = vmVendor;
		vmVendor = newVmVendor;
		boolean oldVmVendorESet = (ALL_FLAGS & 4096) != 0;
		ALL_FLAGS |= 4096;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldVmVendor, vmVendor, !oldVmVendorESet));
    }

    /**
     * Restores null, clears bit 4096 and reports feature 10 as UNSET.
     */
    public void unsetVmVendor() {

        String oldVmVendor = vmVendor;
        boolean oldVmVendorESet = (ALL_FLAGS & 4096) != 0;
        vmVendor = VM_VENDOR_EDEFAULT;
        ALL_FLAGS &= ~4096;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldVmVendor, VM_VENDOR_EDEFAULT, oldVmVendorESet));
    }

    /**
     * Checks bit 4096 only.
     */
    public boolean isSetVmVendor() {

        if ((ALL_FLAGS & 4096) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored string, null when never set.
     */
    public String getVmName() {

        return vmName;
    }

    /**
     * Uses bit 8192 (bit 13) and feature ID 11.
     */
    public void setVmName(String newVmName) {

        String oldVmName = vmName;
		vmName = newVmName;
		boolean oldVmNameESet = (ALL_FLAGS & 8192) != 0;
		ALL_FLAGS |= 8192;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldVmName, vmName, !oldVmNameESet));
    }

    /**
     * Restores null, clears bit 8192 and reports feature 11 as UNSET.
     */
    public void unsetVmName() {

        String oldVmName = vmName;
        boolean oldVmNameESet = (ALL_FLAGS & 8192) != 0;
        vmName = VM_NAME_EDEFAULT;
        ALL_FLAGS &= ~8192;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldVmName, VM_NAME_EDEFAULT, oldVmNameESet));
    }

    /**
     * Checks bit 8192 only.
     */
    public boolean isSetVmName() {

        if ((ALL_FLAGS & 8192) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the stored string, null when never set.
     */
    public String getVmErrorMessage() {

        return vmErrorMessage;
    }

    /**
     * Uses bit 16384 (bit 14) and feature ID 12; this is the highest flag bit in use, leaving bits
     * 15 and up of ALL_FLAGS unused.
     */
    public void setVmErrorMessage(String newVmErrorMessage) {

        String oldVmErrorMessage = vmErrorMessage;
		vmErrorMessage = newVmErrorMessage;
		boolean oldVmErrorMessageESet = (ALL_FLAGS & 16384) != 0;
		ALL_FLAGS |= 16384;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 12, oldVmErrorMessage, vmErrorMessage, !oldVmErrorMessageESet));
    }

    /**
     * Restores null, clears bit 16384 and reports feature 12 as UNSET.
     */
    public void unsetVmErrorMessage() {

        String oldVmErrorMessage = vmErrorMessage;
        boolean oldVmErrorMessageESet = (ALL_FLAGS & 16384) != 0;
        vmErrorMessage = VM_ERROR_MESSAGE_EDEFAULT;
        ALL_FLAGS &= ~16384;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 12, oldVmErrorMessage, VM_ERROR_MESSAGE_EDEFAULT, oldVmErrorMessageESet));
    }

    /**
     * Checks bit 16384 only.
     */
    public boolean isSetVmErrorMessage() {

        if ((ALL_FLAGS & 16384) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps feature IDs 0 to 12 to the typed getters, boxing longs and turning booleans into the
     * shared Boolean constants. The resolve and coreType arguments are not used for these
     * attributes and are only passed on to the superclass for other IDs. Returns the current value
     * whether or not it is set, so an unset uptime comes back as 0.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {

        switch (featureID) {
            case 0:
                return getVersion();
            case 1:
                // A new Long is built on every call, so callers must compare returned values with
                // equals rather than ==.
                return new Long(getUptime());
            case 2:
                return new Long(getMaxMemory());
            case 3:
                return new Long(getTotalMemory());
            case 4:
                return new Long(getFreeMemory());
            case 5:
                return isDatabaseAvailable() ? Boolean.TRUE : Boolean.FALSE;
            case 6:
                return getVmInfo();
            case 7:
                return isUsingRepositoryRoles() ? Boolean.TRUE : Boolean.FALSE;
            case 8:
                return getBuildId();
            case 9:
                return getJavaVersion();
            case 10:
                return getVmVendor();
            case 11:
                return getVmName();
            case 12:
                return getVmErrorMessage();
        }
        // IDs outside 0 to 12 fall through to the superclass's handling.
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * newValue must match the attribute type: String or null for IDs 0, 6 and 8 to 12, Long for 1
     * to 4, Boolean for 5 and 7. A null Long or Boolean throws NullPointerException on unboxing,
     * and a wrong type throws ClassCastException; both happen before the setter runs, so no state
     * changes.
     */
    @Override
    public void eSet(int featureID, Object newValue) {

        switch (featureID) {
            case 0:
                setVersion((String) newValue);
                return;
            case 1:
                setUptime(((Long) newValue).longValue());
                return;
            case 2:
                setMaxMemory(((Long) newValue).longValue());
                return;
            case 3:
                setTotalMemory(((Long) newValue).longValue());
                return;
            case 4:
                setFreeMemory(((Long) newValue).longValue());
                return;
            case 5:
                setDatabaseAvailable(((Boolean) newValue).booleanValue());
                return;
            case 6:
                setVmInfo((String) newValue);
                return;
            case 7:
                setUsingRepositoryRoles(((Boolean) newValue).booleanValue());
                return;
            case 8:
                setBuildId((String) newValue);
                return;
            case 9:
                setJavaVersion((String) newValue);
                return;
            case 10:
                setVmVendor((String) newValue);
                return;
            case 11:
                setVmName((String) newValue);
                return;
            case 12:
                setVmErrorMessage((String) newValue);
                return;
        }
        // Unknown IDs are left to the superclass.
        super.eSet(featureID, newValue);
    }

    /**
     * Forwards to the per-attribute unset methods, so a reflective unset restores the default,
     * clears the bits and notifies exactly as a direct call would.
     */
    @Override
    public void eUnset(int featureID) {

        switch (featureID) {
            case 0:
                unsetVersion();
                return;
            case 1:
                unsetUptime();
                return;
            case 2:
                unsetMaxMemory();
                return;
            case 3:
                unsetTotalMemory();
                return;
            case 4:
                unsetFreeMemory();
                return;
            case 5:
                unsetDatabaseAvailable();
                return;
            case 6:
                unsetVmInfo();
                return;
            case 7:
                unsetUsingRepositoryRoles();
                return;
            case 8:
                unsetBuildId();
                return;
            case 9:
                unsetJavaVersion();
                return;
            case 10:
                unsetVmVendor();
                return;
            case 11:
                unsetVmName();
                return;
            case 12:
                unsetVmErrorMessage();
                return;
        }
        // IDs outside 0 to 12 are delegated.
        super.eUnset(featureID);
    }

    /**
     * Answers from the set bits rather than by comparing with defaults, so an attribute explicitly
     * set to its default (uptime 0, version null, databaseAvailable false) still reports true.
     */
    @Override
    public boolean eIsSet(int featureID) {

        switch (featureID) {
            case 0:
                return isSetVersion();
            case 1:
                return isSetUptime();
            case 2:
                return isSetMaxMemory();
            case 3:
                return isSetTotalMemory();
            case 4:
                return isSetFreeMemory();
            case 5:
                return isSetDatabaseAvailable();
            case 6:
                return isSetVmInfo();
            case 7:
                return isSetUsingRepositoryRoles();
            case 8:
                return isSetBuildId();
            case 9:
                return isSetJavaVersion();
            case 10:
                return isSetVmVendor();
            case 11:
                return isSetVmName();
            case 12:
                return isSetVmErrorMessage();
        }
        // IDs outside 0 to 12 are delegated.
        return super.eIsSet(featureID);
    }

    /**
     * For a proxy only the superclass text is returned. Otherwise each attribute is appended in
     * feature order, printing "<unset>" when its set bit is clear. For example, after only
     * setVersion("v") and setUptime(42) the suffix begins " (version: v, uptime: 42, maxMemory:
     * <unset>" and ends "vmErrorMessage: <unset>)". A string set to null prints "null", which
     * stays distinct from <unset>.
     */
    @Override
    public String toString() {

        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (version: ");
        if ((ALL_FLAGS & 1) != 0)result.append(version);
        else result.append("<unset>");
        result.append(", uptime: ");
        if ((ALL_FLAGS & 2) != 0)result.append(uptime);
        else result.append("<unset>");
        result.append(", maxMemory: ");
        if ((ALL_FLAGS & 4) != 0)result.append(maxMemory);
        else result.append("<unset>");
        result.append(", totalMemory: ");
        if ((ALL_FLAGS & 8) != 0)result.append(totalMemory);
        else result.append("<unset>");
        result.append(", freeMemory: ");
        if ((ALL_FLAGS & 16) != 0)result.append(freeMemory);
        else result.append("<unset>");
        result.append(", databaseAvailable: ");
        // For the booleans the set bit decides whether to print anything, and the separate value
        // bit supplies true or false.
        if ((ALL_FLAGS & DATABASE_AVAILABLE_ESETFLAG) != 0)result.append((ALL_FLAGS & DATABASE_AVAILABLE_EFLAG) != 0);
        else result.append("<unset>");
        result.append(", vmInfo: ");
        if ((ALL_FLAGS & 128) != 0)result.append(vmInfo);
        else result.append("<unset>");
        result.append(", usingRepositoryRoles: ");
        if ((ALL_FLAGS & USING_REPOSITORY_ROLES_ESETFLAG) != 0)result.append((ALL_FLAGS & USING_REPOSITORY_ROLES_EFLAG) != 0);
        else result.append("<unset>");
        result.append(", buildId: ");
        if ((ALL_FLAGS & 1024) != 0)result.append(buildId);
        else result.append("<unset>");
        result.append(", javaVersion: ");
        if ((ALL_FLAGS & 2048) != 0)result.append(javaVersion);
        else result.append("<unset>");
        result.append(", vmVendor: ");
        if ((ALL_FLAGS & 4096) != 0)result.append(vmVendor);
        else result.append("<unset>");
        result.append(", vmName: ");
        if ((ALL_FLAGS & 8192) != 0)result.append(vmName);
        else result.append("<unset>");
        result.append(", vmErrorMessage: ");
        if ((ALL_FLAGS & 16384) != 0)result.append(vmErrorMessage);
        else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}

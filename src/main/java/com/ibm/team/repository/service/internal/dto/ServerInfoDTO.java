/*
 * Reports a server's status: version, build id, uptime, memory figures, database availability, use
 * of repository roles, and Java and VM details. Each field has a getter, a setter, an unset call
 * and an is-set check, so a reader can tell a field that was never set from one set to a default
 * value.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ServerInfoDTO {
	String getVersion();

	void setVersion(String value);

	void unsetVersion();

	boolean isSetVersion();

	/**
	 * Uptime and the three memory figures are plain longs, and nothing in this interface fixes
	 * their unit.
	 */
	long getUptime();

	void setUptime(long value);

	void unsetUptime();

	boolean isSetUptime();

	long getMaxMemory();

	void setMaxMemory(long value);

	void unsetMaxMemory();

	boolean isSetMaxMemory();

	long getTotalMemory();

	void setTotalMemory(long value);

	void unsetTotalMemory();

	boolean isSetTotalMemory();

	long getFreeMemory();

	void setFreeMemory(long value);

	void unsetFreeMemory();

	boolean isSetFreeMemory();

	/**
	 * For boolean fields, the is-prefixed getter reads the value. The isSet form only reports
	 * whether a value has been set, so isDatabaseAvailable and isSetDatabaseAvailable answer
	 * different questions.
	 */
	boolean isDatabaseAvailable();

	void setDatabaseAvailable(boolean value);

	void unsetDatabaseAvailable();

	boolean isSetDatabaseAvailable();

	String getVmInfo();

	void setVmInfo(String value);

	void unsetVmInfo();

	boolean isSetVmInfo();

	boolean isUsingRepositoryRoles();

	void setUsingRepositoryRoles(boolean value);

	void unsetUsingRepositoryRoles();

	boolean isSetUsingRepositoryRoles();

	String getBuildId();

	void setBuildId(String value);

	void unsetBuildId();

	boolean isSetBuildId();

	String getJavaVersion();

	void setJavaVersion(String value);

	void unsetJavaVersion();

	boolean isSetJavaVersion();

	String getVmVendor();

	void setVmVendor(String value);

	void unsetVmVendor();

	boolean isSetVmVendor();

	String getVmName();

	void setVmName(String value);

	void unsetVmName();

	boolean isSetVmName();

	/**
	 * An error message from the VM is held apart from the other VM details.
	 */
	String getVmErrorMessage();

	void setVmErrorMessage(String value);

	void unsetVmErrorMessage();

	boolean isSetVmErrorMessage();
}

/*
 * Describes a service by interface name, implementation class, alias name and visibility. Each
 * field has a getter, a setter, an unset call and an is-set check.
 */
package com.ibm.team.repository.service.internal.dto;

public interface ServiceDTO {
	String getInterfaceName();

	void setInterfaceName(String value);

	void unsetInterfaceName();

	boolean isSetInterfaceName();

	/**
	 * Visibility takes one of the ServiceVisibility constants, LOCAL_LITERAL or REMOTE_LITERAL.
	 */
	ServiceVisibility getVisibililty();

	void setVisibililty(ServiceVisibility value);

	void unsetVisibililty();

	boolean isSetVisibililty();

	String getImplementationClassName();

	void setImplementationClassName(String value);

	void unsetImplementationClassName();

	boolean isSetImplementationClassName();

	String getAliasName();

	void setAliasName(String value);

	void unsetAliasName();

	boolean isSetAliasName();
}

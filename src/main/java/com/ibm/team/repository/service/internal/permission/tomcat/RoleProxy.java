package com.ibm.team.repository.service.internal.permission.tomcat;

/**
 * <p>Title: Interface Role</p>
 *
 * <p>Description: This class is an abstraction of a security role, intended to be
 * used in conjunction with the User interface.</p>
 */
public interface RoleProxy {
	/**
	 * <p>Sets the description of this <code>Role</code>.
	 * @param description The new description
	 */
	void setDescription(String description);

	/**
	 * <p>Sets the role name of this <code>Role</code>.
	 * @param rolename The new role name
	 */
	void setRolename(String rolename);

	/**
	 * <p>Returns the role name of this <code>Role</code>.
	 */
	String getName();

	/**
	 * <p>Returns the description of this <code>Role</code>.
	 */
	String getDescription();

	/**
	 * <p>Return a reference to the user database that is managing this role.
	 * </p>
	 */
	UserDatabaseProxy getUserDatabase();

	/**
	 * <p>Returns the role name of this <code>Role</code>.
	 */
	String getRolename();
}

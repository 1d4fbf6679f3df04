package com.ibm.team.repository.service.internal.permission.tomcat;

import java.util.Iterator;

/**
 * <p>UserProxy is a <em>proxy interface</em> which allows us to support
 * traversing various different hierarchies. At this level, we accept an instance of
 * org.apache.catalina.User, and return a wrapped object which implements
 * the proxy interface.</p>
 */
public interface UserProxy {
	/**
	 * <p>Add the specified <code>Group</code> to the set of <code>Group</code>s
	 * for which this <code>User</code> has membership.</p>
	 * @param group The <code>Group</code> to be added
	 */
	void addGroup(GroupProxy group);

	/**
	 * <p>Add the specified <code>Role</code> to the set of <code>Role</code>s
	 * assigned specifically to this <code>User</code>.</p>
	 * @param role The <code>Role</code> to be added
	 */
	void addRole(RoleProxy role);

	/**
	 * <p>Return the full name for this <code>User</code>.</p>
	 */
	String getFullName();

	/**
	 * <p>Return an <code>Iterator</code> of the <code>Group</code>s to which this <code>User</code>
	 * belongs.</p>
	 */
	Iterator getGroups();

	/**
	 * <p>Return the user name of this <code>User</code>.</p>
	 */
	String getName();

	/**
	 * <p>Return the logon password for this <code>User</code>.</p>
	 */
	String getPassword();

	/**
	 * <p>Return an <code>Iterator</code> of the <code>Role</code>s assigned specifically
	 * to this <code>User</code>.</p>
	 */
	Iterator getRoles();

	/**
	 * <p>Return a reference to the user database that is managing this user.
	 * </p>
	 */
	UserDatabaseProxy getUserDatabase();

	/**
	 * <p>Return the user name of this <code>User</code>.</p>
	 */
	String getUsername();

	/**
	 * <p>Return <code>true</code> if our user is a member of the specified Role,
	 * either directly or implicitly, or <code>false</code> otherwise.</p>
	 * @param role The <code>Role</code> to check membership for
	 */
	boolean isInRole(RoleProxy role);

	/**
	 * <p>Return <code>true</code> if the User belongs to the specified <code>Group</code>.</p>
	 * @param group The <code>Group</code> to check membership for
	 */
	boolean isInGroup(GroupProxy group);

	/**
	 * <p>Remove the specified <code>Group</code> from the set of <code>Group</code>s that
	 * have membership in this <code>User</code>.</p>
	 * @param group The <code>Group</code> to be removed
	 */
	void removeGroup(GroupProxy group);

	/**
	 * <p>Remove all of the <code>Group</code>s for which this <code>User</code>
	 * has membership.</p>
	 */
	void removeGroups();

	/**
	 * <p>Remove the specified <code>Role</code> from the set of <code>Role</code>s that
	 * are explicitly assigned to this <code>User</code>.</p>
	 * @param role The <code>Role</code> to be removed
	 */
	void removeRole(RoleProxy role);

	/**
	 * <p>Remove all of the <code>Role</code>s for which this <code>User</code>
	 * has membership.</p>
	 */
	void removeRoles();

	/**
	 * <p>Set the full name for this <code>User</code>.</p>
	 * @param fullName The new full name
	 */
	void setFullName(String fullName);

	/**
	 * <p>Set the logon password for this <code>User</code>.</p>
	 * @param password The new logon password
	 */
	void setPassword(String password);

	/**
	 * <p>Set the user name of this <code>User</code>.</p>
	 * @param username The new user name
	 */
	void setUsername(String username);
}

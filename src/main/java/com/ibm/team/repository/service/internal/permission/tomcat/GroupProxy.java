package com.ibm.team.repository.service.internal.permission.tomcat;

import java.util.Iterator;

/**
 * <p>GroupProxy is a <em>proxy interface</em> which allows us to support
 * traversing various different hierarchies. At this level, we accept an instance of
 * org.apache.catalina.User (a group), and return a wrapped object which implements
 * the proxy interface.</p>
 */
public interface GroupProxy {
	/**
	 * <p>Assigns the specified <code>Role</code> to this group.</p>
	 * @param role The <code>Role</code> that is assigned to this <code>Group</code>
	 */
	void addRole(RoleProxy role);

	/**
	 * <p>Returns the description of this <code>Group</code>.</p>
	 */
	String getDescription();

	/**
	 * <p>Returns the group name of this <code>Group</code>.</p>
	 */
	String getGroupname();

	/**
	 * <p>Returns the group name of this <code>Group</code>.</p>
	 */
	String getName();

	/**
	 * <p>Returns an <code>Iterator</code> of the <code>Role</code>s that are assigned to this
	 * <code>Group</code>.</p>
	 */
	Iterator getRoles();

	/**
	 * <p>Return a reference to the user database that is managing this group.
	 * </p>
	 */
	UserDatabaseProxy getUserDatabase();

	/**
	 * <p>Returns an <code>Iterator</code> of the <code>User</code>s that are members of this
	 * <code>Group</code>.</p>
	 */
	Iterator getUsers();

	/**
	 * <p>Returns <code>true</code> if this <code>Role</code> is assigned to this group,
	 * either directly or implicitly via a security role; otherwise returns
	 * <code>false</code>.</p>
	 * @param role The <code>Role</code> to check
	 */
	boolean isInRole(RoleProxy role);

	/**
	 * <p>Unassigns the specified <code>Role</code> from this group.</p>
	 * @param role The <code>Role</code> to be removed
	 */
	void removeRole(RoleProxy role);

	/**
	 * <p>Unassigns all <code>Role</code>s from this <code>Group</code>.</p>
	 */
	void removeRoles();

	/**
	 * <p>Sets the description of this <code>Group</code>.</p>
	 * @param description The new description
	 */
	void setDescription(String description);

	/**
	 * <p>Sets the group name of this <code>Group</code>.</p>
	 * @param groupname The new group name
	 */
	void setGroupname(String groupname);
}

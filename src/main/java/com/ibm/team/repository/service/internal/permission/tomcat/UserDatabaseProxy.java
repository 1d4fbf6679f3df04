/*
 * Declares a store of users, groups and roles: open, save and close can throw checked exceptions,
 * and create, find and remove manage each kind by name or object; the group, role and user proxies
 * each return this store.
 */
package com.ibm.team.repository.service.internal.permission.tomcat;

import java.util.Iterator;

public interface UserDatabaseProxy {
	void close() throws Exception;

	GroupProxy createGroup(String groupname, String description);

	RoleProxy createRole(String rolename, String description);

	UserProxy createUser(String username, String password, String fullName);

	GroupProxy findGroup(String groupname);

	RoleProxy findRole(String rolename);

	UserProxy findUser(String username);

	Iterator getGroups();

	String getId();

	Iterator getRoles();

	Iterator getUsers();

	void open() throws Exception;

	void removeGroup(GroupProxy group);

	void removeRole(RoleProxy role);

	void removeUser(UserProxy user);

	void save() throws Exception;
}

/*
 * Pairs a user id with a set of role names and answers role checks by set membership.
 */
package com.ibm.team.repository.service.internal.identity;

import java.util.Set;

public class UserIdentity {

  private String userId;

  private Set<String> roles;

  public UserIdentity(String userId, Set<String> roles) {
    super();
    // Null roles are rejected here, but a null user id is kept.
    if (roles == null) {
      throw new IllegalArgumentException("The roles must not be null");
    }
    this.userId = userId;
    this.roles = roles;
  }

  public String getUserId() {
    return userId;
  }

  public boolean isUserInRole(String role) {
    return roles.contains(role);
  }
}

/*
 * Wraps a servlet request so that the remote user and role checks come from a given UserIdentity
 * rather than the wrapped request, and keeps one principal built from that identity's user id.
 */
package com.ibm.team.repository.service.internal.identity;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DelegatedHttpRequest extends HttpServletRequestWrapper {

  private UserIdentity identity;

  private Principal principal;

  public DelegatedHttpRequest(HttpServletRequest httpRequest, UserIdentity identity) {
    super(httpRequest);
    // This must be set before the next line, because getRemoteUser now reads this identity.
    this.identity = identity;
    String userId = getRemoteUser();
    if (userId != null) {
      principal = new DelegatedPrincipal(getRemoteUser());
    }
  }

  @Override
  public String getRemoteUser() {
    return identity.getUserId();
  }

  @Override
  public boolean isUserInRole(String role) {
    return identity.isUserInRole(role);
  }

  @Override
  public Principal getUserPrincipal() {
    return principal;
  }

}

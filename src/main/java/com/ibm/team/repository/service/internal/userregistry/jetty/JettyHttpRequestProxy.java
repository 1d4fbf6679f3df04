/*
 * Empty proxy type paired with javax.servlet.ServletRequest when realm calls are wrapped.
 */
package com.ibm.team.repository.service.internal.userregistry.jetty;

public interface JettyHttpRequestProxy {

}

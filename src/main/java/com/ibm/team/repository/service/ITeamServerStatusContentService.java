/*
 * Defines key names, as interface constants, for a server status content service.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.ITeamContentService;

public interface ITeamServerStatusContentService extends ITeamContentService {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants.
     */
    String SERVICES_AVAILABLE = "servicesAvailable";
    String SERVER_VERSION = "serverVersion";
    String MARSHALLING_VERSION = "marshallingVersion";
    String CURRENT_USERID = "currentUserid";
    String UPTIME = "uptime";
    String PROXY_SERVICES = "proxyServices";
}

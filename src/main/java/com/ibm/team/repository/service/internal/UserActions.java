/*
 * Exposes one shared log4j logger named "UserAction".
 */
package com.ibm.team.repository.service.internal;

import org.apache.log4j.Logger;

public class UserActions {
    public static final  Logger LOGGER = Logger.getLogger("UserAction");
}

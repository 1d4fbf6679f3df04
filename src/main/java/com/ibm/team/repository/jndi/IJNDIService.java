package com.ibm.team.repository.jndi;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Gives the server's JNDI naming context (e.g. to look up data sources).
 */
public interface IJNDIService {

    /**
     * Returns the initial JNDI context of the server.
     *
     * @return the initial context
     * @throws NamingException if it cannot be created
     */
    Context getInitialContext() throws NamingException;
}

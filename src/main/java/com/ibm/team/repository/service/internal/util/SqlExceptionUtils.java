/*
 * Builds the diagnostic text for a failed SQL call. getExceptionString puts together, in order, a
 * retry hint when the provider reports the exception as retryable, the provider's readable
 * message, the SQL text, each bound parameter, and then every exception in the getNextException
 * chain with its message, SQL state and error code. getProviderDetails wraps each provider call so
 * that a failure while describing the error becomes a short fallback message instead of escaping.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.sql.Connection;
import java.sql.SQLException;

public class SqlExceptionUtils {

    public static String getProviderDetails(SQLException exp, Connection connection, IDbProvider provider) {
        String providerDetails;
        // Throwable is caught, not just Exception, so that a broken provider can never replace the
        // SQL exception being reported; the fallback text holds the provider's own failure
        // message.
        try {
            providerDetails = provider.getHumanReadableMessage(exp, connection);
        } catch (Throwable e) {
            providerDetails = String.format("Failed to get human readable message: %s", e.getLocalizedMessage());
        }
        return providerDetails;
    }
    
    public static String getExceptionString(SQLException exp, Connection connection, IDbProvider provider, String sql, Object ... parameters) {
        final char newLine = '\n';
        StringBuilder buf = new StringBuilder(1024);
        
        boolean isRetryable = provider.isRetryable(exp);
        if(isRetryable) {
            buf.append(Messages.getClientString("SqlExceptionUtils.DeadlockRetryHelp"));
            buf.append(newLine);
        }
        String humanReadableMessage = getProviderDetails(exp, connection, provider);
        if(humanReadableMessage != null) {
            buf.append(humanReadableMessage);
            buf.append(newLine);
        }
        if(sql != null) {
            buf.append("SQL: ");
            buf.append(sql);
            buf.append(newLine);
        }
        
        // Parameters are numbered from zero, one per line; for example ("a", null) gives
        // "Parameter 0: a" and "Parameter 1: <null>".
        for(int i=0; i<parameters.length; ++i) {
            Object param = parameters[i];
            buf.append("Parameter ");
            buf.append(i);
            buf.append(": ");
            if(param == null) {
                buf.append("<null>");
            }
            else {
                if(param == sql) {
                    sql = null;
                }
                String s;
                try {
                    s = param.toString();  
                }
                catch(RuntimeException e) {
                    buf.append("<toString failed>\n");
                    continue;
                }
                buf.append(s);
            }
            buf.append(newLine);
        }
        
        // Chain entries are numbered from 1, and the provider's details are added only for entries
        // after the first, since those of exp head the text.
        int exCount = 1;
        SQLException currentEx = exp;
        while(currentEx != null) {
            buf.append("SQL Exception #");
            buf.append(exCount++);
            buf.append(newLine);
            buf.append("SQL Message: ");
            buf.append(currentEx.getMessage());
            buf.append(newLine);
            buf.append("SQL State: ");
            buf.append(currentEx.getSQLState());
            buf.append(newLine);
            buf.append("Error Code: ");
            buf.append(currentEx.getErrorCode());
            // The details of the first exception were already added above
            if(currentEx != exp) {
                String humanReadable = getProviderDetails(currentEx, connection, provider);
                if(humanReadable != null) {
                    buf.append(newLine);
                    buf.append("Exception Details: ");
                    buf.append(humanReadable);
                }
            }
            currentEx = currentEx.getNextException();
            // The newline goes only between entries, so the text ends right after the last error
            // code or details, with no trailing newline.
            if(currentEx != null) {
                buf.append(newLine);
            }
        }
        return buf.toString();
    }
}

/*
 * Builds plain message strings. One form appends a single argument to the message. The other
 * appends an array of arguments in brackets, separated by commas.
 */
package com.ibm.team.repository.service.internal;

public class Msg {

    public static String create(String aMsg, Object anArg) {
        return new StringBuffer(aMsg).append(anArg).toString();
    }

    /**
     * For example, ("x", {1, 2}) gives "x[1, 2]", an empty array gives "x[]", and a null array
     * gives "x[null]".
     */
    public static String create(String aMsg, Object[] anArg) {
        StringBuffer buf = new StringBuffer(64);
        buf.append(aMsg);
        buf.append("[");
        if (anArg == null)
            buf.append(anArg);
        else if (anArg.length > 0) {
            buf.append(anArg[0]);
            for (int i = 1; i < anArg.length; i++) {
                buf.append(", ");
                buf.append(anArg[i]);
            }
        }
        buf.append("]");

        return buf.toString();
    }
}

/*
 * Pools row arrays so that rows with equal contents share one weakly held instance, comparing and
 * hashing the arrays element by element.
 */
package com.ibm.team.repository.service.internal.dataaccess;

import java.util.Arrays;

public class ResultPool extends WeakLinearHashSet<Object[]> { 

    public ResultPool() {
        super(4);
    }

    @Override
    protected boolean areEqual(Object[] obj1, Object[] obj2) {
        return Arrays.equals(obj1,obj2);
    }

    @Override
    protected int getHashCode(Object[] obj) {
        return Arrays.hashCode(obj);
    }

}

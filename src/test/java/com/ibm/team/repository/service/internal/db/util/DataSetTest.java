package com.ibm.team.repository.service.internal.db.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The statistics {@link DataSet} computes over an int column.
 */
public class DataSetTest {

    /** sumOfSquares of 50000 is 2500000000, beyond int, not wrapped around. */
    @Test
    public void sumOfSquaresDoesNotWrapPastInt() {
        DataSet data = new DataSet(new String[] { "n" }); //$NON-NLS-1$
        data.add(new int[] { 50000 });
        assertEquals(2500000000L, data.sumOfSquares("n")); //$NON-NLS-1$
    }
}

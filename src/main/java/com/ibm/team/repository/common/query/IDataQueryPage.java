package com.ibm.team.repository.common.query;

/**
 * A page of data query results.
 */
public interface IDataQueryPage extends IQueryPage {

    /**
     * @param index the row's index on this page, from 0
     * @return the row
     */
    IDataRow getRow(int index);
}

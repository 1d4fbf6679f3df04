package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.query.IDataQueryPage;

import java.util.List;

/**
 * One page of data query results.
 */
public interface DataQueryPage extends QueryPage, IDataQueryPage {

    /** @return the selected fields */
    List getDataFields();

    /** @return the values of all rows, row after row, as strings */
    List<String> getRawData();
}

/*
 * Models a database view as its SELECT text plus the schema that owns it.
 */
package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IView;

public interface View extends DbElement, IView {

	String getDbSelect();

	void setDbSelect(String value);

	Schema getSchema();

	void setSchema(Schema value);

}

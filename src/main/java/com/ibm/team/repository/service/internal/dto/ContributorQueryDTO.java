/*
 * Holds a contributor list together with a total result count, a start index and a token string,
 * as a Virtual model type. The list has no setter.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Virtual;

import java.util.List;

public interface ContributorQueryDTO extends Virtual {
	List getContributors();
	void unsetContributors();
	boolean isSetContributors();

	int getTotalResults();
	void setTotalResults(int totalResults);
	void unsetTotalResults();
	boolean isSetTotalResults();

	int getStartIndex();
	void setStartIndex(int startIndex);
	void unsetStartIndex();
	boolean isSetStartIndex();

	String getToken();
	void setToken(String token);
	void unsetToken();
	boolean isSetToken();

}

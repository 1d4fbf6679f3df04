/*
 * Describes a user registry: whether it can be queried, whether it can be written, and a list of
 * read-only attributes. The list has no setter, only a getter, an unset call and an is-set check.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

import java.util.List;

/**
 * Beyond these accessors, it also takes on the Helper interface.
 */
public interface UserRegistryInfoDTO extends Helper {
	boolean isQueryable();

	void setQueryable(boolean value);

	void unsetQueryable();

	boolean isSetQueryable();

	List getReadOnlyAttributes();

	void unsetReadOnlyAttributes();

	boolean isSetReadOnlyAttributes();

	boolean isWritable();

	void setWritable(boolean value);

	void unsetWritable();

	boolean isSetWritable();
}

package com.ibm.team.repository.service.internal.query.crud.util;

/*
  Common base type for collection wrappers.
*/
public abstract class CollectionWrapper {
}

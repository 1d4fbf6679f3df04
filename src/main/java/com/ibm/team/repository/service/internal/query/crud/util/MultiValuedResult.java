/*
 * Declares an empty public class with no fields or methods.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

public class MultiValuedResult {
}

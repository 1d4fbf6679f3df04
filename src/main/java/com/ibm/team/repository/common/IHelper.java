package com.ibm.team.repository.common;

/**
 * A structured value stored inside an item (a helper object of the model).
 */
public interface IHelper {

}

/*
 * Declares how the body of an HTTP request becomes a domain object: a virtual of a given virtual
 * type, a new item of a given item type, or an item built from an existing item copy.
 */
package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.IVirtualType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each method receives both the servlet request and response and may throw IOException or
 * TeamRepositoryException.
 */
public interface ICrudDeserializer {

	IVirtual deserializeVirtual(IVirtualType type, HttpServletRequest request, HttpServletResponse response) 
			throws IOException, TeamRepositoryException;
	
	IItem deserializeNewItem(IItemType type, HttpServletRequest request, HttpServletResponse response) 
			throws IOException, TeamRepositoryException;
	
	IItem deserializeWorkingCopy(IItem itemCopy, HttpServletRequest request, HttpServletResponse response) 
			throws IOException, TeamRepositoryException;

}

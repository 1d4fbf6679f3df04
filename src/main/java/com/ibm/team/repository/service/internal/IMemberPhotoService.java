package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * Services for managing the server side storage of Member photos.
 * <p>
 * To be provided via the extension service element
 * <br/> <serviceElement interface="com.ibm.team.repository.service.internal.IMemberPhotoService" class="com.ibm.team.repository.service.impl.MemberPhotoService" factory="true" scope="request">
 * <serviceRoute pattern="/photos">
 * <state name="activity" resolver="com.ibm.team.repository.common.registry.ActionResolver" usage="alter"/>
 * </serviceRoute>
 * </serviceElement>
 */
public interface IMemberPhotoService extends ITeamRestService {

}

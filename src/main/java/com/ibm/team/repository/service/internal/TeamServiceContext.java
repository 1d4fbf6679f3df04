/*
 * Holds the per-thread state of a service call: the servlet, request and response, streams,
 * method, URI, user id, contributor, response headers and repository URL. getCurrent lazily
 * creates one context per thread in a ThreadLocal. Most setters mark it non-pristine, so
 * executingInMethod reports that a call is under way, and clear resets it. pushImpersonation saves
 * a copy and then swaps the user and contributor in the current context in place; popImpersonation
 * must be handed that copy to restore it. Across threads, the first repository URL set is
 * published under a lock so getFirstRepoURL can wait for it.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.service.IScheduledTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TeamServiceContext implements ITeamServiceContext {
    /**
     * Holds one context per thread; it is a raw ThreadLocal, so getCurrent casts what it reads.
     */
    private static ThreadLocal threadLocal = new ThreadLocal();
    
    /**
     * Guards firstRepoURL for all threads and is the monitor that getFirstRepoURL waits on and
     * setRepositoryURL notifies.
     */
    private static Object firstRepoURLLock = new Object();
    /**
     * Once non-null, nothing in this class changes it again; clear does not touch it.
     */
    private static String firstRepoURL;
    
    /**
     * True until a setter that clears it runs, and reset by clear. setRepositoryURL and
     * setOrginalContributorUUID leave it unchanged.
     */
    private boolean pristine;
    private boolean impersonatingUser;
	private UUID contributor;
    /**
     * Contributor that was in effect before pushImpersonation replaced it.
     */
    private UUID originalContributor;
	private HttpServlet httpServlet;
	private HttpServletRequest httpServletRequest;
	private HttpServletResponse httpServletResponse;
	private InputStream inputStream;
	private OutputStream outputStream;
	private String method;
	private String contentEncoding;
	private ITeamService teamService;
	private String uri;
    private String userid;
    private String repoURL;
	/**
	 * Maps a header name to its values in the order they were added; null until the first header
	 * is added or set.
	 */
	private Map<String, ArrayList<String>> responseHeaderMap;
    
    public static final String HTTP_SESSION_KEY_USERID = "com.ibm.team.repository.common.services_Session_Userid";
	/**
	 * Contributor that getContributorUUID returns when none has been set.
	 */
	private static final UUID UUID_GUEST = UUID.valueOf("_OIi3MCDNEdu1A6FdF3RHyQ");

    /**
     * Returns the calling thread's context, creating and storing an empty, pristine one on first
     * use, so the result is never null.
     */
    public static TeamServiceContext getCurrent() {
        TeamServiceContext tsc = (TeamServiceContext) threadLocal.get();
        
        if(tsc == null) {
            tsc = new TeamServiceContext();
            threadLocal.set(tsc);
        }
        
        return tsc;
    }
    
    /**
     * Replaces the thread's context; passing null makes the next getCurrent create a fresh one.
     */
    public static void setCurrent(TeamServiceContext context) {
        threadLocal.set(context);
    }

    /**
     * Builds a new context holding the same references as the current one, including the same
     * header map object, so once that map exists, headers added through either context show in
     * both. The contributor is read through getContributorUUID, so a null contributor is copied as
     * the guest UUID. Because setters that clear pristine are called, the copy is never pristine.
     */
    public static TeamServiceContext duplicateContext() {
        TeamServiceContext current = getCurrent();
        
        TeamServiceContext tsc = new TeamServiceContext();
        tsc.setContributorUUID(current.getContributorUUID());
        tsc.setOrginalContributorUUID(current.getOriginalContributorUUID());
        tsc.setHttpServlet(current.getHttpServlet());
        tsc.setHttpServletRequest(current.getHttpServletRequest());
        tsc.setHttpServletResponse(current.getHttpServletResponse());
        tsc.setInputStream(current.getInputStream());
        tsc.setMethod(current.getMethod());
        tsc.setContentEncoding(current.getContentEncoding());
        tsc.setOuputStream(current.getOutputStream());
        tsc.setRepositoryURL(current.getRepositoryURL());
        tsc.setTeamService(current.getTeamService());
        tsc.setUri(current.getUri());
        tsc.setUserid(current.getUserid());
        tsc.setImpersonatingUser(current.isImpersonatingUser());
        tsc.setResponseHeaders(current.getResponseHeaders());

        return tsc;
    }
    
    /**
     * Both arguments are required, and the current context must already be in a method with a user
     * id; otherwise InternalRepositoryException is thrown.
     */
    public static TeamServiceContext pushImpersonation(String userId, UUID contributorUUID) throws InternalRepositoryException {
        if(userId == null)
            throw new InternalRepositoryException("userId is null");
        if(contributorUUID == null)
            throw new InternalRepositoryException("contributorUUID is null");

        TeamServiceContext current = getCurrent();
        if(!current.executingInMethod() ||
            current.getUserid() == null ||
            current.getContributorUUID() == null)
            throw new InternalRepositoryException("Not in a valid method");
        
        // The copy is taken before any change and is what the caller must later pass to
        // popImpersonation; the current object is then modified in place.
        TeamServiceContext saved = duplicateContext();
        
        current.setUserid(userId);
        // Records the contributor being replaced, read from the saved copy.
        current.setOrginalContributorUUID(saved.getContributorUUID());
        current.setContributorUUID(contributorUUID);
        current.setImpersonatingUser(true);
        
        return saved;
    }
    
    /**
     * Valid only while impersonating. The context that was current is cleared before saved becomes
     * the thread's context, so any reference still held to the old object sees an empty context.
     */
    public static void popImpersonation(TeamServiceContext saved) throws InternalRepositoryException
    {
        TeamServiceContext current = getCurrent();
        if(!current.isImpersonatingUser())
            throw new InternalRepositoryException("Not currently impersonating");
        
        current.clear();
        TeamServiceContext.setCurrent(saved);
    }
    
    /**
     * Blocks until some thread has set a repository URL, waking every 500 ms to check whether the
     * task was cancelled; it returns null if cancellation comes first. An interrupt while waiting
     * surfaces as a RuntimeException.
     */
    public static String getFirstRepoURL(IScheduledTask task) {
        synchronized (firstRepoURLLock) {
            while (TeamServiceContext.firstRepoURL == null && !task.isCancelled()) {
                try {
                    firstRepoURLLock.wait(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException("Failed to get a valid repo URL", e); //$NON-NLS-1$
                }
            }
            return TeamServiceContext.firstRepoURL;
        }
    }
    
	/**
	 * Private, so instances come only from getCurrent and duplicateContext.
	 */
	private TeamServiceContext(){

        clear();
	}
	
	/**
	 * Resets every field except repoURL to null or false and marks the context pristine again.
	 */
	public void clear() {
	    pristine = true;
	    impersonatingUser = false;
	    contributor = null;
	    originalContributor = null;
	    httpServlet = null;
	    httpServletRequest = null;
	    httpServletResponse = null;
	    inputStream = null;
	    outputStream = null;
	    method = null;
	    contentEncoding = null;
	    teamService = null;
	    uri = null;
	    userid = null;
	    responseHeaderMap = null;
    }

	
	/**
	 * True once a setter that clears pristine has run since construction or the last clear.
	 */
	public boolean executingInMethod(){
		return !pristine;
	}

	public ITeamService getTeamService() {
        return teamService;
    }

    public TeamServiceContext setTeamService(ITeamService value) {
        pristine = false;
        teamService = value;
        return this;
    }

    public String getMethod() {
        return method;
    }

    public TeamServiceContext setMethod(String value) {
        pristine = false;
        method = value;
        return this;
    }

    /**
     * Returns the live map rather than a copy; null if no header was added or set.
     */
    public Map<String, ArrayList<String>> getResponseHeaders() {
        return responseHeaderMap;
    }
    
    public void setResponseHeaders(Map<String, ArrayList<String>> value) {
        pristine = false;
        responseHeaderMap = value;
    }
    
    /**
     * Empty or null names are ignored and a null value is stored as an empty string. For example,
     * adding ("X", "a") and then ("X", null) leaves X mapped to ["a", ""]. The map and each list
     * are created on first use.
     */
    public void addResponseHeader(String name, String value) {
        if(name == null || name.length() == 0)
            return;
        
        if(value == null)
            value = "";

        pristine = false;
        if (responseHeaderMap == null) {
            responseHeaderMap = new HashMap<String, ArrayList<String>>(7);
        }
        
        ArrayList<String> values = responseHeaderMap.get(name);
        
        if(values == null) {
            values = new ArrayList<String>(7);
            responseHeaderMap.put(name, values);
        }
        
        values.add(value);
    }

    /**
     * @return the contentEncoding
     */
    public String getContentEncoding() {
        return contentEncoding;
    }

    public TeamServiceContext setContentEncoding(String value) {
        pristine = false;
        contentEncoding = value;
        return this;
    }   
    
    public String getUserid() {
        return userid;
    }
    
    public TeamServiceContext setUserid(String value) {
        pristine = false;
        userid = value;
        return this;
    }
    
    /**
     * Stores the guest UUID in the field on first read, so this never returns null and does not
     * change pristine.
     */
    public UUID getContributorUUID() {
        // If this is not a logged in user treat them as a guest.
        if (contributor == null) 
            contributor = UUID_GUEST;
        return contributor;
    }
    
    public TeamServiceContext setContributorUUID(UUID value) {
        pristine = false;
        contributor = value;
        return this;
    }

    public HttpServlet getHttpServlet() {
        return httpServlet;
    }
    
    public TeamServiceContext setHttpServlet(HttpServlet value) {
        pristine = false;
        httpServlet = value;
        return this;
    }

    public HttpServletRequest getHttpServletRequest() {
        return httpServletRequest;
    }
    
    public TeamServiceContext setHttpServletRequest(HttpServletRequest value) {
        pristine = false;
        httpServletRequest = value;
        return this;
    }
    
    public HttpServletResponse getHttpServletResponse() {
        return httpServletResponse;
    }
    
    public TeamServiceContext setHttpServletResponse(HttpServletResponse value) {
        pristine = false;
        httpServletResponse = value;
        return this;
    }

    public String getRepositoryURL() {
        return repoURL;
    }
    
    /**
     * Unlike most setters, this leaves pristine unchanged. The first call made while no URL is
     * recorded publishes its value for every thread and wakes waiters in getFirstRepoURL. A null
     * argument publishes nothing, but still wakes them, and they go back to waiting.
     */
    public TeamServiceContext setRepositoryURL(String repoURL) {
        this.repoURL = repoURL;
        
        synchronized (firstRepoURLLock) {
            if (firstRepoURL == null) {
                firstRepoURL = repoURL;
                firstRepoURLLock.notifyAll();
            }
        }

        return this;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
    
    public TeamServiceContext setInputStream(InputStream value) {
        pristine = false;
        inputStream = value;
        return this;
    }
    
    public OutputStream getOutputStream() {
        return outputStream;
    }
    
    public TeamServiceContext setOuputStream(OutputStream value) {
        pristine = false;
        outputStream = value;
        return this;
    }
    
    public String getUri() {
        return uri;
    }
    
    public TeamServiceContext setUri(String value) {
        pristine = false;
        uri = value;
        return this;
    }

    /**
     * Checks run in order: the container's role check on the request first, then the fallbacks
     * below. With no request and no user id, only the guest role name passes.
     */
    public boolean isUserInRole(String roleName) {
        HttpServletRequest request = getHttpServletRequest();
        if (request != null && request.isUserInRole(roleName))
            return true;
        
        // An authenticated web request whose user lacks the role fails.
        if(request != null && request.getRemoteUser() != null)
            return false;
        
        // A user id set outside a standard web request is allowed any role.
        if(userid != null && !"GUEST".equals(userid))
            return true;
        
        // Otherwise only the guest role is granted.
        return "JazzGuests".equals(roleName);
    }

    public UUID getOriginalContributorUUID() {
        return originalContributor;
    }

    public void setOrginalContributorUUID(UUID originalContributor) {
        this.originalContributor = originalContributor;
    }

    public final boolean isImpersonatingUser() {
        return impersonatingUser;
    }

    public void setImpersonatingUser(boolean value) {
        pristine = false;
        impersonatingUser = value;
    }
    
    /**
     * Probes the client by writing and flushing one space character into the response; only an
     * IOException from that returns false. With no service, no implementation, a REST or content
     * service implementation, or no response, nothing is written and the result is true.
     */
    public boolean isClientConnected()
    {
        if(teamService == null)
            return true;
        
        Object impl = teamService.getImplementation();
        if (impl == null)
            return true;
        
        if (impl instanceof ITeamRestService)
            return true;
        
        if (impl instanceof ITeamContentService)
            return true;
        
        OutputStream oStream = null;
        Writer writer = null;
        
        HttpServletResponse hsr = getHttpServletResponse();
        if (hsr == null)
            return true;
        
        try {
            try {
                // The servlet API throws IllegalStateException here if getWriter was already
                // called, so the writer is used instead.
                oStream = hsr.getOutputStream();
            } catch (IllegalStateException e) {
                writer = hsr.getWriter();
            }
            if (oStream != null) {
                // Flushing before and after the write makes any IOException reflect the connection
                // at this point rather than sitting in a buffer.
                oStream.flush();
                oStream.write(' ');
                oStream.flush();
            } else {
                writer.flush();
                writer.write(' ');
                writer.flush();
            }
            
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

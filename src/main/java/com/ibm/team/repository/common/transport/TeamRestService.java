package com.ibm.team.repository.common.transport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

/**
 * Base class for REST services that dispatches requests by HTTP method.
 *
 * @deprecated
 */
@Deprecated
public abstract class TeamRestService implements ITeamRestService {

	/** known HTTP methods mapped to their dispatch ids */
	private static HashMap<String, Short> httpMethods = new HashMap<String, Short>(19);
	static {
		// Each method name maps to the id used by the switch in service; a name and its id must
		// agree with the matching constant below, or that method falls through to perform_other.
		httpMethods.put("OPTIONS", new Short((short) 0));
		httpMethods.put("GET",new Short((short) 1));
		httpMethods.put("HEAD",new Short((short) 2));
		httpMethods.put("POST",new Short((short) 3));
		httpMethods.put("PUT",new Short((short) 4));
		httpMethods.put("PATCH",new Short((short) 5));
		httpMethods.put("COPY",new Short((short) 6));
		httpMethods.put("MOVE",new Short((short) 7));
		httpMethods.put("DELETE",new Short((short) 8));
		httpMethods.put("LINK",new Short((short) 9));
		httpMethods.put("UNLINK",new Short((short) 10));
		httpMethods.put("TRACE",new Short((short) 11));
		httpMethods.put("WRAPPED",new Short((short) 12));
	}

	/**
	 * These constants duplicate the map values so they can serve as switch case labels; changing
	 * one without the other silently misroutes a method.
	 */
	private static final short OPTIONS = 0;
	private static final short GET     = 1;
	private static final short HEAD    = 2;
	private static final short POST    = 3;
	private static final short PUT     = 4;
	private static final short PATCH   = 5;
	private static final short COPY    = 6;
	private static final short MOVE    = 7;
	private static final short DELETE  = 8;
	private static final short LINK    = 9;
	private static final short UNLINK  = 10;
	private static final short TRACE   = 11;
	private static final short WRAPPED = 12;

	/**
	 * Dispatches to the perform method matching the HTTP method. The method
	 * name is matched case-insensitively; unknown methods go to perform_other.
	 */
	public final void service(String method, String path, ITeamServiceContext teamServiceContext) throws IOException  {

		// Locale.ENGLISH keeps the upper-casing independent of the default locale, so a name such
		// as "options" still matches the map key. A null method throws NullPointerException here.
		method = method.toUpperCase(Locale.ENGLISH); // make sure it is upper case
		// An unknown name yields null; it is turned into -1, which matches no case and reaches the
		// default branch.
		Short methodId = httpMethods.get(method);
		short methodShort = methodId != null ? methodId.shortValue() : (short) -1;
		switch (methodShort) {

		case OPTIONS:
			perform_OPTIONS(path, teamServiceContext);
			break;

		case GET:
			perform_GET(path, teamServiceContext);
			break;

		case HEAD:
			perform_HEAD(path, teamServiceContext);
			break;

		case POST:
			perform_POST(path, teamServiceContext);
			break;

		case PUT:
			perform_PUT(path, teamServiceContext);
			break;

		case PATCH:
			perform_PATCH(path, teamServiceContext);
			break;

		case COPY:
			perform_COPY(path, teamServiceContext);
			break;

		case MOVE:
			perform_MOVE(path, teamServiceContext);
			break;

		case DELETE:
			perform_DELETE(path, teamServiceContext);
			break;

		case LINK:
			perform_LINK(path, teamServiceContext);
			break;

		case UNLINK:
			perform_UNLINK(path, teamServiceContext);
			break;

		case TRACE:
			perform_TRACE(path, teamServiceContext);
			break;

		case WRAPPED:
			perform_WRAPPED(path, teamServiceContext);
			break;

		default:
			// The upper-cased name is passed on, not the name as the caller sent it.
			perform_other(method, path, teamServiceContext);
			break;
		}
	}

	// ---------------------------------------------------------------------------------
	// Dispatchers and etc.

	/**
	 * Do a OPTIONS for the resolved path.
	 */
	public void perform_OPTIONS(String path, ITeamServiceContext teamServiceContext) throws IOException  {
		// Every perform method defaults to 501, so a subclass answers only the methods it
		// overrides.
		http501return(teamServiceContext);
	}

	/**
	 * Do a GET for the resolved path.
	 */
	public void perform_GET(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a HEAD for the resolved path.
	 */
	public void perform_HEAD(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a POST for the resolved path.
	 */
	public void perform_POST(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a PUT for the resolved path.
	 */
	public void perform_PUT(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a PATCH for the resolved path.
	 */
	public void perform_PATCH(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a COPY for the resolved path.
	 */
	public void perform_COPY(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a MOVE for the resolved path.
	 */
	public void perform_MOVE(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a DELETE for the resolved path.
	 */
	public void perform_DELETE(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a LINK for the resolved path.
	 */
	public void perform_LINK(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a UNLINK for the resolved path.
	 */
	public void perform_UNLINK(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a TRACE for the resolved path.
	 */
	public void perform_TRACE(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Do a WRAPPED for the resolved path.
	 */
	public void perform_WRAPPED(String path, ITeamServiceContext teamServiceContext) throws IOException{
		http501return(teamServiceContext);
	}

	/**
	 * Handles an HTTP method that is not one of the known methods.
	 */
	public void perform_other(String method, String path, ITeamServiceContext teamServiceContext) throws IOException {
		http501return(teamServiceContext);
	}

	/**
	 * Sets HTTP status 501 (not implemented).
	 */
	private void http501return(ITeamServiceContext teamServiceContext) {
		// Only the status is set; nothing is written to the body and no exception is thrown, so
		// service returns normally.
		teamServiceContext.getHttpServletResponse().setStatus(HttpServletResponse.SC_NOT_IMPLEMENTED);
	}


}

/*
 * Serves stored content over HTTP under the path "content": GET and HEAD return one content by id,
 * and POST stores a new content and answers with its location. A read goes from parsing the URI,
 * to loading the content through the lazily fetched content service, to evaluating conditional
 * headers, to writing cache headers and, for GET only, streaming the bytes. A conditional outcome
 * such as 304 or 412 is carried out of the header check as an exception holding the status. The
 * order matters: the check runs before any response header is written, so a 304 or 412 response
 * carries no content headers.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IContentRestService;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.LargeTimeUnit;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContentRestService extends
		TeamRawService implements IContentRestService {

	/**
	 * Filled on first use by getContentService and reused for the rest of this instance's life.
	 */
	private IContentService contentService;
	private static Log _logger = LogFactory.getLog(ContentRestService.class);
	
	public ContentRestService() {
		super();
	}
	
	/**
	 * Looks up the service at most once per instance; the second null check inside the lock keeps
	 * two racing threads from both storing a lookup result.
	 */
	private IContentService getContentService() {
		if (contentService == null) {
			synchronized (this) {
				if (contentService == null) {
					contentService = getService(IContentService.class);
				}
			}
		}
		return contentService;
	}

	/**
	 * Returns the same quoted tag for every content, so a client holding it always passes If-Match
	 * and always gets 304 for If-None-Match.
	 */
	private String etag(TeamContent content) {
		return "\"immutable\"";
	}
	
	/**
	 * Expects a relative URI of exactly two segments, e.g. "content/abc" gives segments
	 * ["content","abc"] and returns "abc"; "content/abc/x" has three segments and is rejected.
	 * String.split drops trailing empty strings, so "content/abc/" is also accepted.
	 */
	private String parseGetUri(String uri) throws BadRequestException {
		String[] segments = uri.split("/");
		if (segments.length == 2 && segments[0].equals("content")) {
			return segments[1];
		}
		String msg = NLS.bind(Messages.getServerString("ContentRestService.ErrorInvalidUriGet"), uri); //$NON-NLS-1$
		throw new BadRequestException(msg);
	}
	
    /**
     * Signals that the response status must be the carried code instead of 200 and that no body or
     * content headers are written.
     */
    private static class HttpConditionalRequestException extends Exception
    {
        private static final long serialVersionUID = 1L;
        private final int httpStatus;

        public HttpConditionalRequestException(int httpStatus)
        {
            this.httpStatus = httpStatus;
        }
        public int getHttpStatus() { return httpStatus; }
    }
    
    /**
     * @throws HttpConditionalRequestException if the request is conditional based on cache headers and the response status should not be 200 OK
     */
    private void processGetRequestCacheHeaders(HttpServletRequest request, TeamContent content) throws HttpConditionalRequestException {
    	// Any IllegalArgumentException in the checks below, such as getDateHeader raises for an
    	// unparsable date, ends the checks silently and the request is served as unconditional.
    	try {
	    	String header;
	    	// The If-Match header takes precedence
	    	if ((header = request.getHeader("If-Match")) != null) {
	    		// comma separated list of etags
	    		if ("*".equals(header)) return;
	    		List<String> tags = ServerHttpUtil.splitHashRuleHeader(header, 1, Integer.MAX_VALUE);
	    		if (tags.contains(etag(content))) {
	    			// at least one matches
	    			return;
	    		} else {
	    			// No listed tag equals this content's tag, so the precondition fails.
	    			throw new HttpConditionalRequestException(HttpServletResponse.SC_PRECONDITION_FAILED); // 412
	    		}
	    	} 
	    	// Only reached when If-Match is absent; when If-None-Match is present it alone
	    	// decides, and the date headers are never consulted.
	    	header = request.getHeader("If-None-Match");
	    	if (null != header) {
	    		if ("*".equals(header)) {
	    			throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED); // 304
	    		}
	    		// comma separated list of entity tags that must not match
	    		List<String> tags = ServerHttpUtil.splitHashRuleHeader(header, 1, Integer.MAX_VALUE);
	    		if (tags.contains(etag(content))) {
	    			// one of the tags matches
	    			throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED); // 304
	    		} else {
	    			return;
	    		}
	    	}
	    	// otherwise compare the last modified date
	    	long lastMod = content.getLastModified().getTime();
	    	// Compared at whole-second precision so that a date the client echoed back from
	    	// Last-Modified compares equal to the stored time.
	    	lastMod = ServerHttpUtil.roundToSeconds(lastMod); // HTTP discards milliseconds
	    	// If-Unmodified-Since
	    	long headerDate = request.getDateHeader("If-Unmodified-Since");
	    	// getDateHeader returns -1 when the header is absent, so only a present date enters
	    	// this branch.
	    	if (headerDate > -1l) {
	    		// An equal date passes; only a header date earlier than the last change fails with
	    		// 412.
	    		if (headerDate < lastMod) {
	    			throw new HttpConditionalRequestException(HttpServletResponse.SC_PRECONDITION_FAILED); // 412
	    		}
	    	}
	    	// If-Modified-Since
	    	headerDate = request.getDateHeader("If-Modified-Since");
	    	if (headerDate > -1l) {
	    		// For example, a header date equal to the rounded last-modified time gives 304; an
	    		// earlier one falls through to a normal 200.
	    		if (headerDate >= lastMod) {
	    			throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED); // 304
	    		} else {
	    			return;
	    		}
	    	}
    	} catch (IllegalArgumentException e) {
    		// do nothing
    	}
    }
    
    private void processGetRequestAcceptHeaders(HttpServletRequest request) {
		// don't negotiate content for now, just return whatever is stored
		request.getHeader("Accept");
		request.getHeader("Accept-Charset");
		request.getHeader("Accept-Encoding");
		request.getHeader("Accept-Language");
    }
    
    private void writeGetResponseHeaders(HttpServletResponse response, TeamContent content) {
		// set headers for response
		response.setContentType(content.getContentType());
		long lastMod = ServerHttpUtil.roundToSeconds(content.getLastModified().getTime());
		response.setDateHeader("Last-Modified",lastMod);
		// Advertises a freshness of 12 months, both as an absolute Expires date counted from now
		// and as s-maxage in seconds.
		long maxageMillis = LargeTimeUnit.months.millis(12);
		long maxageSeconds = maxageMillis/1000l;
		long expires = System.currentTimeMillis() + maxageMillis;
		response.setDateHeader("Expires", expires);
		boolean cachePrivate = true;
		// Shared caches may store the response only when the HTTP caching license is granted;
		// otherwise the response is marked private and the refusal is logged at debug level.
		try {
			ILicenseService licenseService = getService(ILicenseService.class);
			licenseService.assertLicense("com.ibm.team.repository.support.httpCaching");
			cachePrivate = false;
		} catch (LicenseNotGrantedException e) {
			if (_logger.isDebugEnabled()) {
				_logger.debug(String.format("httpcaching license not available: %s", e.getMessage()));
			}
		}
		// Produces a value such as "public, s-maxage=<seconds>" with the seconds taken from
		// maxageSeconds.
		response.setHeader("Cache-Control", String.format("%s, %s=%d", cachePrivate ? "private" : "public", "s-maxage", maxageSeconds));
		response.setHeader("ETag",etag(content));
		// Set for HEAD as well, so a HEAD response reports the same length a GET would send.
		response.setContentLength(content.getSize());
    }

	private void perform_GetOrHead(String uri,
			HttpServletRequest request, HttpServletResponse response, boolean sendBody) throws IOException {
		try
		{
			String contentId = parseGetUri(uri);
			ITeamContentService contentService = this.getContentService();
			TeamContent teamContent = contentService.get(contentId);
			// A missing content raises an IllegalArgumentException, which none of the catches
			// below handle, so it leaves this method.
			if (null == teamContent) {
				String message = NLS.bind(Messages.getClientString("ContentRestService.ContentNotFound"), contentId); //$NON-NLS-1$
				throw new IllegalArgumentException(message);
			}
			// this throws an exception that controls the response
			processGetRequestCacheHeaders(request,teamContent);
			processGetRequestAcceptHeaders(request);
			// we have decided to write content
			writeGetResponseHeaders(response,teamContent);
			// The body is written only for GET and only if the response has not already been
			// committed.
			if (sendBody && !response.isCommitted()) {
				final OutputStream responseStream = response.getOutputStream();
				returnContent(teamContent, responseStream);
				responseStream.close();
			}
			response.setStatus(HttpServletResponse.SC_OK); // 200
		} catch (IOException e) {
			ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
		} catch (TeamRepositoryException e) {
			ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
		} catch (HttpConditionalRequestException e) {
			// Applies the status chosen by the conditional check; nothing else is written.
			response.setStatus(e.getHttpStatus());
		}
	}

	/**
	 * Re-reads the content by its id through the receiver callback and pumps its bytes straight
	 * into the response stream.
	 */
	private void returnContent(TeamContent teamContent,
			final OutputStream responseStream) throws IOException,
			TeamRepositoryException {
		getContentService().getWithReceiver(teamContent.getContentId().getUuidValue(), new IDirectWritingContentService.ITeamContentReceiver() {
				public void receiveContent(TeamContent content) throws IOException, InternalRepositoryException {
					content.pumpBytes(responseStream, -1);
				}
		});
	}
	
	public void perform_HEAD(String uri,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		perform_GetOrHead(uri, request, response, false);		
	}
	
	public void perform_GET(String uri,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		perform_GetOrHead(uri, request, response, true);		
	}

	/**
	 * Accepts only the single-segment URI "content"; the query must carry exactly one "hashcode"
	 * and may carry at most one "predecessor" and one "linedelimiter".
	 */
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String[] segments = uri.split("/");
		if (segments.length == 1 && segments[0].equals("content")) // $NON-NLS-1$ $NON-NLS-2$
		{
			Map<String,List<String>> parsedQuery = QueryStringUtil.parseQueryString(request.getQueryString());
			HashCode contentHashCode = null;
			
			List<String> hashCodeList = parsedQuery.get("hashcode"); //$NON-NLS-1$
			// Both a missing parameter and a repeated one are rejected, e.g.
			// "?hashcode=1&hashcode=2" reports 2 values; a non-numeric value fails in
			// Long.parseLong below.
			if ((hashCodeList == null) || (hashCodeList.size() != 1)) {
				throw new IllegalArgumentException(NLS.bind("Wrong number of Hash Code parameters; Only 1 is allowed but {0} were given", hashCodeList == null ? 0 : hashCodeList.size()));
			}
			contentHashCode = new HashCode(Long.parseLong(hashCodeList.get(0)));
			
			List<String> predecessorList = parsedQuery.get("predecessor"); //$NON-NLS-1$
			String predecessorId = null;
			if (predecessorList != null) {
				if (predecessorList.size() != 1) {
					throw new IllegalArgumentException(NLS.bind("Wrong number of predecessor parameters; Only 1 is allowed but {0} were given", predecessorList.size()));
				}
				predecessorId = predecessorList.get(0);
			}
			
			List<String> lineDelimiterList = parsedQuery.get("linedelimiter"); //$NON-NLS-1$
			String lineDelimiter = null;
			if (lineDelimiterList != null) {
				if (lineDelimiterList.size() != 1) {
					throw new IllegalArgumentException(NLS.bind("Wrong number of line delimiter parameters; Only 1 is allowed but {0} were given", lineDelimiterList.size()));
				}
				lineDelimiter = lineDelimiterList.get(0);
			}
			
			UUID contentUUID = UUID.generate();
			final String contentId = contentUUID.getUuidValue();
			// Builds the Location from the request URL plus the new id, e.g. ".../content" becomes
			// ".../content/<id>", adding the slash only when it is missing.
			String contentAbsUrl = request.getRequestURL().toString();
			if (!contentAbsUrl.endsWith("/")) contentAbsUrl += "/"; //$NON-NLS-1$ //$NON-NLS-2$
			contentAbsUrl += contentId;
			
			TeamContent teamContent = new TeamContent();
			teamContent.setContentType(request.getContentType());
			teamContent.setCharacterEncoding(TeamServiceContext.getCurrent().getContentEncoding());
			teamContent.setLastModified(new Timestamp(request.getDateHeader("Last-Modified"))); //$NON-NLS-1$
			teamContent.setSize(request.getContentLength());
			// The request body stream is handed to the content, so put reads the uploaded bytes
			// from it.
			teamContent.setInputStream(request.getInputStream());
			teamContent.setContentHashCode(contentHashCode);
			teamContent.setContentId(contentUUID);
			if (predecessorId != null) {
				teamContent.setPredecessorContentId(UUID.valueOf(predecessorId));
			}
			if (lineDelimiter != null) {
				teamContent.setLineDelimiter(lineDelimiter);
			}
			try {
				// Location and 201 are set only after put returns; a failing put instead sends 500
				// with the exception message.
				getContentService().put(teamContent);
				response.setHeader("Location", response.encodeURL(contentAbsUrl));
				response.setStatus(HttpServletResponse.SC_CREATED);
				response.getOutputStream().close();
			} catch (TeamRepositoryException e) {
				ServerHttpUtil.sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		} else {
			String msg = NLS.bind(Messages.getServerString("ContentRestService.ErrorInvalidUriPost"), uri);
			throw new BadRequestException(msg);
		}
	}

}

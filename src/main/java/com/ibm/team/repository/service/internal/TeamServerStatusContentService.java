/*
 * Serves a read-only server status page. get maps a relative URI to a generator that writes into a
 * PrintWriter over a StringWriter, and the text is wrapped as UTF-8 TeamContent. An empty URI
 * yields an HTML home page that calls the other generators to fill a table and a list of
 * registered service interfaces. Each table row links back to this service's own URI for that
 * fragment. The named URIs return one fragment marked as application/xml, unknown URIs return
 * null, and put ignores its input.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderActivationManagerOwner;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITeamServerStatusContentService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TeamServerStatusContentService extends AbstractService implements ITeamServerStatusContentService {
    /**
     * Used both as the fallback for a null user id and as the trailing segment of plain service
     * links.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final String I_END = "</i>"; //$NON-NLS-1$
    private static final String I_START = "<i>"; //$NON-NLS-1$
    private static final String SMALL_START = "<small>"; //$NON-NLS-1$
    private static final String SMALL_END = "</small>"; //$NON-NLS-1$
    private static final String UL_END = "</ul>"; //$NON-NLS-1$
    private static final String UL_START = "<ul>"; //$NON-NLS-1$
    private static final String A_END = "</a>"; //$NON-NLS-1$
    private static final String LI_END = "</li>"; //$NON-NLS-1$
    private static final String P_END = "</p>"; //$NON-NLS-1$
    private static final String P_START = "<p>"; //$NON-NLS-1$
    private static final String LI_START = "<li>"; //$NON-NLS-1$
    private static final String TR_END = "</tr>"; //$NON-NLS-1$
    private static final String TR_START = "<tr>"; //$NON-NLS-1$
    private static final String H1_START = "<h1>"; //$NON-NLS-1$
    private static final String H1_END = "</h1>"; //$NON-NLS-1$
    private static final String TD_START = "<td>"; //$NON-NLS-1$
    private static final String TD_END = "</td>"; //$NON-NLS-1$
    private static final String SPAN_START = "<span>"; //$NON-NLS-1$
    private static final String SPAN_END = "</span>"; //$NON-NLS-1$
    /**
     * The same charset encodes the bytes and is declared on the content, so the two always agree.
     */
    private static final String ENCODING = "utf-8"; //$NON-NLS-1$

	/**
	 * Calling length() on a null uri throws NullPointerException, so callers must pass at least an
	 * empty string.
	 */
	public TeamContent get(String uri) throws IOException {
		StringWriter stringWriter=new StringWriter();
		PrintWriter pWriter=new PrintWriter(stringWriter);
		if (uri.length() == 0) {
			generateHome(pWriter);
			// The home page returns early because it is the only response typed as text/html.
			return generateContent(stringWriter.toString(), "text/html");
		}
		else if (uri.equals("servicesAvailable")) { //$NON-NLS-1$
			generateServicesAvailable(pWriter);
        } else if (uri.equals("serverVersion")) { //$NON-NLS-1$
            generateServerVersion(pWriter);
        } else if (uri.equals("marshallingVersion")) { //$NON-NLS-1$
            generateMarshallingVersion(pWriter);
        } else if (uri.equals("currentUserid")) { //$NON-NLS-1$
            generateCurrentUserid(pWriter);
        } else if (uri.equals("uptime")) { //$NON-NLS-1$
            generateUptime(pWriter);
        } else if (uri.equals("proxyServices")) { //$NON-NLS-1$
            generateProxyServices(pWriter);
        } else {
        	// Unrecognized URIs produce no content at all rather than an error page.
        	return null;
        }
		// Each fragment is a single span or ul element, written unescaped except for the user id.
		return generateContent(stringWriter.toString(), "application/xml");

	}

	public void put(TeamContent storedContent) throws IOException{
		//not supported
	}
    /**
     * Each table row has three cells: a localized label, the value written by the same generator
     * that serves the fragment URI, and a link to that URI.
     */
    private void generateHome(PrintWriter pWriter) {
        pWriter.println("<html>"); //$NON-NLS-1$
        pWriter.println("<head>"); //$NON-NLS-1$
        pWriter.print("<title>"); //$NON-NLS-1$
        // The title is the runtime class name.
        pWriter.print(this.getClass().getName());
        pWriter.print("</title>"); //$NON-NLS-1$
        pWriter.println("</head>"); //$NON-NLS-1$

        pWriter.println("<body>"); //$NON-NLS-1$
        pWriter.println();

        pWriter.print(H1_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.GeneralInformation")); //$NON-NLS-1$
        pWriter.println(H1_END);

        pWriter.println("<table>"); //$NON-NLS-1$

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.Uptime")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        generateUptime(pWriter);
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink("uptime"));
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.ServerVersion")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        generateServerVersion(pWriter);
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink("serverVersion"));
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.MarshallingVersion")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        generateMarshallingVersion(pWriter);
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink("marshallingVersion"));
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.CurrentUserId")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        // The generator always writes a span, even an empty one. The guest label is appended after
        // it when the returned id is null or empty.
        String userid = generateCurrentUserid(pWriter);
        if (userid == null || userid.length() == 0) {
            pWriter.print(I_START);
            pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.GUEST")); //$NON-NLS-1$
            pWriter.print(I_END);
        }
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink("currentUserid"));
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.print(TR_START);
        pWriter.print(TD_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.ProxyServices")); //$NON-NLS-1$
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        generateProxyServices(pWriter);
        pWriter.print(TD_END);
        pWriter.print(TD_START);
        pWriter.print(getLink("proxyServices"));
        pWriter.print(TD_END);
        pWriter.println(TR_END);

        pWriter.println("</table>"); //$NON-NLS-1$
        pWriter.println();

        pWriter.print(H1_START);
        pWriter.print(Messages.getClientString("_NoId.TeamServerStatusContentService.ServicesAvailable")); //$NON-NLS-1$
        pWriter.println(H1_END);

        pWriter.print(P_START);
        pWriter.print(getLink("servicesAvailable"));
        pWriter.println(P_END);

        // The full service list is embedded here as well as offered through the link above.
        generateServicesAvailable(pWriter);

        pWriter.println();
        pWriter.println("</body>"); //$NON-NLS-1$

        pWriter.println("</html>"); //$NON-NLS-1$
    }

    /**
     * Reads the user of the current service context, turning null into an empty string. The id is
     * escaped with XMLEscapeUtil before it is written, but the unescaped value is returned to
     * generateHome.
     */
    private String generateCurrentUserid(PrintWriter pWriter) {
        ITeamServiceContext teamServiceContext = TeamServiceContext.getCurrent();
        String userid = teamServiceContext.getUserid();
        if (userid == null) {
            userid = EMPTY_STRING;
        }
        pWriter.println(SPAN_START + XMLEscapeUtil.convert(userid) + SPAN_END);
        return userid;
    }

    private void generateServerVersion(PrintWriter pWriter) {
        // Written as product version, a colon, then build id.
        pWriter.println(SPAN_START + RepoServiceBundleActivator.getProductVersion() + ":" + RepoServiceBundleActivator.getBuildId() + SPAN_END); //$NON-NLS-1$
    }

    private void generateMarshallingVersion(PrintWriter pWriter) {
        // A fixed literal, not derived from any runtime value.
        pWriter.println("<span>0.2</span>"); //$NON-NLS-1$
    }

    private void generateUptime(PrintWriter pWriter) {
        pWriter.println(SPAN_START + getUptimeString() + SPAN_END);
    }

    private String getProxyServices() {
        // Reports the static REGISTER_SERVICE_PROXIES flag as a localized yes or no.
        return ServiceProviderActivationManagerOwner.REGISTER_SERVICE_PROXIES ? Messages
                .getClientString("_NoId.TeamServerStatusContentService.Yes") : Messages.getClientString("_NoId.TeamServerStatusContentService.No");  //$NON-NLS-1$//$NON-NLS-2$
    }
    
    private void generateProxyServices(PrintWriter pWriter) {
        pWriter.println(SPAN_START + getProxyServices() + SPAN_END);
    }

    private List<Class<?>> getServiceClasses() {
        // The list returned by the registry is sorted in place by fully qualified interface name.
        List<Class<?>> list = TeamServiceRegistry.INSTANCE.getRegisteredServiceInterfaceClasses();
        Comparator comparator = createServiceInterfaceClassComparator();
        Collections.sort(list, comparator);
        return list;
    }

    private String getAnchorStart(Class<?> serviceClass, String trailingPathSegment) {
        String repoURL = getRepositoryURL();
        String serviceName = serviceClass.getName();
        // With repository URL R, interface com.x.IFoo and segment "uptime" this gives
        // "Rservice/com.x.IFoo/uptime". The pattern adds no separator after R, so R is used
        // exactly as returned.
        String serviceLink = NLS.bind("{0}service/{1}/{2}", repoURL,  serviceName, trailingPathSegment); //$NON-NLS-1$
        return NLS.bind("<a href=\"{0}\">", serviceLink); // $NON-NLS-1$
    }

    private String getAnchorStart(Class<?> serviceClass) {
        // The empty segment makes the link end in "/", pointing at the service root.
        return getAnchorStart(serviceClass, EMPTY_STRING);
    }

    private void generateServicesAvailable(PrintWriter pWriter){
        pWriter.println(UL_START);
        List services = getServiceClasses();
        Iterator iter = services.iterator();
        while (iter.hasNext()) {
            Class serviceClass = (Class) iter.next();
            boolean linkable = false;
            // A service is linked when its interface is assignable to any of the three transport
            // service types; all others are listed as plain text.
            if (ITeamContentService.class.isAssignableFrom(serviceClass)) {
                linkable = true;
            } else if (ITeamRestService.class.isAssignableFrom(serviceClass)) {
                linkable = true;
            } else if (ITeamModelledRestService.class.isAssignableFrom(serviceClass)) {
                linkable = true;
            }
            String serviceName = serviceClass.getName();
            if (linkable) {
                pWriter.print(LI_START);
                pWriter.print(getAnchorStart(serviceClass));
                pWriter.print(serviceName);
                pWriter.print(A_END);
                pWriter.println(LI_END);
            } else {
                pWriter.print(LI_START);
                pWriter.print(serviceName);
                pWriter.println(LI_END);
            }
        }
        pWriter.println(UL_END);
    }

    /**
     * Orders Class objects by getName using String.compareTo, so the sort is case-sensitive and
     * lexicographic.
     */
    private Comparator createServiceInterfaceClassComparator() {
        return new Comparator() {
            public int compare(Object object1, Object object2) {
                Class class1 = (Class) object1;
                Class class2 = (Class) object2;
                String class1Name = class1.getName();
                String class2Name = class2.getName();
                int result = class1Name.compareTo(class2Name);
                return result;
            }
        };
    }

    /**
     * Breaks uptime into days, hours, minutes and seconds. For 90061001 ms: days=1 leaves 3661001,
     * hours=1 leaves 61001, minutes=1 leaves 1001, seconds=1, and the last 1 ms is dropped. Zero
     * days, hours or minutes are omitted, but seconds are always printed.
     */
    private String getUptimeString() {
        long startTime = RepoServiceBundleActivator.getStartTime();
        // The start time comes from the bundle activator in milliseconds, the same unit as
        // currentTimeMillis.
        long uptime = System.currentTimeMillis() - startTime;
        StringBuffer result = new StringBuffer();
        // The raw millisecond total is printed first, followed by the broken-down form.
        result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Milliseconds"), Long.valueOf(uptime))); //$NON-NLS-1$
        result.append("; "); //$NON-NLS-1$
        long remainder = uptime;
        long days = remainder / 1000 / 60 / 60 / 24;
        remainder = remainder - (days * 1000 * 60 * 60 * 24);
        if (0 != days) {
            result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Days"), Long.valueOf(days))); //$NON-NLS-1$
            result.append(", "); //$NON-NLS-1$
        }
        long hours = remainder / 1000 / 60 / 60;
        remainder = remainder - (hours * 1000 * 60 * 60);
        if (0 != hours) {
            result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Hours"), Long.valueOf(hours))); //$NON-NLS-1$
            result.append(", "); //$NON-NLS-1$
        }
        long minutes = remainder / 1000 / 60;
        remainder = remainder - (minutes * 1000 * 60);
        if (0 != minutes) {
            result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Minutes"), Long.valueOf(minutes))); //$NON-NLS-1$
            result.append(", "); //$NON-NLS-1$
        }
        long seconds = remainder / 1000;
        remainder = remainder - (seconds * 1000);
        result.append(NLS.bind(Messages.getClientString("_NoId.TeamServerStatusContentService.Seconds"), Long.valueOf(seconds))); //$NON-NLS-1$
        result.append('.');
        return result.toString();
    }

    /**
     * Links to this status service itself, with uri as the trailing segment. For example, "uptime"
     * points at the fragment that get serves for that name.
     */
    private String getLink(String uri) {
        StringBuilder builder=new StringBuilder();
        builder.append(I_START).append(SMALL_START).append(getAnchorStart(ITeamServerStatusContentService.class, uri))
        .append(Messages.getClientString("_NoId.TeamServerStatusContentService.[link]")) //$NON-NLS-1$
        .append(A_END).append(SMALL_END).append(I_END);
        return builder.toString();
    }

    private TeamContent generateContent(String content, String contentType) throws IOException {
    	TeamContent teamContent= new TeamContent ();
    	// The text is encoded once. Hashing reads from one stream, so a second stream over the
    	// same bytes is handed to the content.
    	byte[] bytes = content.getBytes(ENCODING);
    	HashCode contentHashCode = HashCode.createHashCode(new ByteArrayInputStream(bytes));
    	teamContent.setMediaType(contentType); 
	    teamContent.setCharacterEncoding(ENCODING);
	    teamContent.setInputStream(new ByteArrayInputStream(bytes));
	    teamContent.setContentHashCode(contentHashCode);
	    // The size is the byte count, which can exceed the character count when the text holds
	    // non-ASCII characters.
	    teamContent.setSize(bytes.length);
	    teamContent.setLineDelimiter(LineDelimiter.LINE_DELIMITER_NONE);
	    teamContent.setCharacterEncoding(ENCODING);
	    return teamContent;
    }
}

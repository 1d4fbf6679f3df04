/*
 * Resolves each request to a registered service object and runs it inside the current
 * TeamServiceContext. The path info is split into an interface name, or a uriAlias resolved to
 * one, and a remaining path; the context is cleared and filled, and the caller's contributor is
 * looked up. The kind of service found through OsgiServicesManager picks the branch. Modelled
 * services go through invokeModelled, which picks a method by HTTP verb plus path, builds its
 * argument with fillParameters and convert, and writes the return value through writeResult and
 * marshal. Exceptions become HTTP error statuses, and the context is cleared at the end.
 */
package com.ibm.team.repository.example;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.common.transport.ITeamRestService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.service.IItemRenderService;
import com.ibm.team.repository.service.internal.IInternalContributorService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

/**
 * Hands <code>/service/&lt;interface&gt;/&lt;path&gt;</code> to the service registered under
 * that interface, and the item URIs <code>/resource/...</code> to the item render service: raw
 * REST services get the request as is; modelled REST services get <code>get&lt;Name&gt;</code>,
 * <code>post&lt;Name&gt;</code>, ... called with their parameter wrapper filled from the request
 * parameters, and the result is written back with the project's marshallers (JSON unless XML is
 * asked for).
 */
public class ServiceDispatchServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /** The servlet path of item URIs. */
    static final String RESOURCE_PATH = "/resource"; //$NON-NLS-1$

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Drops the leading slash of the path info; a request without path info gives an empty
        // name, which skips the alias lookup below.
        String pathInfo = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1); //$NON-NLS-1$
        boolean resource = RESOURCE_PATH.equals(request.getServletPath());
        if (resource) {
            // item URIs (/<context>/resource/...) go to the item render service, path and all
            pathInfo = IItemRenderService.class.getName() + RESOURCE_PATH + "/" + pathInfo; //$NON-NLS-1$
        }
        // Splits at the first slash: com.x.IFoo/items/1 gives interface com.x.IFoo and path
        // items/1; with no slash the whole text is the interface and the path is empty.
        int slash = pathInfo.indexOf('/');
        String interfaceName = slash < 0 ? pathInfo : pathInfo.substring(0, slash);
        String path = slash < 0 ? "" : pathInfo.substring(slash + 1); //$NON-NLS-1$
        // a service provided under a uriAlias (e.g. one whose only interface is ITeamRestService)
        String aliased = interfaceName.isEmpty() ? null : ServiceProviderRegistry.INSTANCE.getServiceNameForAlias(interfaceName);
        if (aliased != null) {
            interfaceName = aliased;
        }
        TeamServiceContext context = TeamServiceContext.getCurrent();
        // Cleared before filling so no value from an earlier use of the current context carries
        // into this request; the finally block clears it again.
        context.clear();
        request.getParameterMap(); // reads a form body into the parameters before the body is handed on as a stream
        context.setMethod(request.getMethod()).setUri(path).setHttpServlet(this)
                .setHttpServletRequest(request).setHttpServletResponse(response)
                .setInputStream(request.getInputStream()).setContentEncoding(request.getCharacterEncoding())
                .setUserid(request.getRemoteUser())
                .setRepositoryURL(request.getRequestURL().substring(0, request.getRequestURL().indexOf(resource ? RESOURCE_PATH + "/" : "/service/") + 1)); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // Runs before the lookup so the service sees the caller's contributor; a
            // TeamRepositoryException from it falls to the generic catch and becomes an error
            // status.
            setContributor(context, request.getRemoteUser());
            Object service = OsgiServicesManager.INSTANCE.getServiceForRemoteAccess(interfaceName);
            if (service == null) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No service " + interfaceName); //$NON-NLS-1$
            } else if (service instanceof ITeamRestService) {
                ((ITeamRestService) service).service(request.getMethod(), path, request, response);
            } else if (service instanceof ITeamModelledRestService) {
                // Class.forName resolves the interface through this class's own loader, so a
                // modelled interface has to be visible there; a ClassNotFoundException is reported
                // through the generic catch.
                invokeModelled(Class.forName(interfaceName), service, path, request, response);
            } else if (service instanceof ITeamContentService && "GET".equals(request.getMethod())) { //$NON-NLS-1$
                // A null content from get is answered with 404 by writeContent.
                writeContent(((ITeamContentService) service).get(path), response);
            } else if (service instanceof ITeamContentService && "PUT".equals(request.getMethod())) { //$NON-NLS-1$
                ((ITeamContentService) service).put(new TeamContent().setContentType(request.getContentType())
                        .setSize(request.getContentLength()).setInputStream(request.getInputStream()));
            } else {
                // Also reached by content services on verbs other than GET and PUT.
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "Not a REST service: " + interfaceName); //$NON-NLS-1$
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            response.sendError(ServerHttpUtil.toHttpStatusCode(cause), String.valueOf(cause.getMessage()));
        } catch (Exception e) {
            response.sendError(ServerHttpUtil.toHttpStatusCode(e), String.valueOf(e.getMessage()));
        } finally {
            context.clear();
        }
    }

    /**
     * Sets the contributor of a logged-in user where the contributor service is active; where it
     * is not (it needs the database), the request runs as the guest.
     */
    private static void setContributor(TeamServiceContext context, String userId) throws TeamRepositoryException {
        // Anonymous requests keep no contributor, since the context was just cleared.
        if (userId == null) {
            return;
        }
        try {
            // A TeamServiceRegistryException from the lookup is swallowed so the request still
            // proceeds; one from the fetch cannot occur here, while a TeamRepositoryException from
            // the fetch is passed on to service.
            IInternalContributorService contributors = OsgiServicesManager.INSTANCE.getServiceByClass(IInternalContributorService.class);
            context.setContributorUUID(contributors.fetchContributorItemIdByUserId(userId));
        } catch (TeamServiceRegistryException e) {
            // not active: the guest
        }
    }

    private void invokeModelled(Class<?> iface, Object service, String path, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The operation name is the lower-cased verb followed by the path, compared ignoring case:
        // GET with path items finds getItems; a path holding a slash, such as items/1, can never
        // equal a Java method name and gets 404.
        String name = request.getMethod().toLowerCase(Locale.ENGLISH) + path;
        Method method = null;
        // When several methods of at most one parameter match, the one kept is the last in
        // getMethods order, which Java does not specify.
        for (Method candidate : iface.getMethods()) {
            if (candidate.getName().equalsIgnoreCase(name) && candidate.getParameterCount() <= 1) {
                method = candidate;
            }
        }
        if (method == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No operation " + name); //$NON-NLS-1$
            return;
        }
        // A no-argument operation is called with an empty array; a one-argument operation gets a
        // wrapper built from the request parameters.
        Object[] arguments = new Object[method.getParameterCount()];
        if (arguments.length == 1) {
            arguments[0] = fillParameters(method.getParameterTypes()[0], request);
        }
        Object result = method.invoke(service, arguments);
        writeResult(result, request, response);
    }

    private static void writeContent(TeamContent content, HttpServletResponse response) throws IOException {
        if (content == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The media type gets a charset suffix only when the content names an encoding, e.g.
        // text/plain;charset=UTF-8.
        response.setContentType(content.getMediaType() + (content.getCharacterEncoding() == null ? "" : ";charset=" + content.getCharacterEncoding())); //$NON-NLS-1$ //$NON-NLS-2$
        content.pumpBytes(response.getOutputStream(), content.getSize());
    }

    private static Object fillParameters(Class<?> type, HttpServletRequest request) throws Exception {
        // Only IParameterWrapper types are filled; any other parameter type fails with
        // IllegalArgumentException, which service turns into an error status.
        if (!IParameterWrapper.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Unsupported parameter " + type.getName()); //$NON-NLS-1$
        }
        // Needs an accessible no-argument constructor; public fields are then set from request
        // parameters of the same name, and fields without a matching parameter keep their initial
        // value.
        Object wrapper = type.getDeclaredConstructor().newInstance();
        for (Field field : type.getFields()) {
            String[] values = request.getParameterValues(field.getName());
            if (values != null) {
                // A converted value that does not fit the field, such as a String for an
                // unsupported field type, makes field.set throw IllegalArgumentException.
                field.set(wrapper, convert(field.getType(), values));
            }
        }
        return wrapper;
    }

    private static Object convert(Class<?> type, String[] values) {
        // Arrays convert element by element through the scalar branch, so ?ids=1&ids=2 into an
        // int[] field gives {1, 2}.
        if (type.isArray()) {
            Object array = Array.newInstance(type.getComponentType(), values.length);
            for (int i = 0; i < values.length; i++) {
                Array.set(array, i, convert(type.getComponentType(), new String[] {values[i]}));
            }
            return array;
        }
        // Scalars use only the first value: ?n=5&n=6 sets 5. A non-numeric value for a number
        // throws NumberFormatException; Boolean.valueOf gives false for anything other than true
        // in any case; other types receive the String unchanged.
        String value = values[0];
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(value);
        }
        return value;
    }

    private static void writeResult(Object result, HttpServletRequest request, HttpServletResponse response)
            throws MarshallingException, IOException {
        // XML is used only when the request asks for the XML representation, JSON otherwise.
        boolean xml = ServerHttpUtil.getRequestedRepresentation(request) == HttpUtil.MediaType.XML;
        Marshaller marshaller = MarshalFactory.eINSTANCE.getMarshaller(xml ? MarshallerType.EOBJECT_LITERAL : MarshallerType.JSON_LITERAL);
        StringBuilder text = new StringBuilder();
        // A null result is the JSON literal null, or an empty body for XML.
        if (result == null) {
            text.append(xml ? "" : "null"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (result.getClass().isArray() || result instanceof Collection) {
            Object[] elements = result instanceof Collection ? ((Collection<?>) result).toArray() : toArray(result);
            text.append(xml ? "<values>" : "["); //$NON-NLS-1$ //$NON-NLS-2$
            for (int i = 0; i < elements.length; i++) {
                text.append(i > 0 && !xml ? "," : "").append(marshal(marshaller, elements[i])); //$NON-NLS-1$ //$NON-NLS-2$
            }
            text.append(xml ? "</values>" : "]"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            text.append(marshal(marshaller, result));
        }
        // The declared charset matches the UTF-8 bytes written below.
        response.setContentType((xml ? "text/xml" : "application/json") + ";charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        OutputStream out = response.getOutputStream();
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Copying through Array.get boxes primitive elements, so int[] {1, 2} becomes Integer 1 and 2
     * and is written as [1,2].
     */
    private static Object[] toArray(Object array) {
        Object[] elements = new Object[Array.getLength(array)];
        for (int i = 0; i < elements.length; i++) {
            elements[i] = Array.get(array, i);
        }
        return elements;
    }

    private static String marshal(Marshaller marshaller, Object value) throws MarshallingException {
        // Only EObjects go through the marshaller; everything else is formatted by hand below.
        if (value instanceof org.eclipse.emf.ecore.EObject) {
            return marshaller.marshalObjectToString(value);
        }
        // Strings get quotes with backslash and double quote escaped, so the text a"b is written
        // as "a\"b"; other values use String.valueOf, so numbers and booleans come out bare. The
        // same quoting is used in XML mode.
        return value instanceof String ? "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : String.valueOf(value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
    }
}

package com.ibm.team.repository.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

/**
 * The host's part of the server, in one process: it launches the OSGi framework, starts the
 * extension registry with the project's plugin.xml, hands the settings file on through an
 * {@link IProvisionService}, starts {@link RepoServiceBundleActivator} and serves
 * <code>/&lt;context&gt;/service/&lt;interface&gt;/...</code> over HTTP with Jetty.
 */
public class TeamServerExample {

    /** Setting that holds the HTTP port; 0 takes a free port. */
    public static final String PORT_PROPERTY = "host.http.port"; //$NON-NLS-1$

    /** Setting that holds the web context name. */
    public static final String CONTEXT_PROPERTY = "host.context"; //$NON-NLS-1$

    private final File settingsFile;
    private Framework framework;
    private RepoServiceBundleActivator activator;
    private Server server;
    private String context;

    /**
     * @param settingsFile the server's settings file (teamserver.properties)
     */
    public TeamServerExample(File settingsFile) {
        // Made absolute so that getParent and getParentFile never give null for a bare file name.
        this.settingsFile = settingsFile.getAbsoluteFile();
    }

    /**
     * Starts the framework, the bundle and the HTTP server.
     *
     * @throws Exception when a part fails to start
     */
    public void start() throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(settingsFile)) {
            settings.load(in);
        }
        // Relative Derby locations (db.jdbc.location) are resolved beside the settings file.
        if (System.getProperty("derby.system.home") == null) { //$NON-NLS-1$
            System.setProperty("derby.system.home", settingsFile.getParent()); //$NON-NLS-1$
        }
        // The framework runs before any service is registered, since every service goes into its
        // context.
        BundleContext context = startFramework();
        installServiceBundle(context);
        final String settingsFolder = settingsFile.getParentFile().toURI().toString();
        // File.toURI ends a folder's URI with a slash, e.g. file:/srv/team/, and every call
        // returns that same text.
        context.registerService(IProvisionService.class, () -> settingsFolder, null);
        // JNDI with the Jetty user realm, which the JETTY user registry looks up
        HostNaming.registerJNDIService(context, JettyUserRealm.load(settingsFile.getParentFile(), settings.getProperty(JettyUserRealm.REALM_PROPERTY)));
        activator = new RepoServiceBundleActivator();
        activator.start(context);
        // The host's servlet starts the service registry, which registers every declared service.
        TeamServiceRegistry.INSTANCE.start();

        this.context = settings.getProperty(CONTEXT_PROPERTY, "ccm"); //$NON-NLS-1$
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Listens on the loopback address only, so other hosts cannot connect.
        connector.setHost("127.0.0.1"); //$NON-NLS-1$
        // The port setting is trimmed; a value that is not a number stops the start with
        // NumberFormatException.
        connector.setPort(Integer.parseInt(settings.getProperty(PORT_PROPERTY, "9080").trim())); //$NON-NLS-1$
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath("/" + this.context); //$NON-NLS-1$
        ServiceDispatchServlet dispatcher = new ServiceDispatchServlet();
        ServletHolder dispatcherHolder = new ServletHolder(dispatcher);
        // One dispatcher instance serves both mappings and tells them apart by servlet path.
        handler.addServlet(dispatcherHolder, "/service/*"); //$NON-NLS-1$
        handler.addServlet(dispatcherHolder, ServiceDispatchServlet.RESOURCE_PATH + "/*"); //$NON-NLS-1$
        // The OAuth servlet takes every other path and answers 404 to those outside /oauth and
        // /secure/oauth.
        handler.addServlet(new ServletHolder(new OAuthServlet(dispatcher)), "/*"); //$NON-NLS-1$
        // users are authenticated against the configured user registry
        handler.setSecurityHandler(RegistryLoginService.createSecurityHandler());
        server.setHandler(handler);
        server.start();
    }

    /**
     * Launches Equinox and the equinox common and registry parts that the extension registry
     * runs on, with the class path as the parent of every bundle class loader.
     */
    private BundleContext startFramework() throws Exception {
        Map<String, String> config = new HashMap<String, String>();
        // The framework's storage persists beside the settings, so bundle data (such as the
        // licence trial records) outlives a restart.
        File storage = new File(settingsFile.getParentFile(), "work/osgi"); //$NON-NLS-1$
        config.put("org.osgi.framework.storage", storage.getPath()); //$NON-NLS-1$
        // Boot delegation of every package, with the application class loader as parent, lets
        // bundles load their classes from the class path.
        config.put("org.osgi.framework.bootdelegation", "*"); //$NON-NLS-1$ //$NON-NLS-2$
        config.put("osgi.parentClassloader", "app"); //$NON-NLS-1$ //$NON-NLS-2$
        // The first framework the class path offers is used; when there is none, this throws.
        FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class).iterator().next();
        framework = factory.newFramework(config);
        framework.start();
        BundleContext context = framework.getBundleContext();
        // The common and registry activators run on the system bundle's context instead of as
        // installed bundles.
        new org.eclipse.core.internal.runtime.Activator().start(context);
        new org.eclipse.core.internal.registry.osgi.Activator().start(context);
        return context;
    }

    /**
     * Installs the folder or jar that holds this bundle's plugin.xml and MANIFEST.MF as a bundle,
     * so that the registry reads its extensions and loads its classes (from the class path,
     * through the parent class loader).
     */
    private void installServiceBundle(BundleContext context) throws Exception {
        URL location = RepoServiceBundleActivator.class.getProtectionDomain().getCodeSource().getLocation();
        URL pluginXml = RepoServiceBundleActivator.class.getClassLoader().getResource("plugin.xml"); //$NON-NLS-1$
        // E.g. file:/x/bin/plugin.xml gives file:/x/bin/; inside a jar the URL starts with jar:,
        // so the jar named by the code source is used instead.
        String root = pluginXml.toString().substring(0, pluginXml.toString().length() - "plugin.xml".length()); //$NON-NLS-1$
        if (root.startsWith("jar:")) { //$NON-NLS-1$
            root = location.toString();
        }
        // The reference: prefix has Equinox use the folder or jar in place instead of copying it
        // into storage.
        String bundleLocation = "reference:" + root; //$NON-NLS-1$
        Bundle bundle = context.getBundle(bundleLocation);
        // The bundle stays installed in the persisted storage, so a restart finds it by location.
        if (bundle == null) {
            bundle = context.installBundle(bundleLocation);
        }
        // The bundle is only resolved, never started; the host starts the activator itself.
        framework.adapt(FrameworkWiring.class).resolveBundles(Collections.singleton(bundle));
    }

    /**
     * @return the base URL of the web context, e.g. http://127.0.0.1:9080/ccm
     */
    public String getBaseUrl() {
        // Reads the bound port, so a configured port of 0 reports the port actually taken.
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return "http://127.0.0.1:" + port + "/" + context; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Stops the HTTP server, the bundle and the framework.
     *
     * @throws Exception when a part fails to stop
     */
    public void stop() throws Exception {
        // The HTTP server stops first, so no request reaches services that are being stopped.
        if (server != null) {
            server.stop();
        }
        TeamServiceRegistry.INSTANCE.stop();
        if (activator != null) {
            activator.stop(framework.getBundleContext());
        }
        framework.stop();
        // Waits at most ten seconds for the framework to finish stopping.
        framework.waitForStop(10000);
    }

    /**
     * Starts the server with the settings file given as the first argument, or
     * teamserver.properties in the working folder.
     *
     * @param args the settings file
     * @throws Exception when the server fails to start
     */
    public static void main(String[] args) throws Exception {
        File settings = new File(args.length > 0 ? args[0] : "teamserver.properties"); //$NON-NLS-1$
        TeamServerExample example = new TeamServerExample(settings);
        example.start();
        System.out.println("Serving " + example.getBaseUrl() + "/service/<interface>/..."); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

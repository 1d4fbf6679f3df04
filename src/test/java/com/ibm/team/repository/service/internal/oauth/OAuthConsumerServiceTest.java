package com.ibm.team.repository.service.internal.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpHost;
import org.apache.http.message.BasicHttpRequest;
import org.junit.Test;

import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.oauth.IRemoteOAuthConsumerService;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.example.TestServer;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

/**
 * This server as an OAuth consumer, through the services of the started server: the consumer key
 * kept per remote realm, and requests only to trusted friends.
 */
public class OAuthConsumerServiceTest {

    @Test
    public void consumerKeyOfEachRegisteredRealm() throws Exception {
        TestServer.get();
        IRemoteOAuthConsumerService consumers = (IRemoteOAuthConsumerService) OsgiServicesManager.INSTANCE
                .getService(IRemoteOAuthConsumerService.class.getName());
        // One realm is registered without a trailing slash and one with it. The lookups below use
        // the opposite form, so a trailing slash does not change which realm matches.
        consumers.register(info("https://one.example.org/jts", "key-one")); //$NON-NLS-1$ //$NON-NLS-2$
        consumers.register(info("https://two.example.org/jts/", "key-two")); //$NON-NLS-1$ //$NON-NLS-2$
        // the first registration of a realm is kept
        consumers.register(info("https://one.example.org/jts/", "key-late")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("key-one", consumers.getConsumerKey("https://one.example.org/jts/")); //$NON-NLS-1$ //$NON-NLS-2$
        assertEquals("key-two", consumers.getConsumerKey("https://two.example.org/jts")); //$NON-NLS-1$ //$NON-NLS-2$
        // A realm that was never registered gives null.
        assertNull(consumers.getConsumerKey("https://three.example.org/jts")); //$NON-NLS-1$
    }

    @Test
    public void hostThatIsNoTrustedFriendIsRefused() throws Exception {
        TestServer.get();
        IOAuthConsumerService consumer = (IOAuthConsumerService) OsgiServicesManager.INSTANCE.getService(IOAuthConsumerService.class.getName());
        // the request of the caller, whose query and cookies would be passed on: it has none
        HttpServletRequest caller = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getHeaders") //$NON-NLS-1$
                        ? Collections.emptyEnumeration() : null);
        // The caller's request is set on the current context and cleared in finally.
        TeamServiceContext.getCurrent().setHttpServletRequest(caller);
        try {
            // Port 443 is given explicitly, and it appears in the URI of the message.
            consumer.send(new HttpHost("stranger.example.com", 443, "https"), new BasicHttpRequest("GET", "/ccm/x"), false, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The URI \"https://stranger.example.com:443/ccm/x\" cannot be the target of a request, as it is not a trusted friend.", //$NON-NLS-1$
                    e.getMessage());
        } finally {
            TeamServiceContext.getCurrent().clear();
        }
    }

    private static OAuthServiceProviderInfo info(String realm, String key) {
        OAuthServiceProviderInfo info = RepositoryFactory.eINSTANCE.createOAuthServiceProviderInfo();
        info.setRealm(realm);
        info.setConsumerKey(key);
        return info;
    }
}

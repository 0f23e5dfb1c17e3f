/*
 * Exercises the client-page controller through a real DispatcherServlet that loads the web
 * application's own configuration. Each test sends GET /client.htm through the get helper, which
 * checks which JSP the servlet forwarded to. Tests within one method share one session, so the
 * second request sees what the first stored there.
 */
package gov.va.med.edp.web.controller;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.*;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.servlet.DispatcherServlet;

public class ClientVersionSynchronizationControllerTest {

    /**
     * Rooted at src/main/webapp on disk so the servlet finds the real WEB-INF configuration.
     */
    private MockServletContext context = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
    private DispatcherServlet servlet = new DispatcherServlet();
    private MockHttpSession session = new MockHttpSession(context);

    @Before
    public void startServlet() throws Exception {
        // The servlet name "edp" decides which servlet configuration file the DispatcherServlet
        // loads.
        servlet.init(new MockServletConfig(context, "edp"));
    }

    /**
     * A null session means the request carries none; the request is returned so tests can read
     * attributes the controller set on it.
     */
    private MockHttpServletRequest get(MockHttpSession session, String forwardedUrl) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/client.htm");
        request.setSession(session);
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        assertEquals(forwardedUrl, response.getForwardedUrl());
        return request;
    }

    @Test
    public void servesClientViewAndRemembersEachNewId() throws Exception {
        MockHttpServletRequest first = get(session, "/WEB-INF/jsp/client.jsp");
        assertEquals("client-3.0-S17-T4", first.getAttribute("clientFinalName"));
        MockHttpServletRequest second = get(session, "/WEB-INF/jsp/client.jsp");
        // The session keeps every issued swfID joined by commas in request order, e.g. "a" then
        // "b" gives "a,b".
        assertEquals(first.getAttribute("swfID") + "," + second.getAttribute("swfID"), session.getAttribute("edis.swf.ids"));
    }

    @Test(expected = HttpSessionRequiredException.class)
    public void rejectsRequestWithoutSession() throws Exception {
        get(null, null);
    }

    @Test
    public void showsIncompatibilityViewWhenClientBuildIsMissing() throws Exception {
        // Repoints the /client.htm controller bean at an artifact with no build.
        servlet.getWebApplicationContext().getBean("/client.htm", ClientVersionSynchronizationController.class).setClientArtifactId("missing");
        get(session, "/WEB-INF/jsp/incompatibilityView.jsp");
        // A failed lookup records no id in the session.
        assertNull(session.getAttribute("edis.swf.ids"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void startupFailsWithoutViewName() throws Exception {
        // Built outside Spring with no view name, so afterPropertiesSet must throw.
        ClientVersionSynchronizationController controller = new ClientVersionSynchronizationController();
        controller.setClientArtifactId("client");
        controller.afterPropertiesSet();
    }
}

/*
 * Serves the page that embeds a Flash client whose file name is built from the client artifact id
 * and a fixed server package version. Each request first checks that the matching ".swf" resource
 * exists in the web application context, and returns the incompatibility view if it does not.
 * Otherwise it draws a random id not yet used in the session and appends it to a comma-delimited
 * list kept under the "edis.swf.ids" session attribute. The id, version and names then go into the
 * model for the configured view. clientArtifactId and viewName must be set before any request is
 * handled.
 */
package gov.va.med.edp.web.controller;

import java.security.SecureRandom;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;

public class ClientVersionSynchronizationController extends SiteCodeController implements InitializingBean {

    public static final String DEFAULT_INCOMPATIBILITY_VIEW = "incompatibilityView";

    private String clientArtifactId;

    private String viewName;

    private String incompatibilityViewName = DEFAULT_INCOMPATIBILITY_VIEW;

    private SecureRandom random = new SecureRandom();

    private static Logger log = Logger.getLogger(ClientVersionSynchronizationController.class);

	public ClientVersionSynchronizationController() {
		super();
		// A session is required because every compatible request reads and rewrites the id list
		// stored in it.
		setRequireSession(true);
	}

	@Override
    public void afterPropertiesSet() throws Exception {
        // Both values feed the client file name and the view name, so the bean refuses to start
        // without them.
        Assert.notNull(clientArtifactId, "clientArtifactId must not be null");
        Assert.notNull(viewName, "viewName must not be null");
    }

    @Override
    protected ModelAndView handleRequestInternal(HttpServletRequest request, HttpServletResponse response) throws Exception {

    	// This one value serves as both the server and the client version, so a client is
    	// compatible only when its file carries exactly this version.
    	String serverPackageVersion = "3.0-S17-T4";
        if (!isCompatible(serverPackageVersion)) {
            return new ModelAndView(getIncompatibilityViewName());
        }
        String swfId = generateAndRememberSwfId(request);
	
        debug("->handleRequestInternal serverPackageVersion : " + serverPackageVersion + " , swfID : " + swfId + " , viewName : " + getViewName());

        return createModelAndView(serverPackageVersion, swfId);

    }

    /**
     * Generates an id not yet used in this session and adds it to the
     * comma-delimited list of ids kept in the session.
     */
    private String generateAndRememberSwfId(HttpServletRequest request) {

        String swfId = generateUid();

        // A missing attribute yields an empty set, so the first request in a session starts a
        // fresh list.
        Set<String> swfIds = StringUtils.commaDelimitedListToSet((String) request.getSession().getAttribute("edis.swf.ids"));

        // Redraws until the id is absent from the list, so no id is handed out twice within one
        // session.
        while (swfIds.contains(swfId)) {
            swfId = generateUid();
        }

        swfIds.add(swfId);

        String serializedSwfIds = StringUtils.collectionToCommaDelimitedString(swfIds);

        // The set is serialized back to a string and stored, because changing the local set alone
        // would not update the session.
        request.getSession().setAttribute("edis.swf.ids", serializedSwfIds);

        return swfId;

    }

    protected ModelAndView createModelAndView(String serverPackageVersion, String swfId) {
        ModelAndView result = new ModelAndView(getViewName());
        result.addObject("swfID", swfId);
        result.addObject("serverPackageVersion", serverPackageVersion);
        result.addObject("clientVersion", serverPackageVersion);
        result.addObject("clientArtifactId", getClientArtifactId());
        result.addObject("clientFinalName", getClientFinalName(serverPackageVersion));
        return result;
    }

    private String generateUid() {
        return Integer.toString(Math.abs(random.nextInt()));
    }

    private boolean isCompatible(String version) {
        return getWebApplicationContext().getResource(getClientFileName(version)).exists();
    }

    private String getClientFinalName(String version) {
        // For example, artifact "client" and version "3.0-S17-T4" give "client-3.0-S17-T4", and
        // isCompatible looks for "client-3.0-S17-T4.swf".
        return getClientArtifactId() + "-" + version;
    }

    private String getClientFileName(String version) {
        return getClientFinalName(version) + ".swf";
    }

    public String getClientArtifactId() {
        return clientArtifactId;
    }

    public void setClientArtifactId(String clientArtifactId) {
        this.clientArtifactId = clientArtifactId;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getIncompatibilityViewName() {
        return incompatibilityViewName;
    }

    public void setIncompatibilityViewName(String incompatibilityViewName) {
        this.incompatibilityViewName = incompatibilityViewName;
    }


    private void debug(String message) {

        if (log.isDebugEnabled()) {
            log.debug(message);
        }

    }

}

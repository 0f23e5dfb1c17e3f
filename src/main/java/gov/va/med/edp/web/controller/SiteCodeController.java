/*
 * Declares an empty abstract base over Spring's AbstractController; subclasses still implement
 * handleRequestInternal.
 */
package gov.va.med.edp.web.controller;

import org.springframework.web.servlet.mvc.AbstractController;

public abstract class SiteCodeController extends AbstractController {
}

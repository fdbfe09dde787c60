/*
 * Declares one resolver entry point that turns a request's identifier into a model and view.
 */
package org.miriRel.resolver.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public interface Controller {
    ModelAndView resolveId(final HttpServletRequest req,
                           final HttpServletResponse res, final String identifier);
}

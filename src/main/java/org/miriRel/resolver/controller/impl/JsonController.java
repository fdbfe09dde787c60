package org.miriRel.resolver.controller.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * JsonController
 */

@Controller
@RequestMapping(value = "/json")
public class JsonController extends AbstractController {
    public JsonController() {
        // Default view name of this controller.
        super.setViewName("jsonView");
    }

    /**
     * The ".+" pattern keeps dots in the identifier, which would otherwise be cut as a file
     * extension.
     */
    @RequestMapping(value = { "/{identifier:.+}" })
    public ModelAndView handleRequest(final HttpServletRequest req,
            final HttpServletResponse res, @PathVariable("identifier") final String identifier) {
        return resolveId(req, res, identifier);
    }

    /**
     * Matches identifiers containing slashes; the identifier is everything from the first
     * occurrence of the prefix after the controller segment of the servlet path.
     */
    @RequestMapping(value = { "/{prefix}/**"})
	public ModelAndView resolvePrefixSuffix(final HttpServletRequest req, final HttpServletResponse res,
			@PathVariable("prefix") final String prefix) {
		final String path = req.getServletPath();
		// The prefix is looked for after the controller's own path segment.
		final String identifier = path.substring(path.indexOf(prefix, path.indexOf('/', 1)));
		return resolveId(req, res, identifier);
	}

 
}

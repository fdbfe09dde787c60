/*
 * Turns a resolver lookup into a PIDEF document and a Spring view for it. Every public resolveId
 * variant ends in getResponseDoc, which asks the injected meta resolver and turns the result,
 * including a failure, into a PIDEF document carrying the caller's full URL. The header status
 * code of that document picks the HTTP status, and the document goes to the view under the key
 * "doc". Subclasses set the default view name in their constructors, and a view name passed per
 * call overrides it.
 */
package org.miriRel.resolver.controller.impl;

import eu.europeanaconnect.erds.ResolverException;
import eu.europeanaconnect.erds.ResolverRequest;
import eu.europeanaconnect.erds.ResolverResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.culturegraph.resolver.api.MetaResolvingService;
import org.miriRel.pidef.HeaderType;
import org.miriRel.pidef.MessageType;
import org.miriRel.pidef.PidefDocument;
import org.miriRel.resolver.EpicurResolverResponse;
import org.miriRel.resolver.PidefDocumentGenerator;
import org.miriRel.resolver.controller.Controller;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.ModelAndView;

/**
 * AbstractController
 */
public abstract class AbstractController  implements Controller {

    private final static Log LOGGER = LogFactory.getLog(AbstractController.class);

	/**
	 * Injected by Spring; getResponseDoc calls it without a check, so it must be set before any
	 * resolveId call.
	 */
	@Autowired
	protected MetaResolvingService metaResolver;

    /**
     * Default view, used whenever no per-call view name is given; subclasses set it once in their
     * constructor.
     */
    private String viewName;

    public String getViewName() {
        return viewName;
    }

    protected void setViewName(String newViewName) {
        this.viewName = newViewName;
    }

    public MetaResolvingService getMetaResolver() {
		return metaResolver;
	}

	public void setMetaResolver(final MetaResolvingService resolver) {
		this.metaResolver = resolver;
	}

	/**
	 * The status is set on the servlet response before the model is returned, so it is in place
	 * before the view renders the body.
	 */
	public ModelAndView resolveId(final HttpServletRequest req, final HttpServletResponse res,
			final ResolverRequest resolverRequest) {
		final PidefDocument pidefDocument = getResponseDoc(resolverRequest,req);

		res.setStatus(determineResponseCode(pidefDocument));

		return getModelAndView(pidefDocument);
	}

    /**
     * Same as the three-argument form, but a null or empty vName falls back to the default view
     * name.
     */
    public ModelAndView resolveId(final HttpServletRequest req, final HttpServletResponse res,
            final ResolverRequest resolverRequest,String vName) {
        final PidefDocument pidefDocument = getResponseDoc(resolverRequest,req);

        res.setStatus(determineResponseCode(pidefDocument));

        return getModelAndView(pidefDocument,vName);
    }

    /**
     * Wraps a bare identifier in a request with action "full" and delegates, keeping the given
     * view name.
     */
    public ModelAndView resolveId(final HttpServletRequest req, final HttpServletResponse res,
            final String identifier,String vName) {
        final ResolverRequest resolverRequest = new ResolverRequest();
        resolverRequest.setAction("full");
        resolverRequest.setIdentifier(identifier);
        return resolveId(req, res, resolverRequest,vName);
    }

	/**
	 * Entry point of the Controller interface; it wraps the identifier the same way but always
	 * uses the default view.
	 */
	@Override
	public ModelAndView resolveId(final HttpServletRequest req,
			final HttpServletResponse res, final String identifier) {
		final ResolverRequest resolverRequest = new ResolverRequest();
		resolverRequest.setAction("full");
		resolverRequest.setIdentifier(identifier);
		return resolveId(req, res, resolverRequest);
	}

	/**
	 * Yields one of three documents. On ResolverException it is a fresh error document with status
	 * 745. An EpicurResolverResponse's own document is used as it is. Any other response gets a
	 * fresh document with status 750, the provider id as source, and its URL as the only link when
	 * it has one.
	 */
	private PidefDocument getResponseDoc(
            final ResolverRequest resolverRequest,
            final HttpServletRequest req) {
        ResolverResponse resolverResponse = null;
		try {
			resolverResponse = metaResolver.getResponse(resolverRequest);
		} catch (ResolverException e) {
            // We have to construct a valid PIDEF document,
            // with the converted user Request, and the
            // message of the internal exception!
            LOGGER.info("getResponseDoc(): no response for request: "+ convertUserRequest(req)+
                    " returning an error header.");
            final PidefDocument doc = PidefDocumentGenerator.generateNewPidefDocument();
            final HeaderType header = doc.getPidef().getHeader();
            header.setStatusCode((short) 745);
            header.setSource("Resolver GUI");
            // Inserted at index 0 so this message comes first in the header.
            final MessageType message = header.insertNewMessage(0);
            message.setLang("en");
            // We have to pass the handled exception message to it.
            message.setStringValue(e.getMessage());
            header.setRequest(convertUserRequest(req));
            e.printStackTrace();
		    return doc;
		}

        EpicurResolverResponse rr = null;

		if (resolverResponse instanceof EpicurResolverResponse) {
            LOGGER.debug("getResponseDoc(): org.miriRel.resolver.EpicurResolverResponse found. Casting.");
			rr = (EpicurResolverResponse) resolverResponse;
		} else {
            rr = new EpicurResolverResponse();
			if (resolverResponse.getUrl() != null) {
                LOGGER.debug("getResponseDoc(): Answer of a remote institution. Writing the URL in PIDEF");
                // The remote response carries a URL: write it into the links.
                rr.getDoc().getPidef().getHeader().setStatusCode((short) 750);
                rr.getDoc().getPidef().getHeader().setSource(resolverResponse.getDataProviderId());
                rr.getDoc().getPidef().getData().addNewLinks().addLink(resolverResponse.getUrl());
			}
            else {
                LOGGER.debug("getResponseDoc(): Answer of a remote institution. No URL found!");
                rr.getDoc().getPidef().getHeader().setStatusCode((short) 750);
                // We pass on information about the data providers origin.
                rr.getDoc().getPidef().getHeader().setSource(resolverResponse.getDataProviderId());
            }
		}

        // Overwrites any request string already in the document, including one set by the
        // EpicurResolverResponse constructor, so each outcome reports the URL the user actually
        // called.
        rr.getDoc().getPidef().getHeader().setRequest(convertUserRequest(req));
        return rr.getDoc();

	}

	private ModelAndView getModelAndView(PidefDocument pidefDocument) {
		return getModelAndView(pidefDocument,viewName);
	}

    private ModelAndView getModelAndView(final PidefDocument pidefDocument,String vName) {
        final ModelAndView ret = new ModelAndView();
        ret.addObject("doc", pidefDocument);
        // Controller specified view name
        // or default view name.
        if(vName==null||vName.isEmpty()){
            ret.setViewName(viewName);
        }
        else {
            ret.setViewName(vName);
        }
        return ret;
    }

	/*
	 * This is basically for getting the user Request and
	 * reflecting it in front of the user in the result:
	 */
	private static String convertUserRequest(final HttpServletRequest req) {
		String url = req.getRequestURL().toString();
		String query = req.getQueryString();
		if (query != null && !query.isEmpty()) {
			url += "?" + query;
		}
		return url;
	}

	/**
	 * Maps PIDEF status codes to HTTP codes: 745 from the error path gives 404 and 713 gives 410.
	 * Any code not listed here, such as 750, gives 200.
	 */
	private static int determineResponseCode(final PidefDocument doc) {
		final int code = doc.getPidef().getHeader().getStatusCode();
		switch (code) {
		case 701:
		case 705:
			return HttpServletResponse.SC_BAD_REQUEST;
		case 741:
		case 745:
		case 802:
		case 811:
		case 821:
			return HttpServletResponse.SC_NOT_FOUND;
		case 713:
			return HttpServletResponse.SC_GONE;
		case 715:
		case 803:
			return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
		default:
			return HttpServletResponse.SC_OK;
		}
	}
}

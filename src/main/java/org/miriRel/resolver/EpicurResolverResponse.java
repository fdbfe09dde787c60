package org.miriRel.resolver;

import eu.europeanaconnect.erds.ResolverResponse;
import eu.europeanaconnect.erds.ResourceDescription;

import org.miriRel.pidef.DataType;
import org.miriRel.pidef.PidefDocument;

/**
 * Resolver response backed by a PIDEF document.
 */
public class EpicurResolverResponse extends ResolverResponse {

    /**
     * Placeholder text stays until setDataProviderId is called.
     */
    protected String dataProviderId = "Data provider id not set!";
    protected PidefDocument doc = null;

    /**
     * No argument c'tor
     */
    public EpicurResolverResponse() {
        super();
        // The new document already has a header and data element, so the request constructor and
        // getUrl can dereference both.
        doc = PidefDocumentGenerator.generateNewPidefDocument();
    }

    /**
     * c'tor with request
     *
     * @param requestString The initial request string
     */
    public EpicurResolverResponse(String requestString) {
        this();
        // Overwrites the static default request copied into the header by the generator.
        getDoc().getPidef().getHeader().setRequest(requestString);
    }

    /**
     * Returns the first target URL found in the PIDEF data,
     * taken from the resolving information or, if there is none, from the links.
     *
     * @return The URL in String form.
     */
    @Override
    public String getUrl() {
        String ret = null;
        // Returns null when there is no data, no URL entries and no links.
        DataType data = doc.getPidef().getData();
        if (data != null) {
            // When resolving information exists, the links are never consulted, even if it has no
            // URL entries.
            if (data.getResolvingInformation() != null) {
                if (data.getResolvingInformation().getUrlInfoArray() != null &&
                        data.getResolvingInformation().getUrlInfoArray().length > 0) {
                    ret = data.getResolvingInformation().getUrlInfoArray(0).getUrl();
                }
            } else if (data.getLinks() != null && data.getLinks().getLinkArray() != null
                    && data.getLinks().getLinkArray().length > 0) {
                ret = data.getLinks().getLinkArray(0);
            }
        }
        return ret;
    }

    /**
     * A no-op, so a URL set by the caller is lost and getUrl still reads the PIDEF document.
     */
    @Override
    public void setUrl(String url) {
        // The URL is taken from the PIDEF doc; it is not set here.
    }

    /**
     * Returns the resource description.
     * For this resolver we return always NULL
     * because
     * all the processing info and metadata enclosed in the PIDEF doc.
     *
     * @return Always NULL
     */
    @Override
    public ResourceDescription getResourceDescription() {
        return null;
    }

    /**
     * A no-op; getResourceDescription always returns null regardless.
     */
    @Override
    public void setResourceDescription(ResourceDescription resourceDescription) {
        // The resource description is part of the PIDEF doc; it is not set here.
    }

    /**
     * Returns the id of the data provider. Most certainly an ISIL.
     *
     * @return The ISIL identifier eg.DE-888
     */
    @Override
    public String getDataProviderId() {
        return dataProviderId;
    }

    /**
     * Attaches the id of the data provider to this response.
     *
     * @param providerId The ISIL identifier eg.DE-888
     */
    @Override
    public void setDataProviderId(String providerId) {
        this.dataProviderId = providerId;
    }

    /**
     * Returns the status code which constructed by processing this response.
     * Internally it takes the status code from the PIDEF-local error types.
     *
     * @return The PIDEF status code.
     */
    public int getReturnCode() {
        // The short header value is widened to int; the controllers map it to an HTTP status.
        return doc.getPidef().getHeader().getStatusCode();
    }

    /**
     * Sets the return code of this resolver response.
     *
     * @param returnCode The PIDEF status code.
     */
    public void setReturnCode(short returnCode) {
        doc.getPidef().getHeader().setStatusCode(returnCode);
    }

    /**
     * Returns a reference to the original PIDEF doc.
     *
     * @return The original Object of the PIDEF.
     */
    public PidefDocument getDoc() {
        return doc;
    }

    /**
     * Sets a new PIDEF doc.
     *
     * @param pidefDoc The PIDEF document
     */
    public void setDoc(PidefDocument pidefDoc) {
        // Replaces the document wholesale; getUrl and the status methods then read the new one.
        doc = pidefDoc;
    }
}

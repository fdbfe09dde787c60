package org.miriRel.views;

import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.miriRel.converters.RdfXmlConverter;
import org.miriRel.pidef.PidefDocument;
import org.miriRel.resolver.controller.error.ErrorHandler;

/**
 * View rendering a PIDEF document as RDF/XML.
 */
public class RdfXmlView extends BaseView {

    private final static Log LOGGER = LogFactory.getLog( RdfXmlView.class );

    /**
     *  RDF/XML converter which will add the PIDEF object to a Jena model.
     */
    private RdfXmlConverter rdfXmlConverter;

    /**
     * Sets the content type to application/rdf+xml.
     */
    public RdfXmlView() {
        // Set in the constructor so that it is in place before any rendering.
        setContentType( "application/rdf+xml" );
    }

    /**
     * Returns the RDF/XML converter.
     * @return 'rdfXmlConverter'
     */
    public RdfXmlConverter getRdfXmlConverter() {
        return rdfXmlConverter;
    }

    /**
     * Sets the RDF/XML converter.
     * @param rdfXmlConverter
     */
    public void setRdfXmlConverter( final RdfXmlConverter rdfXmlConverter ) {
        this.rdfXmlConverter = rdfXmlConverter;
    }

    @Override
    protected void renderMergedOutputModel(
            Map<String, Object> model,
            HttpServletRequest request,
            HttpServletResponse response )
    throws Exception {

        // Entries that are not a PidefDocument are ignored. With none at all, nothing is written
        // and the response is left as it is.
        for ( Entry<String, Object> entry : model.entrySet() ) {

            // Only the first PidefDocument found in the model is rendered.
            if( entry.getValue() instanceof PidefDocument ){

                PidefDocument pd = (PidefDocument) entry.getValue();

                // The header values are read before the attempt so that the error document can
                // carry the same request and source.
                String requestUrl = pd.getPidef().getHeader().getRequest();
                String providerId = pd.getPidef().getHeader().getSource();

                try {

                    // Convert PIDEF to RDF and write the model to the response.
                    rdfXmlConverter.addRecordToModel( ModelFactory.createDefaultModel(), pd )
                        .write( response.getOutputStream(), "RDF/XML" );

                } catch( Exception e ){
                    String message = e.getMessage();
                    // Only the message is logged; the exception itself goes into the error
                    // document.
                    LOGGER.error( "RdfXmlView: Exception: " + message );

                    // Once the response is committed, the status no longer changes and the error
                    // document follows the partial output.
                    response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                    // The failed write's output is dropped unless it has already been committed.
                    if( !response.isCommitted() ) response.resetBuffer();
                    // If this second write throws, the exception leaves the method.
                    pd = ErrorHandler.getErrorDocument( requestUrl, providerId, e );
                    // Write the error document to the response.
                    rdfXmlConverter.addRecordToModel( ModelFactory.createDefaultModel(), pd )
                        .write( response.getOutputStream(), "RDF/XML" );

                }
                return;

            }

        }

    }

}

/*
 * Renders the first PidefDocument found in the Spring model to the servlet response as XML. Before
 * saving, it adds a comment and an XML Schema instance schemaLocation attribute to the document's
 * root element, then writes the document with options shared by all renderings. If the save fails,
 * it logs the error, sets status 500, drops any uncommitted output and writes an error document
 * built from the header's request and source values. Model entries of other types are skipped; if
 * none is a PidefDocument, nothing is written.
 */
package org.miriRel.views;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlOptions;
import org.miriRel.pidef.PidefDocument;
import org.miriRel.resolver.controller.error.ErrorHandler;

/**
 * View rendering a PIDEF document as XML.
 * 
 */
public class XmlView extends BaseView {

    private final static Log LOGGER = LogFactory.getLog( XmlView.class );
    
    /**
     * Set up once in the static block below and only read afterwards, so every rendering uses the
     * same save settings.
     */
    private final static XmlOptions XMLOPTIONS = new XmlOptions();
    
    static {
        // Configuration of XMLOPTIONS.
        XMLOPTIONS.setCharacterEncoding( "UTF-8" );
        XMLOPTIONS.setSaveNamespacesFirst();
        XMLOPTIONS.setValidateStrict();
        XMLOPTIONS.setSavePrettyPrint();
        XMLOPTIONS.setSaveOuter();
        // Maps the PIDEF namespace to the prefix suggested for the saved output.
        Map<String, String> nsps = new HashMap<String, String>();
        nsps.put( "http://nbn-resolving.org/pidef", "pidef" );
        XMLOPTIONS.setSaveSuggestedPrefixes( nsps );
    }

    /**
     * Sets the content type to text/xml.
     */
    public XmlView() {
        // Set content Type.
        setContentType( "text/xml" );
    }

    @Override
    protected void renderMergedOutputModel(
            Map<String, Object> model,
            HttpServletRequest request,
            HttpServletResponse response ) 
    throws Exception {

        for ( Entry<String, Object> entry : model.entrySet() ) {

            if( entry.getValue() instanceof PidefDocument ){

                // Get the object.
                PidefDocument pd = (PidefDocument) entry.getValue();

                // Modify first child.
                XmlCursor docCursor = pd.newCursor();
                // toFirstChild moves from the document start to the root element; without a root,
                // the document is saved unchanged.
                if( docCursor.toFirstChild() ){
                    docCursor.insertComment(
                          "-\n"
                        + "This is a computer generated response to your request listed below. Do NOT modify it manually!\n"
                        + "In case of a problem see the XML Schema Definition (http://nbn-resolving.org/schemas/pidef/1.0/pidef.xsd) first.\n"
                        + "Jane Roe - German National Library\n"
                        + "-"
                    );
                    // schemaLocation pairs the PIDEF namespace with its schema document, as the
                    // attribute's format requires.
                    QName qn = new QName( "http://www.w3.org/2001/XMLSchema-instance", "schemaLocation" );
                    String location = "http://nbn-resolving.org/pidef http://nbn-resolving.org/schemas/pidef/1.0/pidef.xsd";
                    docCursor.setAttributeText( qn, location );
                }
                // Releases the cursor, which is not used after this point.
                docCursor.dispose();

                // Read before saving so the error document can repeat these values if the save
                // fails.
                String requestUrl = pd.getPidef().getHeader().getRequest();
                String providerId = pd.getPidef().getHeader().getSource();
                
                try {

                    // Write the document to the response.
                    pd.save( response.getOutputStream(), XMLOPTIONS );
                    
                } catch( Exception e ){
                    String message = e.getMessage();
                    LOGGER.error( "XmlView: Exception: " + message );
                    
                    response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                    // The failed save's output is dropped unless it has already been committed.
                    if( !response.isCommitted() ) response.resetBuffer();
                    // The error document is saved with the same options; an exception from this
                    // second save goes to the caller.
                    pd = ErrorHandler.getErrorDocument( requestUrl, providerId, e );
                    // Write the error document to the response.
                    pd.save( response.getOutputStream(), XMLOPTIONS );
                    
                } 
                // Only the first PidefDocument in the model's iteration order is rendered.
                return;

            }

        }
        
    }

}

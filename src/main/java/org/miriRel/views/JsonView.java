package org.miriRel.views;

import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.impl.Utf8Generator;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.miriRel.converters.JsonConverter;
import org.miriRel.pidef.PidefDocument;
import org.miriRel.resolver.controller.error.ErrorHandler;

/**
 * View rendering a PIDEF document as JSON.
 */
public class JsonView extends BaseView {

    /**
     * Logger.
     */
    private final static Log LOGGER = LogFactory.getLog( JsonView.class );
    
    /**
     * Used for the creation of a generator.
     */
    private final static MappingJsonFactory FACTORY = new MappingJsonFactory();
    /**
     * The mapper is the factory's own codec, so configuring it here affects the generators the
     * factory creates.
     */
    private final static ObjectMapper MAPPER = FACTORY.getCodec();
    /**
     * SimpleDateFormat is not thread-safe, so each rendering passes its own copy of this one to
     * the converter.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ" );
    
    /**
     *  JSON converter which will process PIDEF object into JSON.
     */
    private JsonConverter jsonConverter;
    
    static {
        // Serialization settings.
        MAPPER.getSerializationConfig().without(SerializationConfig.Feature.AUTO_DETECT_IS_GETTERS);
        // The with/without calls return a new config and the result is dropped, so these lines do
        // not change the mapper's settings.
        MAPPER.getSerializationConfig().withSerializationInclusion( JsonSerialize.Inclusion.NON_NULL );
        MAPPER.getSerializationConfig().withDateFormat(SDF);
    }
    
    /**
     * Sets the content type to application/json.
     */
    public JsonView() {
        setContentType( "application/json" );
    }
    
    /**
     * Returns the JSON converter.
     * @return 'jsonConverter'
     */
    public JsonConverter getJsonConverter () {
        return jsonConverter;
    }

    /**
     * Sets the JSON converter.
     * @param jsonConverter
     */
    public void setJsonConverter( final JsonConverter jsonConverter ) {
        this.jsonConverter = jsonConverter;
    }

    /**
     * @see AbstractView.renderMergedOutputModel
     */
    @Override
    protected void renderMergedOutputModel( 
            Map<String, Object> model, 
            HttpServletRequest request, 
            HttpServletResponse response) 
    throws Exception {
        
        Utf8Generator jg = null; 
        final SimpleDateFormat sdf = (SimpleDateFormat) SDF.clone();
        try {
            // Create a new generator for our document.
            jg = (Utf8Generator) FACTORY.createJsonGenerator(response.getOutputStream(), JsonEncoding.UTF8);
        } catch( Exception e ){
            LOGGER.error( "JsonView: Exception: " + e.getMessage() );
            if( jg != null ) jg.close();
            return;
        }

        // Iterate over model components.
        for ( Entry<String, Object> entry : model.entrySet() ) {
            
            // Only the first PidefDocument found in the model is rendered; any others are ignored.
            if( entry.getValue() instanceof PidefDocument ){

                // Get the object.
                PidefDocument pd = (PidefDocument) entry.getValue();
                
                // Header values are read before conversion so the error document can still report
                // the request and source if conversion fails.
                String requestUrl = pd.getPidef().getHeader().getRequest();
                String providerId = pd.getPidef().getHeader().getSource();
                
                try {
                    
                    // Convert PIDEF to JSON, add to model file.
                    jsonConverter.addRecordToModel( jg, pd, sdf );
                    
                } catch( Exception e ){
                    String message = e.getMessage();
                    LOGGER.error( "JsonView: Exception: " + message );
                    
                    // Setting the status only works while the response is uncommitted; output
                    // already flushed before the failure keeps its original status.
                    response.setStatus( HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
                    // The error document is written by a new generator; the failed conversion's
                    // output is dropped unless it has already been committed.
                    if( !response.isCommitted() ) response.resetBuffer();
                    jg = (Utf8Generator) FACTORY.createJsonGenerator(response.getOutputStream(), JsonEncoding.UTF8);
                    pd = ErrorHandler.getErrorDocument( requestUrl, providerId, e );
                    // Add to model file.
                    jsonConverter.addRecordToModel( jg, pd, sdf );
             
                } finally {
                    // Close the generator.
                    jg.writeEndObject();
                    jg.close();
                    LOGGER.debug( "Closed the JsonGenerator." );
                }
                return;

            }
            
        }
        
        // With no PidefDocument in the model, the generator is closed without any content having
        // been written.
        if( jg != null ) jg.close();
    }
    
}

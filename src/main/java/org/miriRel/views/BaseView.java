package org.miriRel.views;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

/**
 * Base class functionality for views.
 * 
 */
public abstract class BaseView extends AbstractView {

    /**
     * Encoding of the HTTP reply.
     */
    protected String ENCODING = "UTF-8";

    /**
     * Caching intervall in minutes.
     */
    protected int cacheIntervall = 15;
    
    /**
     * Sets the general HTTP headers.
     * 
     * @param request
     * @param response
     */
    protected void prepareResponse( HttpServletRequest request, HttpServletResponse response ) {
        
        // Content type.
        response.setContentType( getContentType() );
        
        // Encoding.
        // UTF-8 for default.  
        response.setCharacterEncoding( getENCODING() );
        
        // Current date/time.
        long now = System.currentTimeMillis();
        // Date and Last-Modified share the same timestamp, so a response always looks freshly
        // generated.
        response.addDateHeader("Date", now);
        
        // When the content/record has been generated/last rebuilt.
        response.addDateHeader("Last-Modified", now );
        
        // When is this record outdated.
        if( cacheIntervall < 1 ){
            response.addHeader( "Pragma", "no-cache" );
            response.addHeader( "Cache-Control", "no-cache, no-store, max-age=0" );
            // Any cache interval below one minute, zero or negative, disables caching entirely;
            // Expires one millisecond after the epoch is always in the past.
            response.addDateHeader( "Expires", 1 );
        } else {
            // The interval is kept in minutes but max-age is in seconds, so the default 15 becomes
            // max-age=900.
            response.addHeader( "Cache-Control", "public, max-age=" + ( getCacheIntervall() * 60 ) );
            // Expires needs milliseconds, so 15 minutes adds 900000 to the current time.
            response.addDateHeader( "Expires", now + ( getCacheIntervall() * 60 * 1000 ) );
        }
        
    }
    
    // -------------------------
    // Getter and setter methods
    // -------------------------

    protected String getENCODING() {
        return ENCODING;
    }

    protected void setENCODING( String encoding ) {
        ENCODING = encoding;
    }

    protected int getCacheIntervall() {
        return cacheIntervall;
    }

    protected void setCacheIntervall( int intervall ) {
        cacheIntervall = intervall;
    }
    
}

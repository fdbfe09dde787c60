/*
 * Serializes one PIDEF record into JSON through a caller-supplied Jackson UTF-8 generator.
 * addRecordToModel opens a root object and writes a header object with the request, an optional
 * formatted timestamp, the status code, system messages, source and organisation. If the document
 * has data, it then writes a data object holding optional resolving information (pi_info plus one
 * url_info entry per URL) and an optional links array. Dates are rendered with the caller's
 * SimpleDateFormat, so the caller decides the date layout, and the method neither flushes nor
 * closes the generator.
 */
package org.miriRel.converters;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.impl.Utf8Generator;
import org.miriRel.pidef.DataType;
import org.miriRel.pidef.InstitutionType;
import org.miriRel.pidef.LinkArray;
import org.miriRel.pidef.MessageType;
import org.miriRel.pidef.PiInfoType;
import org.miriRel.pidef.PidefDocument;
import org.miriRel.pidef.UrlInfoType;

public class JsonConverter
{
    /**
     * Used only for debug tracing of which optional sections of the record were found.
     */
    private static final Log LOGGER = LogFactory.getLog(JsonConverter.class);
    
    /**
     * Writes one PIDEF record as JSON
     * @param jsonGenerator
     * @param doc
     * @param sdf
     * @throws JsonGenerationException
     * @throws IOException
     */
    public void addRecordToModel(Utf8Generator jsonGenerator, PidefDocument doc,  SimpleDateFormat sdf) throws JsonGenerationException, IOException
    {
        // A null generator makes the whole call a no-op; doc, its pidef and its header are
        // dereferenced without checks, so they must be non-null whenever a generator is given.
        if (jsonGenerator != null)
        {
            MessageType[] mt;
            UrlInfoType[] uit;
            String[] links;
            // Reused for two owners: first the pi_info owner, then each URL owner in turn.
            InstitutionType it;
            PiInfoType pi;
            DataType dt;
            LinkArray la;
            
            LOGGER.debug("JsonGenerator OK. Generating the JSON ...");
            // head information
            jsonGenerator.useDefaultPrettyPrinter();
            // Root object for the record; the header and data objects below are nested fields
            // inside it.
            jsonGenerator.writeStartObject();
            jsonGenerator.writeObjectFieldStart("header");
            jsonGenerator.writeStringField("request", doc.getPidef().getHeader().getRequest());
            // The timestamp is optional: when absent the field is left out entirely instead of
            // being written.
            if (doc.getPidef().getHeader().getTimestamp() != null)
            {
                jsonGenerator.writeStringField("timestamp", sdf.format(doc.getPidef().getHeader().getTimestamp().getTime()));
            }
            jsonGenerator.writeNumberField("status_code", doc.getPidef().getHeader().getStatusCode());
            mt = doc.getPidef().getHeader().getMessageArray();
            // Each message becomes its own nested object under the key message, in array order; an
            // empty array writes no message entry.
            for (int i = 0; i < mt.length; i++)
            {
                // system messages
                jsonGenerator.writeObjectFieldStart("message");
                jsonGenerator.writeStringField("language", mt[i].getLang());
                jsonGenerator.writeStringField("text", mt[i].getStringValue());
                jsonGenerator.writeEndObject();
            }
            jsonGenerator.writeStringField("source", doc.getPidef().getHeader().getSource());
            jsonGenerator.writeStringField("organisation", doc.getPidef().getHeader().getOrganisation());
            // Closes header. Every writeObjectFieldStart below is paired with a writeEndObject in
            // strict nesting order, so moving or dropping one shifts where later fields land.
            jsonGenerator.writeEndObject();
            dt = doc.getPidef().getData();
            // Data is optional; without it nothing follows the header object.
            if (dt != null)
            {
                // data information
                jsonGenerator.writeObjectFieldStart("data");
                // Resolving information is optional; when it is missing, the data object can only
                // contain links.
                if (dt.getResolvingInformation() != null)
                {
                    LOGGER.debug("getResolvingInformation() found. Listing detailed information");
                    pi = dt.getResolvingInformation().getPiInfo();
                    jsonGenerator.writeObjectFieldStart("resolving_information");
                    // pi-info
                    if (pi != null)
                    {
                        jsonGenerator.writeObjectFieldStart("pi_info");
                        jsonGenerator.writeStringField("identifier", pi.getIdentifier());
                        jsonGenerator.writeStringField("fragment", pi.getFragment());
                        it = pi.getOwner();
                        // The owner block is optional and carries the same eight fields as the URL
                        // owner block further down.
                        if (it != null)
                        {
                            jsonGenerator.writeObjectFieldStart("owner");
                            jsonGenerator.writeStringField("ref", it.getRef());
                            jsonGenerator.writeNumberField("num", it.getNum());
                            jsonGenerator.writeStringField("name", it.getName());
                            jsonGenerator.writeStringField("street", it.getStreet());
                            jsonGenerator.writeStringField("office_box", it.getOfficeBox());
                            jsonGenerator.writeStringField("zip", it.getZip());
                            jsonGenerator.writeStringField("city", it.getCity());
                            jsonGenerator.writeStringField("country", it.getCountry());
                            jsonGenerator.writeEndObject();
                        }
                        jsonGenerator.writeNumberField("status", pi.getStatus());
                        // The created, last_modified and last_checked dates are each independently
                        // omitted when null.
                        if (pi.getCreated() != null)
                        {
                            jsonGenerator.writeStringField("created", sdf.format(pi.getCreated().getTime()));
                        }
                        if (pi.getLastModified() != null)
                        {
                            jsonGenerator.writeStringField("last_modified", sdf.format(pi.getLastModified().getTime()));
                        }
                        if (pi.getLastChecked() != null)
                        {
                            jsonGenerator.writeStringField("last_checked", sdf.format(pi.getLastChecked().getTime()));
                        }
                        jsonGenerator.writeStringField("comment", pi.getComment());
                        jsonGenerator.writeEndObject(); // pi-info
                    }
                    // url-info
                    uit = dt.getResolvingInformation().getUrlInfoArray();
                    // URL entries are written even when pi_info is absent, one url_info object per
                    // array element in array order.
                    for (int i = 0; i < uit.length; i++)
                    {
                        jsonGenerator.writeObjectFieldStart("url_info");
                        jsonGenerator.writeStringField("url", uit[i].getUrl());
                        
                        // Overwrites the pi_info owner held in it, which has already been written
                        // and is not needed again.
                        it = uit[i].getOwner();
                        if (it != null)
                        {
                            jsonGenerator.writeObjectFieldStart("owner");
                            jsonGenerator.writeStringField("ref", it.getRef());
                            jsonGenerator.writeNumberField("num", it.getNum());
                            jsonGenerator.writeStringField("name", it.getName());
                            jsonGenerator.writeStringField("street", it.getStreet());
                            jsonGenerator.writeStringField("office_box", it.getOfficeBox());
                            jsonGenerator.writeStringField("zip", it.getZip());
                            jsonGenerator.writeStringField("city", it.getCity());
                            jsonGenerator.writeStringField("country", it.getCountry());
                            jsonGenerator.writeEndObject();
                        }
                        jsonGenerator.writeStringField("mimetype", uit[i].getMimetype());
                        // frontpage
                        jsonGenerator.writeBooleanField("frontpage", uit[i].getFrontpage());
                        jsonGenerator.writeNumberField("origin", uit[i].getOrigin());
                        jsonGenerator.writeNumberField("status", uit[i].getStatus());
                        jsonGenerator.writeNumberField("filesize", uit[i].getFilesize());
                        
                        // Only created and last_modified exist for URLs; unlike pi_info, there is
                        // no last_checked here.
                        if (uit[i].getCreated() != null)
                        {
                            jsonGenerator.writeStringField("created", sdf.format(uit[i].getCreated().getTime()));
                        }
                        if (uit[i].getLastModified() != null)
                        {
                            jsonGenerator.writeStringField("last_modified", sdf.format(uit[i].getLastModified().getTime()));
                        }
                        jsonGenerator.writeStringField("comment", uit[i].getComment());
                        jsonGenerator.writeEndObject();
                    }
                    jsonGenerator.writeEndObject(); // resolving-information
                }
                else
                {
                    LOGGER.debug("getResolvingInformation() not found. Can not list detailed information");
                }
                
                // Links are handled independently of resolving information, so both can appear in
                // the same data object.
                la = dt.getLinks();
                if (la != null)
                {
                    LOGGER.debug("getLinks() found. Listing the Array");
                    // links defined
                    jsonGenerator.writeArrayFieldStart("links");
                    links = la.getLinkArray();
                    // Each link is written as a plain string element; an empty link array yields
                    // an empty JSON array.
                    for (int i = 0; i < links.length; i++)
                    {
                        jsonGenerator.writeString(links[i]);
                    }
                    jsonGenerator.writeEndArray(); // links
                }
                else
                {
                    LOGGER.debug("getLinks() not found. Can not list the array");
                }
                // Closes data; the header was already closed before data began.
                jsonGenerator.writeEndObject(); // data
            }
        }
    }
}

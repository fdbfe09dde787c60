/*
 * Adds the RDF statements for one PIDEF record to a Jena model, with the requested identifier as
 * subject and Dublin Core terms as predicates. The header source and timestamp always become
 * mediator and date. When the data has resolving information, it adds the pi owner name, corrected
 * URLs, three relation properties and the pi dates; otherwise the data's links supply the
 * identifiers. The model passed in is modified and returned, so repeated calls accumulate records
 * in one model.
 */
package org.miriRel.converters;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.miriRel.common.URNUtils;
import org.miriRel.pidef.DataType;
import org.miriRel.pidef.HeaderType;
import org.miriRel.pidef.PiInfoType;
import org.miriRel.pidef.PidefDocument;
import org.miriRel.pidef.ResolvingInfoType;
import org.miriRel.pidef.UrlInfoType;

public class RdfXmlConverter
{
    /**
     * Used only for debug tracing.
     */
    private static final Log LOGGER = LogFactory.getLog(RdfXmlConverter.class);
    
    /**
     * Adds the record process
     * @param rdfModel model augmented with information from one PIDEF record
     * @param document PIDEF document containing one record
     * @return the given model
     */
    public Model addRecordToModel(Model rdfModel, PidefDocument document)
    {
        Resource resource;
        UrlInfoType[] uit;
        String aboutUrl;
        String url;
        
        // The header and its timestamp are dereferenced without checks, so both must be present.
        HeaderType header = document.getPidef().getHeader();
        DataType data = document.getPidef().getData();
        
        // the requested identifier is the subject
        aboutUrl = header.getRequest();
        // Jena returns the resource for this URI, so a record whose request matches an earlier one
        // adds statements to the same subject.
        resource = rdfModel.createResource(aboutUrl);
        resource.addProperty(DCTerms.mediator, header.getSource());
        // The date literal is the timestamp's toString output, not a formatted date as in the JSON
        // converter.
        resource.addProperty(DCTerms.date, header.getTimestamp().toString());
        
        if (data != null)
        {
            // Shared literal value for the isPartOf, replaces and isReplacedBy properties, which
            // are added whenever resolving information exists.
            String notSet = "";
            ResolvingInfoType rit = data.getResolvingInformation();
            if (rit != null)
            {
                LOGGER.debug("RdfXmlConverter() found. Listing detailed information");
                uit = rit.getUrlInfoArray();
                PiInfoType pi = rit.getPiInfo();
                
                // Pi info and its owner are optional, as in the JSON converter.
                if (pi != null && pi.getOwner() != null)
                {
                    // The publisher is taken only from the owner's name.
                    resource.addProperty(DCTerms.publisher, pi.getOwner().getName());
                }
                
                // Each non-null, non-empty URL yields one identifier statement after
                // correctUrlString with both flags false; for example, three URL entries with one
                // empty give two identifiers.
                for (int i = 0; i < uit.length; i++)
                {
                    url = uit[i].getUrl();
                    // dc:identifier
                    if (url != null && !url.isEmpty())
                    {
                        resource.addProperty(DCTerms.identifier, URNUtils.correctUrlString(url, false, false));
                    }
                }
                // dc:isPartOf
                resource.addProperty(DCTerms.isPartOf, notSet);
                // dc:replaces
                resource.addProperty(DCTerms.replaces, notSet);
                // dc:isReplacedBy
                resource.addProperty(DCTerms.isReplacedBy, notSet);
                // created and modified also use toString, and each is added only when pi and that
                // date both exist.
                if (pi != null && pi.getCreated() != null)
                {
                    resource.addProperty(DCTerms.created, pi.getCreated().toString());
                }
                if (pi != null && pi.getLastModified() != null)
                {
                    resource.addProperty(DCTerms.modified, pi.getLastModified().toString());
                }
                
            }
            else
            {
                // Links are consulted only when resolving information is absent; when resolving
                // information is present, links are ignored.
                if (data.getLinks() != null)
                {
                    // links defined
                    for (int i = 0; i < data.getLinks().sizeOfLinkArray(); i++)
                    {
                        // Links are fetched by index and get the same empty-check and correction
                        // as the URL identifiers above.
                        url = data.getLinks().getLinkArray(i);
                        if (url != null && !url.isEmpty())
                        {
                            resource.addProperty(DCTerms.identifier, URNUtils.correctUrlString(url, false, false));
                        }
                    }
                }
            }
        }
        // Returns the same model instance that was passed in, now holding this record's
        // statements.
        return rdfModel;
    }
}

/*
 * Builds a fresh PIDEF document for a failed request. Its header holds the request URL, status 745
 * (which the controllers answer with HTTP 404), the provider id as source, and the exception
 * message as an English message.
 */
package org.miriRel.resolver.controller.error;

import org.miriRel.pidef.HeaderType;
import org.miriRel.pidef.MessageType;
import org.miriRel.pidef.PidefDocument;
import org.miriRel.resolver.PidefDocumentGenerator;

/**
 * ErrorHandler
 */
public class ErrorHandler {
    public static PidefDocument getErrorDocument(final String requestUrl, final String providerId, Exception e) {
        final PidefDocument doc =PidefDocumentGenerator.generateNewPidefDocument();
        final HeaderType header = doc.getPidef().getHeader();
        header.setRequest(requestUrl);
        header.setStatusCode((short) 745);
        header.setSource(providerId);
        final MessageType msg = header.addNewMessage();
        msg.setLang("en");
        msg.setStringValue(e.getMessage());
        return doc;
    }

}

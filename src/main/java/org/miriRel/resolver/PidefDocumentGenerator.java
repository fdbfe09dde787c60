package org.miriRel.resolver;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.xmlbeans.XmlOptions;
import org.miriRel.pidef.HeaderType;
import org.miriRel.pidef.PidefDocument;

/**
 * PidefDocumentGenerator
 */
public class PidefDocumentGenerator {
    // OPTIONS for XML output
    private static String characterEncoding = "UTF-8";
    /**
     * All settings are static, so every setter below changes the defaults for every later
     * generated document, across all threads.
     */
    private static String doctypeName = "DocType Name Not Set";
    private static boolean isStandalone = true;
    private static String sourceName = "Source Name Not Set";
    private static String version = "1.0";

    // OPTIONS for PIDEF HEADER

    // Request will store the originally transmitted string.
    private static String request = "Request Not Set!";
    /**
     * Not copied into generated headers; only the request, source and organisation defaults are.
     */
    private static short statusCode = -1;

    // Source: information about the system that processed the request – that
    // means generated response parts. For example, identifiers that are
    // passed along with data, such as material numbers etc., shall not be mentioned.
    private static String source = "URN:NBN System Of The German National Library";
    private static String organisation = "Deutsche Nationalbibliothek / German National Library";

    /**
     * Read on each generation call; it has no setter, so output is always pretty printed.
     */
    private static boolean isPrettyPrint = true;

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String newEncoding) {
        // Assigns the static field, so the change is global.
        characterEncoding = newEncoding;
    }

    public String getDoctypeName() {
        return doctypeName;
    }

    public void setDoctypeName(String newDoctypeName) {
        doctypeName = newDoctypeName;
    }

    public boolean isStandalone() {
        return isStandalone;
    }

    public void setStandalone(boolean standalone) {
        isStandalone = standalone;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String newSourceName) {
        sourceName = newSourceName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String newVersion) {
        version = newVersion;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String newRequest) {
        request = newRequest;
    }

    public short getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(short newStatusCode) {
        statusCode = newStatusCode;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String newSource) {
        source = newSource;
    }

    public String getOrganisation() {
        return organisation;
    }

    public void setOrganisation(String newOrganisation) {
        organisation = newOrganisation;
    }

    /**
     * Generates a new PIDEF document.
     *
     * @return The generated PIDEF doc.
     */
    public static PidefDocument generateNewPidefDocument() {
        // Options are handed to the factory so they travel with the document when it is saved.
        final XmlOptions options = new XmlOptions();
        // add the options to the PIDEF for a nice formated output
        options.setCharacterEncoding(characterEncoding);
        options.setSaveNamespacesFirst();
        // Strict validation is requested in the options of every document made here.
        options.setValidateStrict();
        options.setSaveOuter();
        if (isPrettyPrint) {
            options.setSavePrettyPrint();
        }

        final PidefDocument doc = PidefDocument.Factory.newInstance(options);
        final PidefDocument.Pidef root = doc.addNewPidef();
        // A null root is treated as a failure and reported as an IllegalArgumentException.
        if (root != null) {
            HeaderType header = root.addNewHeader();
            root.addNewData();
            // fill in the header fields of the PIDEF document
            Calendar cal = new GregorianCalendar();
            // Each document is stamped with its creation time from the default time zone.
            header.setTimestamp(cal);
            header.setRequest(request);
            header.setSource(source);
            header.setOrganisation(organisation);
        } else {
            throw new IllegalArgumentException("ERROR during creating" +
                    " the PIDEF object. It should not be NULL!");
        }
        return doc;
    }
}

/*
 * Resolves URN identifiers against a relational database and reports each result as a pidef
 * document inside an EpicurResolverResponse. getResponse normalizes the requested action, takes a
 * read-only connection from the injected dao, sends the request to one of four static builders,
 * and closes the connection in a finally block. Each builder creates a fresh response, inserts one
 * English message at header position 0, and sets a numeric status code with text. It fills the
 * data section only when something is found. convertURLtoUrlInfo and convertInstitutionTable copy
 * database rows into pidef elements, and the showAdress flag decides whether postal address fields
 * are copied.
 */
package org.miriRel.resolver;

import eu.europeanaconnect.erds.DataProvider;
import eu.europeanaconnect.erds.ResolverException;
import eu.europeanaconnect.erds.ResolverRequest;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.miriRel.common.URNUtils;
import org.miriRel.database.DataAccessException;
import org.miriRel.database.impl.DatabaseUtils;
import org.miriRel.database.impl.EpicurDaoImpl;
import org.miriRel.database.model.TableINSTITUTION;
import org.miriRel.database.model.TableNAMESPACE;
import org.miriRel.database.model.TableURL;
import org.miriRel.database.model.TableURN;
import org.miriRel.pidef.ChecksumInfoType;
import org.miriRel.pidef.DataType;
import org.miriRel.pidef.HeaderType;
import org.miriRel.pidef.InstitutionArray;
import org.miriRel.pidef.InstitutionType;
import org.miriRel.pidef.LinkCheckType;
import org.miriRel.pidef.MessageType;
import org.miriRel.pidef.NamespaceArray;
import org.miriRel.pidef.NamespaceType;
import org.miriRel.pidef.PiInfoType;
import org.miriRel.pidef.ResolvingInfoType;
import org.miriRel.pidef.UrlInfoType;

/**
 * Configured through setters; dao must be set before getResponse is called, or obtaining the
 * connection fails and the request ends as an IO_ERROR ResolverException.
 */
public class EpicurLocalResolver implements DataProvider<EpicurResolverResponse> {

	private static final Log LOGGER = LogFactory.getLog(EpicurLocalResolver.class);
	
    /**
     * A pattern used to generate the location of the electronic resource.
     */
    protected String requestUrlPattern;

    /**
     * The id of the this dataProvider.
     */
    protected String id;

    /*
     * The name of the this dataProvider.
     */
     protected String label;

    /**
     * Namespaces handled by the EPICUR database (e.g. nbn:de)
     */
    protected List<String> supportedNamespaces;

    /**
     * The quickfilter URN.
     */
    protected String identifierPattern;

    /**
     * Whether to show the address of the institutes.
     */
    protected boolean showAdress = true;

	/**
	 * Supplies one connection per getResponse call; that call also closes it, so no connection is
	 * held between requests.
	 */
	protected EpicurDaoImpl dao;
	

	/**
	 * Passed as the last argument to the URN, institution and URL-list lookups in DatabaseUtils;
	 * it is a compile-time constant, so every request uses the same value.
	 */
	private static final boolean EXTENDED = true;

	/**
	 * Used as a String.split pattern; it holds only slashes and letters, so it matches literally.
	 * For example, "urn:nbn:de:x-1234/fragment/a/1" splits into "urn:nbn:de:x-1234" and "a/1".
	 */
	protected static final String FRAG_CHAR = "/fragment/";
	
	/**
	 * Does no setup of its own; every field except showAdress, which starts true, stays null until
	 * its setter is called.
	 */
	public EpicurLocalResolver() {
		super();
		LOGGER.debug("EpicurLocalResolver: Hallo World. Here I am!");
	}
	
	/**
	 * Maps the action to a builder: "full" and "geturl" become code 10, "first" 11, "archive" 12,
	 * "frontpage" 13, while "reverse", "namespaces" and "institutions" use their own builders. Any
	 * exception raised while building, including the ResolverException for an unknown action or a
	 * bad identifier, is rethrown wrapped as IO_ERROR with the original as cause.
	 */
	@Override
	public EpicurResolverResponse getResponse(ResolverRequest req)
			throws ResolverException {

		LOGGER.debug("EpicurLocalResolver.getResponse() - Start");
		// Rejected before a connection is opened, so nothing needs closing on this path.
		if (req == null) {
			throw new ResolverException(
					"ERROR: EpicurLocalResolver.getResponse() ResolverRequest can not be NULL!",
					ResolverException.ResolverExceptionCode.INVALID_IDENTIFIER);
		}
		
		String action=req.getAction();
		
		// A missing or empty action defaults to "full". Any other value is trimmed and
		// lower-cased, so " First " selects the "first" branch.
		if (action==null || action.isEmpty()) {
			action ="full";
		} 

		else {
			action =action.trim().toLowerCase();
		}
			
		Connection connection = null;
		
		EpicurResolverResponse response = null;
		
		// Setup the Database
		try {
			// A null connection is thrown inside this try. The catch below turns it, and any
			// failure of setReadOnly, into one IO_ERROR with the message text appended.
			connection = dao.getConnection(true);
			if (connection==null) {
				throw new ResolverException(
						"ERROR: EpicurLocalResolver.getResponse() Connection can not be NULL!",
						ResolverException.ResolverExceptionCode.IO_ERROR);				
			}
			
			connection.setReadOnly(true);
			
		} catch (Exception e) {
			LOGGER.error("Exception! EpicurLocalResolver: Can not connect to Database.");
			e.printStackTrace();
			throw new ResolverException("EXCEPTION! Can not connect to Database!\n" + e.getMessage(),
					ResolverException.ResolverExceptionCode.IO_ERROR, e);
		}

		LOGGER.debug("Database ok. Processing the request.");
	
		try {
			if (action.equals("full") || action.equals("geturl")) {
				response = getURNResolvingResponse(req.getIdentifier(), (short) 10, showAdress, connection);
				
			}
			else if (action.equals("frontpage")) {
				response = getURNResolvingResponse(req.getIdentifier(), (short) 13,showAdress,  connection);

			}
			else if (action.equals("first")) {
				response = getURNResolvingResponse(req.getIdentifier(), (short) 11, showAdress, connection);
			}
			else if (action.equals("archive")) {
				response = getURNResolvingResponse(req.getIdentifier(), (short) 12, showAdress, connection);
			}
			else if (action.equals("reverse")) {
				// The URL comes only from the "url" request parameter. If that parameter is
				// absent, getURNForURL fails while trimming null, and the request ends as
				// IO_ERROR.
				String url = (String) req.getParameters().get("url");
				response = getURNForURL(url, connection);
			}
			else if (action.equals("namespaces")) {
				response = getNamespaceList(connection);
			}
			else if (action.equals("institutions")) {
				response = getInstitutionList(showAdress, connection);
			}
			else {
				// This exception is caught by the handler below, so callers receive it as the
				// cause of an IO_ERROR and not as INVALID_IDENTIFIER.
				throw new ResolverException(
						"ERROR: EpicurLocalResolver.getResponse() -- The action: "+ action + " is not defined! Please check.",
						ResolverException.ResolverExceptionCode.INVALID_IDENTIFIER);
			}

		} catch (Exception e) {
			LOGGER.error("ERROR: EpicurLocalResolver.getResponse() - Exception during getting response", e);
			throw new ResolverException("ERROR: EpicurLocalResolver.getResponse() Exception during getting response", 
					ResolverException.ResolverExceptionCode.IO_ERROR, e);
		}
		finally {
			LOGGER.debug("EpicurLocalResolver: Checking if the Connection is open.");

			try {
				// Runs on success and on failure. An exception thrown here leaves the finally
				// block and replaces any exception already propagating from the try.
				EpicurDaoImpl.closeConnection(connection);
			} catch (DataAccessException e) {
				LOGGER.error("ERROR: EpicurLocalResolver.getResponse() - Exception during getting response", e);
				throw new ResolverException("ERROR: EpicurLocalResolver.getResponse() Exception during getting response", 
						ResolverException.ResolverExceptionCode.IO_ERROR, e);
			}
			
		}
		LOGGER.debug("EpicurLocalResolver.getResponse() -- End");

		return response;
	}



	/**
	 * Builds the resolving answer for one URN with these status codes: 741 if the URN is not
	 * found, 703 if a newer version exists, 713 if inactive, 714 if reserved, 715 for any other
	 * activation value. An active URN gets 700, or 712 if it has no URLs. Action 11 reports only
	 * the first URL string. Actions 12 and 13 and every other code report complete URL rows from
	 * the archive, frontpage or active-URL lookups.
	 */
	private static EpicurResolverResponse getURNResolvingResponse(final String pi, final short action, final boolean showAdress, final Connection connection)
														throws SQLException, ResolverException, MalformedURLException, UnsupportedEncodingException, URISyntaxException {

		LOGGER.debug("EpicurLocalResolver.getURNResolvingResponse() -- Start\nURN = " + pi);

		if (pi==null) {
			throw new ResolverException(
					"ERROR: EpicurLocalResolver.getURNResolvingResponse()Identifier can not be null!",
					ResolverException.ResolverExceptionCode.INVALID_IDENTIFIER);
		}
		
		// Only the first two split parts are used. The fragment is kept apart so that the length
		// check and the database lookup see the bare URN.
		String urn = pi.trim();
		String fragment = null;
		// check if Fragment is inside the URN
		String[] parts = urn.split(FRAG_CHAR);
		if (parts.length>1) {
			//fragment is not null
			urn = parts[0];
			fragment = parts[1];
		}
		
		LOGGER.debug("getURNResolvingResponse(): Fragment= " + fragment);
		
		// a URN has at least 16 characters
		if (urn.length()<16) {
			throw new ResolverException(
					"ERROR: EpicurLocalResolver.getURNResolvingResponse() Wrong identifier format. Expected: urn:nbn:(at|ch|de):[Namespace]-[UniqueIdentifier][Checksum]",
					ResolverException.ResolverExceptionCode.INVALID_IDENTIFIER);
		}
		
		// A null result means the URN is unknown and leads to status 741.
		TableURN urnInfo = DatabaseUtils.getURNInfo(connection, urn, EXTENDED);
		
	    EpicurResolverResponse response = new EpicurResolverResponse();
	    
	    HeaderType header = response.getDoc().getPidef().getHeader();
	    
	    // Every outcome below writes into this same message, so each response carries exactly one
	    // message, at position 0.
	    MessageType message =header.insertNewMessage(0);
	    message.setLang("en");
	    
	    if (urnInfo!=null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(urnInfo.toString());
			}

	    	// is there a newer version of this URN?
	    	if (urnInfo.getNewer_version() > 0) {
				LOGGER.debug("EpicurLocalResolver: There exists a newer version of this URN. Skipping URLs.");
	    		header.setStatusCode((short) 703);
	    		message.setStringValue( DatabaseUtils.getURNasString(connection, urnInfo.getNewer_version()));
	    	}
	    	else {
	    	
	    		int active = urnInfo.getActive();
	    	
	    		// Only 0, 1 and 2 are handled explicitly. Any other stored value is logged and
	    		// reported as 715.
	    		switch (active){
	    			case 0:
	    				LOGGER.debug("EpicurLocalResolver: This URN is marked inactive. Skipping URLs.");
	    				header.setStatusCode((short) 713);
	    				message.setStringValue(urn +" is marked as INACTIVE. Please contact the responsible institution.");
	    				break;
	    				
	    			case 1:
				
						LOGGER.debug("EpicurLocalResolver: Active URN found. Getting its URLs.");
						
	    		    	DataType data = response.getDoc().getPidef().getData();	    	
	    		    	
	    		    	ResolvingInfoType resInfo = data.addNewResolvingInformation();
	    		    	PiInfoType piInfo = resInfo.addNewPiInfo();
	    		    
	    		    	// setting URN information
	    		    	long urn_id = urnInfo.getUrn_id();
	    		    	piInfo.setNum(urn_id);
	    		    	piInfo.setIdentifier(urn);
	    		    	if (fragment !=null && !fragment.isEmpty()) {
	    		    		piInfo.setFragment(fragment);
	    		    	}
	    		    	// Status is fixed at 1 because only active URNs reach this point.
	    		    	piInfo.setStatus((short) 1);

	    				// set information of the owner INSTITUTION
	    		    	int instId = DatabaseUtils.getInstitutionIdsForNamespace(connection, urnInfo.getNs_id()).get(0);
	    		    	TableINSTITUTION ti = DatabaseUtils.getInstitution(connection, instId, EXTENDED);
	    				convertInstitutionTable(ti, piInfo.addNewOwner(), showAdress);

	    		    	// Dates are converted into a Calendar in the default time zone; a null
	    		    	// date leaves the field unset.
	    		    	if (urnInfo.getCreated() != null) {
		    				Calendar cal = Calendar.getInstance();
		    				cal.setTime(urnInfo.getCreated());
	    		    		piInfo.setCreated(cal);
	    		    	}
	    		    	if (urnInfo.getLast_modified() != null) {
		    				Calendar cal = Calendar.getInstance();
		    				cal.setTime(urnInfo.getLast_modified());
	    		    		piInfo.setLastModified(cal);
	    		    	}
	    		    	
	    		    	ArrayList<TableURL> urls = null;
	    		    	UrlInfoType urlInfo = null;
	    		    	
	    				// Code 10 has no case of its own and takes the default branch, the full
	    				// list of active URLs.
	    				switch (action){
        					case 11: // get only the first - active - URL
								LOGGER.debug("Getting the first URL for: " + urn);

	    		    			// The url-info element is added before the lookup, so a 712 answer
	    		    			// for action 11 still carries an empty url-info element.
	    		    			urlInfo = resInfo.addNewUrlInfo();
    
	    		    			// Only the first entry is used; an empty list gives status 712 below.
	    		    			ArrayList<String> firsturls = DatabaseUtils.getURLsAsString(connection, urn_id);
	    		    			// An empty list and an empty first string are both treated as "no
	    		    			// active URL" and yield 712.
	    		    			String firsturl = firsturls.isEmpty() ? null : firsturls.get(0);
	    		    			if (firsturl!=null && !firsturl.isEmpty()) {
		    		    			header.setStatusCode((short) 700);
		    		    			message.setStringValue("URN with the highest priority follows.");
		    		    			// The fragment is parsed with "/" as separator by URNUtils and
		    		    			// added to the URL as parameters. For action 11 this happens
		    		    			// here; for the list actions it happens in
		    		    			// convertURLtoUrlInfo.
		    		    			if (fragment!=null && !fragment.isEmpty()) {
		    		    			    //the url has a fragment. Generate the URL before setting it.
		    		    				firsturl=URNUtils.addParamsToUrl(firsturl, URNUtils.getParameterMap(fragment,"/"));
		    		    			}
		    		    			urlInfo.setUrl(firsturl);
	    		    			}
	    		    			else {
		    		    			header.setStatusCode((short) 712);
		    		    			message.setStringValue("URN: " + urn +" has no active URLs registered.");
	    		    			}
	    		    			break;

	    		    		case 13:
								LOGGER.debug("Getting URLs that are marked as Frontpage for URN: " + urn);
	    		    			urls = DatabaseUtils.getFrontpage(connection, urn_id, true, EXTENDED);
	    		    			break;

	    		    		case 12:
	    		    			LOGGER.debug("Getting URLs that are marked as Archive for URN: " + urn);
	    		    			urls = DatabaseUtils.getArchive(connection, urn_id, true, EXTENDED);
	    		    			break;
	    		    		default:
								LOGGER.debug("Getting full information for URN: " + urn);
	    		    			urls = DatabaseUtils.getActiveURLs(connection, urn_id, true, EXTENDED);
	    		    			break;
	    		    	}
	    		    	
	    				// Action 11 has already set its status and message, and urls is still null
	    				// for it, so it is excluded here to avoid being overwritten with 712.
	    				if (action != 11) {
		    				if (urls!=null && !urls.isEmpty()) {
		    					
		    					// Each row gets its own url-info element. convertURLtoUrlInfo
		    					// fills and returns the element passed in, so the reassignment
		    					// keeps the same object.
		    					for (TableURL url : urls) {
		    						urlInfo = resInfo.addNewUrlInfo();
		    						urlInfo = convertURLtoUrlInfo(url, urlInfo, fragment, showAdress, connection);
		    					}
		        				
		        				header.setStatusCode((short) 700);
		    				    message.setStringValue(urn+" is successfully resolved.");
		    				}
		    				else {
		    					
	    		    			header.setStatusCode((short) 712);
	    		    			message.setStringValue("URN: " + urn +" has no active URLs registered.");
		    				}    					
	    				}
	    				break;
	    			case 2:
	    				LOGGER.debug("EpicurLocalResolver: This URN is marked reserved. Skipping URLs.");
	    				header.setStatusCode((short) 714);
	    				message.setStringValue(urn +" has been RESERVED but not set active yet. Please contact the responsible institution.");
	    				break;
	    			default:
	    				
	    				LOGGER.error("The value "+ active + " is not defined for URN.ACTIVE!");
	    				header.setStatusCode((short) 715);
	    				message.setStringValue(urn +" has an undefined activation code. Please contact the responsible institution.");
	    				break;
	    		}
	    	}
	    }
	    else {
			LOGGER.debug("EpicurLocalResolver: This URN is not registered at the German National Library");
		    header.setStatusCode((short) 741);
		    message.setStringValue(urn + " is not registered at the German National Library");
	    }

		LOGGER.debug("EpicurLocalResolver.getURNResolvingResponse() -- End.");
				
		return response;
	}

	/**
	 * Reverse lookup from a URL to its URN. Status 850 means the URN was found, 803 means the
	 * stored URN is null or too short, and 802 means the URL is unknown. A null identifier throws
	 * at trim.
	 */
	private static EpicurResolverResponse getURNForURL(final String identifier, final Connection connection)
				throws SQLException {

		LOGGER.debug("EpicurLocalResolver.getURNForURL() -- Start\nURL = " + identifier);

		String url = identifier.trim();
	    EpicurResolverResponse response = new EpicurResolverResponse();
	    
	    HeaderType header = response.getDoc().getPidef().getHeader();
	    
	    MessageType message =header.insertNewMessage(0);
	    message.setLang("en");

	    long urn_id = DatabaseUtils.getURNidForURL(connection, url);
	    
	    // Only a positive id counts as a match; zero or a negative value gives 802.
	    if (urn_id >0){
	    	String urn = DatabaseUtils.getURNasString(connection, urn_id);
		    	
	    	// Longer than 15 characters is the same threshold as the 16-character minimum in
	    	// getURNResolvingResponse.
	    	if (urn !=null && urn.length()>15){	    		
		    	DataType data = response.getDoc().getPidef().getData();	    	
		    	
		    	ResolvingInfoType resInfo = data.addNewResolvingInformation();
		    	
		    	PiInfoType piInfo = resInfo.addNewPiInfo();
		    	piInfo.setIdentifier(urn);
		    	
		    	UrlInfoType uit = resInfo.addNewUrlInfo();
		    	// The trimmed input URL is echoed back, not a value read from the database.
		    	uit.setUrl(url);
		    
		    	header.setStatusCode((short) 850);		    	
		    	message.setStringValue("The given URL is registered for following URN"); 	    	
	    	}
	    	else {
	    		header.setStatusCode((short) 803);
	    		message.setStringValue("The registered URN for given URL is not valid. Please inform the owner.");
	    		
	    		LOGGER.error("URL: " + url + " URN_ID: "+ urn_id + " returned NULL or invalid URN. Please check.");
	    	}
	    }
	    else {
	    	header.setStatusCode((short) 802);
	    	message.setStringValue("This URL is not registered in the German National Library URN:NBN database");
	    }
		LOGGER.debug("EpicurLocalResolver.getURNForURL() -- End.");

	    return response;
	}

	
	/**
	 * Lists every namespace row with status 810 and a count. A null or empty result gives 811, and
	 * the data section is then left without a namespaces element.
	 */
	private static EpicurResolverResponse getNamespaceList(final Connection connection) throws SQLException {

		LOGGER.debug("EpicurLocalResolver.getNamespaceList() -- Start");

	    EpicurResolverResponse response = new EpicurResolverResponse();
	    
	    HeaderType header = response.getDoc().getPidef().getHeader();
	    
	    MessageType message =header.insertNewMessage(0);
	    message.setLang("en");

	    ArrayList<TableNAMESPACE> namespaceList = DatabaseUtils.getNamespaceList(connection);
	    
	    if (namespaceList != null && namespaceList.size()>0) {
	    	
	    	LOGGER.debug(namespaceList.size() + " namespaces found in database. Generating the list.");
	    	
	    	DataType data = response.getDoc().getPidef().getData();	    	
	    	NamespaceArray namespaces = data.addNewNamespaces();
	    	
	    	for (TableNAMESPACE nst : namespaceList) {
	    		
	    		NamespaceType namespace = namespaces.addNewNamespace();
	    		
	    		namespace.setNum(nst.getNs_id());
	    		namespace.setName(nst.getName());
	    		namespace.setCountry(nst.getCountry());
	    		
	    		namespace.setStatus((short) nst.getNs_status());
	    		namespace.setActive(nst.isActive());
	    		
	    		// A signed namespace needs a public key longer than 50 characters. Otherwise the
	    		// publicKey field carries an error text that includes the stored value, so the
	    		// entry stays in the list.
	    		if (nst.isDig_signed()) {
	    			namespace.setDigSigned(true);
	    			String pk = nst.getPublic_key();
	    			if (pk!=null && pk.length()>50) {
	    				namespace.setPublicKey(pk);
	    			}
	    			else {
	    				LOGGER.error("ERROR: Signed NAMESPACE has no valid Public Key!");
	    				namespace.setPublicKey("ERROR: Invalid Public Key: " + pk+ " ! Please inform the namespace owner.");
	    			}
	    		}
	    		else {
	    			namespace.setDigSigned(false);
	    		}
	    		
	    	    if (nst.getCreated() != null) {
	    	    	Calendar cal = Calendar.getInstance();
	    	        cal.setTime(nst.getCreated());
	    	        namespace.setCreated(cal);
	    	    }

	    	    if (nst.getLast_modified() != null) {
	    	    	Calendar cal = Calendar.getInstance();
	    	        cal.setTime(nst.getLast_modified());
	    	        namespace.setLastModified(cal);
	    	    }
	    	}
	    	header.setStatusCode((short) 810);
	    	message.setStringValue(namespaceList.size() + " namespaces listed");
	    }
	    else {
	    	LOGGER.error("ERROR: No namespace found. Please check!");
	    	header.setStatusCode((short) 811);
	    	message.setStringValue("No namespace found. Please check the database");
	    }
	    
		LOGGER.debug("EpicurLocalResolver.getNamespaceList() -- End.");

	    return response;
	}

	
	/**
	 * Lists every institution row with status 820 and a count, or 821 when none is found. Address
	 * fields follow showAdress, just as they do for owners in resolving answers.
	 */
	private static EpicurResolverResponse getInstitutionList(final boolean showAdress, final Connection connection ) throws SQLException {

		LOGGER.debug("EpicurLocalResolver.getInstitutionList() -- Start");

	    EpicurResolverResponse response = new EpicurResolverResponse();
	    
	    HeaderType header = response.getDoc().getPidef().getHeader();
	    
	    MessageType message =header.insertNewMessage(0);
	    message.setLang("en");

	    ArrayList<TableINSTITUTION> institutionList = DatabaseUtils.getInstitutionList(connection);
	    
	    if (institutionList != null && institutionList.size()>0) {
	    	
	    	LOGGER.debug(institutionList.size() + " institutions found in database. Generating the list.");
	    	
	    	DataType data = response.getDoc().getPidef().getData();	    	
	    	InstitutionArray institutions = data.addNewInstitutions();
	    	
	    	for (TableINSTITUTION inst : institutionList) {
	    		InstitutionType it = institutions.addNewInstitution();
	    		
	    		// convertInstitutionTable returns the element it was given, so this reassignment
	    		// does not change which element is filled.
	    		it = convertInstitutionTable( inst, it, showAdress);
	    		
	    	}
	    	header.setStatusCode((short) 820);
	    	message.setStringValue(institutionList.size() + " institutions listed");
	    }
	    else {
	    	LOGGER.error("ERROR: No institution found. Please check!");
	    	header.setStatusCode((short) 821);
	    	message.setStringValue("No institution found. Please check the database");
	    }
	    
		LOGGER.debug("EpicurLocalResolver.getInstitutionList() -- End.");
	    return response;
	}

	
	/**
	 * Fills the given url-info element from one URL row and returns that same element. The owner
	 * is looked up through the row's own institution id, so different URLs of one URN can report
	 * different owners. If that lookup returns null, convertInstitutionTable throws
	 * IllegalArgumentException.
	 */
	private static UrlInfoType convertURLtoUrlInfo(final TableURL url, UrlInfoType uit, final String fragment, final boolean showAdress, final Connection connection  ) throws SQLException, MalformedURLException, UnsupportedEncodingException, URISyntaxException {
		// With a fragment, its "/"-separated parts are added to the stored URL as parameters.
		// Without one, the stored URL is copied unchanged.
		if (fragment !=null && !fragment.isEmpty()) {
			String urlWithFragment =URNUtils.addParamsToUrl(url.getUrl(), URNUtils.getParameterMap(fragment, "/"));
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("convertURLtoUrlInfo(): URL= " + urlWithFragment);
			}
			uit.setUrl(urlWithFragment);
    	}
    	else {
    		uit.setUrl(url.getUrl());
    	}
		
    	int instId = url.getInstitution_id();

    	TableINSTITUTION ti = DatabaseUtils.getInstitution(connection, instId, EXTENDED);
		
		convertInstitutionTable(ti, uit.addNewOwner(), showAdress);
		
		if (url.getMimeType()!=null) {
			uit.setMimetype(url.getMimeType());
		}
		
		uit.setFrontpage(url.isN2c());
		uit.setOrigin((short) url.getOrigin());
		uit.setStatus((short) url.getStatus());
		// A file size of zero or less leaves the field unset rather than reporting 0.
		if (url.getFilesize()>0)
			uit.setFilesize(url.getFilesize());
		
		ChecksumInfoType cit = uit.addNewChecksumInfo();
		// The checksum is reported only when checking is enabled and a non-empty value is stored.
		// In that case the algorithm is always written as the literal "MD5", whatever the
		// institution's own algorithm setting says.
		if (!url.isChecksum_check() || url.getChecksum()==null || url.getChecksum().isEmpty() ) {
			cit.setChecksumCheck(false);
		}
		else {
			cit.setChecksumCheck(true);
			cit.setChecksumAlgorithm("MD5");
			cit.setChecksum(url.getChecksum());
			cit.setChecksumError(url.isChecksum_error());
	    	if (url.getLast_checksum_check() !=null) {
	    		Calendar cal = Calendar.getInstance();
	    		cal.setTime(url.getLast_checksum_check());
	    	    cit.setLastChecksumCheck(cal);
	    	}
		}
		
		// The link-check element is always present with urlCheck false, because no link-check data
		// is read from the row.
		LinkCheckType lct = uit.addNewLinkCheckInfo();
		// no link check information is provided
		lct.setUrlCheck(false);
		
    	// The row's blocking time is reported as the deactivation time.
    	if (url.getBlocking_time() !=null) {
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(url.getBlocking_time());
    		uit.setDeactivationTime(cal);
    	}
		
    	if (url.getCreated() !=null) {
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(url.getCreated());
    	    uit.setCreated(cal);
    	}

    	if (url.getLast_modified() !=null) {
    		Calendar cal = Calendar.getInstance();
    		cal.setTime(url.getLast_modified());
    	    uit.setLastModified(cal);
    	}

	    return uit;
	}

	
	/**
	 * Copies one institution row into the given element and returns it. Null arguments throw
	 * IllegalArgumentException. Name, check-checksum and the reference (when sign is set) are
	 * always written. Street, office box, zip and city are written only if showAdress is true and
	 * the value is non-null.
	 */
	private static InstitutionType convertInstitutionTable(final TableINSTITUTION inst, InstitutionType it, final boolean showAdress ) {
		
		if (inst==null || it==null) {
			throw new IllegalArgumentException("ERROR: institution table or type can not be NULL!");
		}
		
		if (inst.getSign() != null) {
			// The reference is built by appending the sign value to a fixed base address.
			it.setRef("http://d-nb.info/gnd/"+ inst.getSign());
		}
	     
		// Ids of zero or less are treated as absent and leave num unset.
		if (inst.getInstitution_id()>0) 
			it.setNum(inst.getInstitution_id());
	
		it.setName(inst.getName());
	
		if (showAdress) {
			if (inst.getStreet() != null)
				it.setStreet(inst.getStreet());
			
			if (inst.getOffice_box() != null)
				it.setOfficeBox(inst.getOffice_box());
			
			if (inst.getZip() != null)
				it.setZip(inst.getZip());
			
			if (inst.getCity() != null)
				it.setCity(inst.getCity()); 
		}
	
		if (inst.getCountry() != null)
			it.setCountry(inst.getCountry());
	
		it.setCheckChecksum(inst.isCheck_checksum());
		
		if (inst.getChecksum_algorithm() != null) 
			it.setChecksumAlgorithm(inst.getChecksum_algorithm());
		
	    if (inst.getCreated() != null) {
	    	Calendar cal = Calendar.getInstance();
	        cal.setTime(inst.getCreated());
	    	it.setCreated(cal);
	    }

	    if (inst.getLast_modified() != null) {
	    	Calendar cal = Calendar.getInstance();
	        cal.setTime(inst.getLast_modified());
	    	it.setLastModified(cal);
	    }
	
		return it;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getIdentifierPattern() {
		return identifierPattern;
	}

	/**
	 * Returns the injected list itself, as stored; it stays null until setSupportedNamespaces is
	 * called.
	 */
	@Override
	public List<String> getSupportedNamespaces() {
		return supportedNamespaces;
	}

	public String getRequestUrlPattern() {
		return requestUrlPattern;
	}
	
	public void setRequestUrlPattern(final String pattern) {
		this.requestUrlPattern = pattern;
	}
	
	public String getLabel( ){
		return label;
	}

	public void setLabel(final String newLabel) {
		this.label = newLabel;
	}

	public void setId(final String newId) {
		this.id = newId;
	}
	
	public void setSupportedNamespaces(final List<String> namespaces) {
		this.supportedNamespaces = namespaces;
	}

	public void setIdentifierPattern(final String pattern) {
		this.identifierPattern = pattern;
	}

	public EpicurDaoImpl getDao() {
		return dao;
	}

	/**
	 * Must be called before getResponse; getResponse reads this field on every call.
	 */
	public void setDao(final EpicurDaoImpl dao) {
		this.dao = dao;
	}

	public boolean isShowAdress() {
		return showAdress;
	}

	/**
	 * Affects both the owner elements in resolving answers and the institution list, for all later
	 * requests.
	 */
	public void setShowAdress(final boolean showAdress) {
		this.showAdress = showAdress;
	}
	
}

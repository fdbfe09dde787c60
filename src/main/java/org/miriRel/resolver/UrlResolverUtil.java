package org.miriRel.resolver;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Checks URLs with HTTP HEAD requests.
 */
public class UrlResolverUtil {
    /**
     * Redirects are not followed by the client; isResponseValid follows at most one itself.
     */
    private final static Log LOGGER = LogFactory.getLog(UrlResolverUtil.class);
    // HTTP status codes that count as a valid response.
    final private List<Integer> validCodes;
    protected String userAgentString = "German National Library URL-Checker";
    // Pooled client used for the HEAD requests.
    private HttpClient httpClient;

    /**
     * c'tor with time-out parameters
     * Initialises the resolver utility
     * with a pooled HttpClient instance.
     *
     * @param newValidCodes             The HTTP status codes accepted as valid.
     * @param maxConnections            The maximal number of Total connections.
     * @param connectionPerRoute        The maximal number of connections per Route.
     * @param connectionTimeout         The connectionTimeout in ms
     * @param socketTimeout             The socketTimeout in ms
     */
    public UrlResolverUtil(List<Integer> newValidCodes, int maxConnections,
                           int connectionPerRoute, int connectionTimeout,
                           int socketTimeout) {
        // The list is kept by reference, so later changes by the caller affect validation.
        this.validCodes = newValidCodes;
        final HttpParams params = new BasicHttpParams();

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        schemeRegistry.register(
                new Scheme("https", 443, SSLSocketFactory.getSocketFactory()));

        // One pool per instance; connectionPerRoute limits parallel checks against one host,
        // maxConnections limits them overall.
        final PoolingClientConnectionManager clientConnectionManager =
                new PoolingClientConnectionManager(schemeRegistry);

        // maximal connections per route
        clientConnectionManager.
                setDefaultMaxPerRoute(connectionPerRoute);
        // maximal connections overall
        clientConnectionManager.
                setMaxTotal(maxConnections);
        httpClient = new DefaultHttpClient(clientConnectionManager,
                params);

        // Both timeouts are in milliseconds; the connection one bounds connecting, the socket one
        // bounds waiting for data.
        HttpConnectionParams.setConnectionTimeout(
                httpClient.getParams(), connectionTimeout);
        HttpConnectionParams.setSoTimeout(
                httpClient.getParams(), socketTimeout);

        // Automatic redirects are disabled so a 3xx arrives here and its Location can be
        // inspected.
        httpClient.getParams().
                setBooleanParameter("http.protocol.handle-redirects",
                        false);
        httpClient.getParams().
                setBooleanParameter("http.protocol.reject-relative-redirect",
                        false);
        // Read at construction time, so changing the field later has no effect on this client.
        httpClient.getParams().
                setParameter("http.useragent", userAgentString);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("UrlResolverUtil initialised.");
        }
    }

    /**
     * Checks, if the sent URL is reachable.
     * A single redirect is followed.
     *
     * @param url A valid! URL what we want to send a test to
     * @return TRUE if the final HTTP status code is one of the valid codes.
     */
    public boolean isResponseValid(String url) {
        // Every failure path returns false: exceptions, a redirect without Location, or a final
        // code not in validCodes.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending HTTP HEAD Request. URL = " + url);
        }
        HttpResponse httpResponse = null;

        HttpHead head = new HttpHead(url);

        try {
            // Any failure of the request, including timeouts, counts as an invalid URL.
            httpResponse = httpClient.execute(head);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("HEAD request successfull");
            }
        } catch (RuntimeException r) {
            return false;
        } catch (Exception e) {
            return false;
        }

        StatusLine statusLine = httpResponse.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("HTTP Status-code: " + statusCode);
        }
        // Codes 300 to 399 are redirects; only one hop is taken, so a chain of two redirects ends
        // with a 3xx code that only passes if it is itself listed as valid.
        if (statusCode > 299 && statusCode < 400) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Its a redirect: " +
                        "analyzing the HTTP Header");
            }
            Header location;
            if (!httpResponse.containsHeader("Location")) {
                return false;
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Analyzing redirect location");
            }
            location = httpResponse.getFirstHeader("Location");
            if (location == null) {
                return false;
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Location: " + location.getValue());
            }
            try {
                // follow the redirect once; a relative Location is resolved against the checked
                // URL, and one that is no valid URI counts as an invalid URL
                head = new HttpHead(head.getURI().resolve(location.getValue()));
                httpResponse = httpClient.execute(head);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("HEAD request successfull");
                }
            } catch (RuntimeException r) {
                return false;
            } catch (Exception e) {
                return false;
            }
            statusLine = httpResponse.getStatusLine();
            statusCode = statusLine.getStatusCode();
        }

        // Autoboxing makes contains compare Integer values, e.g. 200 matches a listed 200.
        if (validCodes.contains(statusCode)) {
            return true;
        }
        return false;
    }

}

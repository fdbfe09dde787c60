package org.miriRel.common;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Helpers for URN fragments and the URLs they are turned into.
 */
public class URNUtils {

    /**
     * Characters besides letters and digits that a URI may hold as they are.
     */
    private static final String URI_CHARACTERS = "-._~:/?#[]@!$&'()*+,;=%";

    /**
     * Splits a fragment such as "page=5/lang=de" on the separator into name=value pairs, in the
     * order they stand. A part without "=" gives a parameter with an empty value; empty parts are
     * skipped.
     */
    public static Map<String, String> getParameterMap(final String fragment, final String separator) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        // Pattern.quote makes the separator literal, so "." or "|" do not act as regex syntax.
        // String.split drops trailing empty parts; leading and inner empty parts are skipped
        // below.
        for (String part : fragment.split(Pattern.quote(separator))) {
            if (part.isEmpty()) {
                continue;
            }
            // Only the first "=" splits, so "q=a=b" gives q with value "a=b". A repeated name
            // takes the later value but keeps its first position.
            int equals = part.indexOf('=');
            if (equals < 0) {
                parameters.put(part, "");
            } else {
                parameters.put(part.substring(0, equals), part.substring(equals + 1));
            }
        }
        return parameters;
    }

    /**
     * Appends the parameters, URL-encoded, to the query of the URL, keeping its existing query and
     * any anchor.
     */
    public static String addParamsToUrl(final String url, final Map<String, String> parameters)
            throws MalformedURLException, UnsupportedEncodingException, URISyntaxException {
        // rejects what is no valid URL
        new URL(url).toURI();
        int hash = url.indexOf('#');
        StringBuilder result = new StringBuilder(hash < 0 ? url : url.substring(0, hash));
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            // The URL check above requires a scheme, so result is never empty here.
            char last = result.charAt(result.length() - 1);
            // A URL already ending in "?" or "&" gets no second separator: "x?" becomes
            // "x?page=5".
            if (last != '?' && last != '&') {
                // Only the first appended pair can get '?', and only when the URL has no query
                // yet.
                result.append(result.indexOf("?") < 0 ? '?' : '&');
            }
            // URLEncoder uses form encoding: a space becomes "+" and "&" becomes "%26".
            result.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        return hash < 0 ? result.toString() : result.append(url.substring(hash)).toString();
    }

    /**
     * Gives the URL with every character that a URI may not hold percent-encoded as UTF-8.
     *
     * @param trim whether white space at both ends is cut off first
     * @param dropAnchor whether the anchor ("#...") is cut off first
     */
    public static String correctUrlString(final String url, final boolean trim, final boolean dropAnchor) {
        String corrected = trim ? url.trim() : url;
        if (dropAnchor && corrected.indexOf('#') >= 0) {
            corrected = corrected.substring(0, corrected.indexOf('#'));
        }
        StringBuilder result = new StringBuilder();
        // Encoding works on UTF-8 bytes, so "ä" becomes two escapes, %C3%A4.
        for (byte b : corrected.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            // The c < 128 test is needed because a high byte such as 0xE4 maps to a char that
            // Character.isLetterOrDigit accepts. "%" is kept, so escapes already present are not
            // encoded twice.
            if (c < 128 && (Character.isLetterOrDigit(c) || URI_CHARACTERS.indexOf(c) >= 0)) {
                result.append(c);
            } else {
                // The byte is written as two upper-case hex digits, e.g. a space as %20.
                result.append(String.format("%%%02X", b & 0xff));
            }
        }
        return result.toString();
    }
}

/*
 * Checks the three URNUtils helpers against fixed inputs and expected strings.
 */
package org.miriRel.common;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class URNUtilsTest {

    @Test
    public void aFragmentGivesItsParametersInOrder() {
        // The empty part between the two slashes is skipped, view has no = and gets an empty
        // value, and q is split only at its first =.
        Map<String, String> parameters = URNUtils.getParameterMap("page=5//lang=de/view/q=a=b", "/");

        assertEquals("[page, lang, view, q]", parameters.keySet().toString());
        assertEquals("5", parameters.get("page"));
        assertEquals("", parameters.get("view"));
        assertEquals("a=b", parameters.get("q"));
    }

    @Test
    public void parametersAreAppendedToTheQueryEncoded() throws Exception {
        Map<String, String> parameters = URNUtils.getParameterMap("page=5/q=a b&c", "/");

        // URLEncoder gives a space as + and & as %26; an anchor stays at the end, and an existing
        // ? is reused without a second separator.
        assertEquals("http://example.org/x?page=5&q=a+b%26c",
                URNUtils.addParamsToUrl("http://example.org/x", parameters));
        assertEquals("http://example.org/x?id=1&page=5&q=a+b%26c#top",
                URNUtils.addParamsToUrl("http://example.org/x?id=1#top", parameters));
        assertEquals("http://example.org/x?page=5&q=a+b%26c",
                URNUtils.addParamsToUrl("http://example.org/x?", parameters));
    }

    @Test
    public void charactersAUriMayNotHoldArePercentEncoded() {
        // ä is two UTF-8 bytes, hence two escapes; { and } are outside the allowed set, while # is
        // kept.
        assertEquals("http://example.org/a%20b/%C3%A4?x=%7B1%7D#top",
                URNUtils.correctUrlString("http://example.org/a b/ä?x={1}#top", false, false));
        assertEquals("http://example.org/a", URNUtils.correctUrlString(" http://example.org/a#top ", true, true));
    }
}

/*
 * Runs EpicurLocalResolver against the real database through TestDatabase, with a fresh set of
 * test rows for each test. setUp inserts an active URN, and each test adds the URLs or URNs it
 * needs. The test then sends an action with an identifier and checks the return code and the PIDEF
 * document built from the rows. tearDown removes the rows again.
 */
package org.miriRel.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Timestamp;

import eu.europeanaconnect.erds.ResolverException;
import eu.europeanaconnect.erds.ResolverRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.miriRel.TestDatabase;
import org.miriRel.pidef.DataType;
import org.miriRel.pidef.InstitutionType;
import org.miriRel.pidef.NamespaceType;
import org.miriRel.pidef.ResolvingInfoType;
import org.miriRel.pidef.UrlInfoType;

public class EpicurLocalResolverTest {

    /**
     * Lies in the test namespace, so TestDatabase.clear removes it.
     */
    private static final String URN = "urn:nbn:de:test-0001";

    private TestDatabase db;
    private EpicurLocalResolver resolver;
    private long urnId;

    @Before
    public void setUp() throws Exception {
        db = new TestDatabase();
        resolver = new EpicurLocalResolver();
        // Hands over the dao configured from database.properties, so the resolver reads the rows
        // the test inserted.
        resolver.setDao(db.dao);
        urnId = db.urn(URN, 1);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
    }

    /**
     * Builds a request with only an action and an identifier; reverse needs a parameter instead
     * and builds its own request.
     */
    private EpicurResolverResponse resolve(final String action, final String identifier) throws ResolverException {
        ResolverRequest request = new ResolverRequest();
        request.setAction(action);
        request.setIdentifier(identifier);
        return resolver.getResponse(request);
    }

    /**
     * Digs the URL list out of the resolving information.
     */
    private static UrlInfoType[] urls(final EpicurResolverResponse response) {
        return response.getDoc().getPidef().getData().getResolvingInformation().getUrlInfoArray();
    }

    @Test
    public void fullGivesAllActiveUrlsHighestPriorityFirst() throws Exception {
        // The priority-1 URL gets a blocking time, which must come back as its deactivation time.
        long blocked = db.url(urnId, "http://example.org/low", 1);
        db.insert("UPDATE url SET blocking_time = '2020-01-02 03:04:05', last_modified = '2021-01-01' WHERE url_id = ?"
                + " RETURNING url_id", blocked);
        db.url(urnId, "http://example.org/high", 5);
        // A status-0 URL with the highest priority, 9, must still be left out of the result.
        db.insert("UPDATE url SET status = 0 WHERE url_id = ? RETURNING url_id", db.url(urnId, "http://example.org/off", 9));

        EpicurResolverResponse response = resolve("full", URN);

        assertEquals(700, response.getReturnCode());
        ResolvingInfoType info = response.getDoc().getPidef().getData().getResolvingInformation();
        assertEquals(URN, info.getPiInfo().getIdentifier());
        assertEquals("Test Library", info.getPiInfo().getOwner().getName());
        UrlInfoType[] urls = info.getUrlInfoArray();
        // Two of the three URLs come back, ordered priority 5 before 1.
        assertEquals(2, urls.length);
        assertEquals("http://example.org/high", urls[0].getUrl());
        assertEquals("http://example.org/low", urls[1].getUrl());
        for (UrlInfoType url : urls) {
            assertEquals("Test Library", url.getOwner().getName());
        }
        assertNull(urls[0].getDeactivationTime());
        // The two times are compared as milliseconds since the epoch.
        assertEquals(Timestamp.valueOf("2020-01-02 03:04:05").getTime(), urls[1].getDeactivationTime().getTimeInMillis());
    }

    @Test
    public void firstGivesTheHighestPriorityUrlWithTheFragmentAsParameters() throws Exception {
        db.url(urnId, "http://example.org/low", 1);
        db.url(urnId, "http://example.org/high?id=7", 5);

        // Everything after /fragment/ is the fragment, here page=5/lang=de.
        EpicurResolverResponse response = resolve("first", URN + "/fragment/page=5/lang=de");

        assertEquals(700, response.getReturnCode());
        assertEquals(1, urls(response).length);
        // Only the higher-priority URL is given, with the fragment parameters joined to its
        // existing query id=7 by &.
        assertEquals("http://example.org/high?id=7&page=5&lang=de", urls(response)[0].getUrl());
        assertEquals("page=5/lang=de", response.getDoc().getPidef().getData().getResolvingInformation().getPiInfo().getFragment());
    }

    @Test
    public void frontpageGivesTheUrlsMarkedN2c() throws Exception {
        db.url(urnId, "http://example.org/file.pdf", 5);
        // Only the priority-1 URL is marked n2c, so frontpage must pick it over the
        // higher-priority PDF.
        db.insert("UPDATE url SET n2c = TRUE WHERE url_id = ? RETURNING url_id", db.url(urnId, "http://example.org/", 1));

        EpicurResolverResponse response = resolve("frontpage", URN);

        assertEquals(700, response.getReturnCode());
        assertEquals(1, urls(response).length);
        assertEquals("http://example.org/", urls(response)[0].getUrl());
        assertTrue(urls(response)[0].getFrontpage());
    }

    @Test
    public void archiveGivesTheArchiveCopies() throws Exception {
        db.url(urnId, "http://example.org/file.pdf", 5);
        // origin 2 is DatabaseUtils.ORIGIN_ARCHIVE.
        db.insert("UPDATE url SET origin = 2 WHERE url_id = ? RETURNING url_id", db.url(urnId, "http://archive.example.org/", 1));

        EpicurResolverResponse response = resolve("archive", URN);

        assertEquals(700, response.getReturnCode());
        assertEquals(1, urls(response).length);
        assertEquals("http://archive.example.org/", urls(response)[0].getUrl());
    }

    @Test
    public void reverseGivesTheUrnOfAUrl() throws Exception {
        db.url(urnId, "http://example.org/file.pdf", 1);
        ResolverRequest request = new ResolverRequest();
        request.setAction("reverse");
        // reverse takes the URL as a request parameter, not as the identifier.
        request.getParameters().put("url", "http://example.org/file.pdf");

        EpicurResolverResponse response = resolver.getResponse(request);

        assertEquals(850, response.getReturnCode());
        assertEquals(URN, response.getDoc().getPidef().getData().getResolvingInformation().getPiInfo().getIdentifier());

        // A URL that is not in the table gives code 802 rather than an exception.
        request.getParameters().put("url", "http://example.org/unknown.pdf");
        assertEquals(802, resolver.getResponse(request).getReturnCode());
    }

    @Test
    public void namespacesListsEveryNamespace() throws Exception {
        // namespaces and institutions need no identifier.
        EpicurResolverResponse response = resolve("namespaces", null);

        assertEquals(810, response.getReturnCode());
        boolean listed = false;
        for (NamespaceType namespace : response.getDoc().getPidef().getData().getNamespaces().getNamespaceArray()) {
            // Other namespaces may exist in the database, so the test looks only for its own,
            // matched by name and id.
            listed |= namespace.getName().equals("urn:nbn:de:test") && namespace.getNum() == db.nsId;
        }
        assertTrue(listed);
    }

    @Test
    public void institutionsListsEveryInstitution() throws Exception {
        EpicurResolverResponse response = resolve("institutions", null);

        assertEquals(820, response.getReturnCode());
        boolean listed = false;
        for (InstitutionType institution : response.getDoc().getPidef().getData().getInstitutions().getInstitutionArray()) {
            // Matched on both name and city because the list may hold other institutions; the
            // constant stands on the left because getCity may give null.
            listed |= institution.getName().equals("Test Library") && "Leipzig".equals(institution.getCity());
        }
        assertTrue(listed);
    }

    @Test
    public void urnsThatAreNotResolvedGiveTheirStatus() throws Exception {
        // Adds URNs in three states besides URN: inactive (0), reserved (2), and replaced by URN
        // through newer_version.
        db.urn("urn:nbn:de:test-inactive", 0);
        db.urn("urn:nbn:de:test-reserved", 2);
        // The replaced URN gets URN's id as its newer_version.
        db.insert("UPDATE urn SET newer_version = ? WHERE urn_id = ? RETURNING urn_id", urnId,
                db.urn("urn:nbn:de:test-replaced", 1));

        assertEquals(741, resolve("full", "urn:nbn:de:test-unknown").getReturnCode());
        assertEquals(713, resolve("full", "urn:nbn:de:test-inactive").getReturnCode());
        assertEquals(714, resolve("full", "urn:nbn:de:test-reserved").getReturnCode());
        EpicurResolverResponse replaced = resolve("full", "urn:nbn:de:test-replaced");
        // For the replaced URN, the first header message names the newer URN.
        assertEquals(703, replaced.getReturnCode());
        assertEquals(URN, replaced.getDoc().getPidef().getHeader().getMessageArray(0).getStringValue());
        // URN has no URLs in this test, so full and first both give 712.
        assertEquals(712, resolve("full", URN).getReturnCode());
        assertEquals(712, resolve("first", URN).getReturnCode());
    }

    @Test
    public void malformedRequestsAreRejected() {
        // Pairs an identifier the resolver rejects with a valid action, and a valid URN with an
        // action it rejects; both must throw a ResolverException that carries a message.
        String[][] requests = { { "full", "urn:nbn:de:1" }, { "resolve", URN } };
        for (String[] request : requests) {
            try {
                resolve(request[0], request[1]);
                fail("no ResolverException for action " + request[0] + " on " + request[1]);
            } catch (ResolverException expected) {
                assertNotNull(expected.getMessage());
            }
        }
    }
}

/*
 * Drives the resolver's web controllers through MockMvc over a test database holding one URN with
 * two URLs. It checks the XML, JSON and RDF/XML answers, the appending of a fragment, and the HTTP
 * status that goes with each error code. Two tests bypass the controllers: one converts a
 * hand-built Pidef document straight to RDF, and the other renders the jsonView bean from many
 * threads at once. setUp fills a fresh TestDatabase before each test, and tearDown closes it.
 */
package org.miriRel.resolver.controller;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.vocabulary.DCTerms;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.miriRel.TestDatabase;
import org.miriRel.converters.RdfXmlConverter;
import org.miriRel.pidef.PidefDocument;
import org.miriRel.resolver.PidefDocumentGenerator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.View;

/**
 * Calls the controllers through the servlet's own Spring config, as Jetty serves them under "/".
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/resolver-servlet.xml")
public class WebServiceTest {

    private static final String URN = "urn:nbn:de:test-0001";

    @Autowired
    private WebApplicationContext context;

    private MockMvc mvc;
    private TestDatabase db;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        db = new TestDatabase();
        // db.urn returns the new row's id, which ties both URLs below to this URN.
        long urnId = db.urn(URN, 1);
        db.url(urnId, "http://example.org/a.pdf", 5);
        db.url(urnId, "http://example.org/b", 1);
    }

    @After
    public void tearDown() throws Exception {
        db.close();
    }

    /**
     * The whole path is passed as the servlet path too, so the mock request reports the same path
     * that a servlet mapped under "/" would see.
     */
    private ResultActions call(final String path) throws Exception {
        return mvc.perform(get(path).servletPath(path));
    }

    @Test
    public void xmlGivesThePidefDocument() throws Exception {
        call("/xml/" + URN).andExpect(status().isOk())
                .andExpect(content().contentTypeCompatibleWith("text/xml"))
                .andExpect(content().string(containsString("<pidef:status-code>700</pidef:status-code>")))
                .andExpect(content().string(containsString("<pidef:url>http://example.org/a.pdf</pidef:url>")))
                .andExpect(content().string(containsString("<pidef:url>http://example.org/b</pidef:url>")));
    }

    @Test
    public void jsonGivesTheSameAsJson() throws Exception {
        call("/json/" + URN).andExpect(status().isOk())
                .andExpect(content().contentTypeCompatibleWith("application/json"))
                .andExpect(content().string(containsString("\"status_code\" : 700")))
                .andExpect(content().string(containsString("\"url\" : \"http://example.org/a.pdf\"")))
                .andExpect(content().string(containsString("\"url\" : \"http://example.org/b\"")));
    }

    @Test
    public void rdfXmlGivesAnIdentifierPerUrl() throws Exception {
        byte[] body = call("/rdfxml/" + URN).andExpect(status().isOk())
                .andExpect(content().contentTypeCompatibleWith("application/rdf+xml"))
                .andReturn().getResponse().getContentAsByteArray();

        // Parsing the body back checks that it is well-formed RDF/XML, not merely that it contains
        // some strings.
        Model model = ModelFactory.createDefaultModel().read(new ByteArrayInputStream(body), null, "RDF/XML");
        Set<String> identifiers = new HashSet<String>();
        // A set makes the check independent of the order in which Jena lists the objects, while
        // assertEquals still demands exactly these two identifiers.
        for (RDFNode node : model.listObjectsOfProperty(DCTerms.identifier).toList()) {
            identifiers.add(node.toString());
        }
        assertEquals(Set.of("http://example.org/a.pdf", "http://example.org/b"), identifiers);
    }

    @Test
    public void rdfXmlTakesResolvingInformationWithoutPiInfo() {
        PidefDocument doc = PidefDocumentGenerator.generateNewPidefDocument();
        // No PI info is added here, so the converter has to take the identifier from the resolving
        // information alone.
        doc.getPidef().getData().addNewResolvingInformation().addNewUrlInfo().setUrl("http://example.org/a.pdf");

        Model model = new RdfXmlConverter().addRecordToModel(ModelFactory.createDefaultModel(), doc);

        assertEquals("http://example.org/a.pdf", model.listObjectsOfProperty(DCTerms.identifier).next().toString());
    }

    @Test
    public void jsonDatesStayRightWhenRenderedAtTheSameTime() throws Exception {
        // jsonView is a single bean from the context, so four threads rendering it together expose
        // any state it keeps between renders.
        View view = context.getBean("jsonView", View.class);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> renders = new ArrayList<Future<?>>();
        for (int i = 0; i < 400; i++) {
            Calendar timestamp = Calendar.getInstance();
            // The long literal keeps the product in long arithmetic: at i = 399 it reaches about
            // 3.98e14 ms, far beyond int range, and each i gives a different instant.
            timestamp.setTimeInMillis(i * 997_000_000_123L);
            renders.add(pool.submit(() -> {
                PidefDocument doc = PidefDocumentGenerator.generateNewPidefDocument();
                doc.getPidef().getHeader().setTimestamp(timestamp);
                MockHttpServletResponse response = new MockHttpServletResponse();
                view.render(Map.of("doc", doc), new MockHttpServletRequest(), response);
                // Each task builds its own SimpleDateFormat because one instance is not
                // thread-safe; it formats in the default time zone, so the view must use the same
                // pattern and zone for the strings to match.
                String expected = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(timestamp.getTime());
                assertThat(response.getContentAsString(), containsString("\"timestamp\" : \"" + expected + "\""));
                return null;
            }));
        }
        // get() rethrows a failed assertion from a pool thread wrapped in an ExecutionException,
        // so without this loop the test would pass regardless of what the tasks found.
        for (Future<?> render : renders) {
            render.get();
        }
        pool.shutdown();
    }

    @Test
    public void aFragmentIsAddedToEveryUrl() throws Exception {
        // With the fragment page=5, each URL that has no query gets ?page=5 appended, as both
        // stored URLs show.
        call("/xml/" + URN + "/fragment/page=5").andExpect(status().isOk())
                .andExpect(content().string(containsString("<pidef:url>http://example.org/a.pdf?page=5</pidef:url>")))
                .andExpect(content().string(containsString("<pidef:url>http://example.org/b?page=5</pidef:url>")));
    }

    @Test
    public void errorsAnswerWithTheirHttpStatus() throws Exception {
        // A second argument of 0, where setUp passes 1, makes this URN answer 410 Gone with status
        // code 713.
        db.urn("urn:nbn:de:test-inactive", 0);

        // An unknown URN in the nbn namespace gets 404 with 741, while both a URN outside that
        // namespace and the short nbn URN get 404 with 745.
        call("/xml/urn:nbn:de:test-unknown").andExpect(status().isNotFound())
                .andExpect(content().string(containsString("<pidef:status-code>741</pidef:status-code>")));
        call("/xml/urn:isbn:978-3-16-148410-0").andExpect(status().isNotFound())
                .andExpect(content().string(containsString("<pidef:status-code>745</pidef:status-code>")));
        call("/xml/urn:nbn:de:1").andExpect(status().isNotFound())
                .andExpect(content().string(containsString("<pidef:status-code>745</pidef:status-code>")));
        call("/json/urn:nbn:de:test-inactive").andExpect(status().isGone())
                .andExpect(content().string(containsString("\"status_code\" : 713")));
    }
}

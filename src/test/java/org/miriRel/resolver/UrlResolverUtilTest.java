/*
 * Starts a loopback HTTP server with four fixed handlers before each test, then checks which URLs
 * UrlResolverUtil.isResponseValid accepts. The cases are a direct 200, an unhandled path, an
 * absolute redirect and a relative redirect to /ok, and a redirect whose Location holds a space.
 * The server and base are rebuilt for every test, and the handlers read base only when a request
 * arrives.
 */
package org.miriRel.resolver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UrlResolverUtilTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port so runs don't collide, and a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/ok", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/moved", exchange -> {
            // The lambda reads base at request time, after setUp has already set it from the real
            // port.
            exchange.getResponseHeaders().set("Location", base + "/ok");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/relative", exchange -> {
            exchange.getResponseHeaders().set("Location", "/ok");
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.createContext("/broken", exchange -> {
            // The space makes this Location no legal URI reference, and the test expects the check
            // to answer false rather than throw.
            exchange.getResponseHeaders().set("Location", "/o k");
            exchange.sendResponseHeaders(301, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void onlyListedCodesAreValidAfterOneRedirect() {
        UrlResolverUtil util = new UrlResolverUtil(Arrays.asList(200), 4, 2, 2000, 2000);

        assertTrue(util.isResponseValid(base + "/ok"));
        // No context matches /missing, so the JDK server answers it with 404.
        assertFalse(util.isResponseValid(base + "/missing"));
        assertTrue(util.isResponseValid(base + "/moved"));
    }

    @Test
    public void aRelativeRedirectIsFollowedAndAnInvalidOneIsNoValidUrl() {
        UrlResolverUtil util = new UrlResolverUtil(Arrays.asList(200), 4, 2, 2000, 2000);

        assertTrue(util.isResponseValid(base + "/relative"));
        assertFalse(util.isResponseValid(base + "/broken"));
    }
}

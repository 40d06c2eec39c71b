/*
 * Tests DefaultAuthClient by starting a local HttpServer per test whose handler plays the core,
 * then checking what the client sent and how it reacts to each reply. Handlers record requests
 * into a shared list that the tests inspect afterwards. clientFor must run before any other server
 * use, since it creates the server that stopServer and the port lookups rely on. The tests cover
 * the request format, retries on 403 and 500 replies, and which HTTP client close shuts down.
 */
package com.amazonaws.greengrass.authsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazonaws.greengrass.common.GreengrassLogger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.impl.client.HttpClients;
import org.junit.After;
import org.junit.Test;

/**
 * Tests DefaultAuthClient against a local HTTP server that plays the core.
 */
public class DefaultAuthClientTest {
    /**
     * Handlers run on the server's thread, not the test thread, so a concurrent list lets the test
     * read entries the handler added.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @After
    public void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges; each test replaces the
        // field through clientFor.
        server.stop(0);
    }

    @Test
    public void answersForEachToken() throws Exception {
        DefaultAuthClient client = clientFor(exchange -> {
            String body = read(exchange.getRequestBody());
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
            // Only a body mentioning lambda-b gets true, so the two calls below expect opposite
            // answers.
            respond(exchange, 200, "{\"IsAuthorized\": " + body.contains("lambda-b") + "}");
        });

        assertTrue(client.isProcessAuthorized(new IsProcessAuthorizedRequest("lambda-b")).isAuthorized());
        assertFalse(client.isProcessAuthorized(new IsProcessAuthorizedRequest("other")).isAuthorized());
        // The first entry expects a POST to the versioned path, the caller token from clientFor as
        // the Authorization header, and a JSON body holding the queried token.
        assertEquals("POST /2016-11-01/isLocalProcessAuthorized/ caller-token {\"AuthToken\":\"lambda-b\"}",
                requests.get(0));
        assertEquals("POST /2016-11-01/isLocalProcessAuthorized/ caller-token {\"AuthToken\":\"other\"}",
                requests.get(1));
    }

    @Test
    public void reportsLastFailureWhenRetriesRunOut() throws Exception {
        DefaultAuthClient client = clientFor(exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            respond(exchange, 403, "token not known");
        });

        try {
            client.isProcessAuthorized(new IsProcessAuthorizedRequest("lambda-b"));
            fail("expected AuthException");
        } catch (AuthException e) {
            // The cause's message expects the status code, its standard reason phrase and the
            // response body, joined by commas.
            assertEquals("Failed to execute: ", e.getMessage());
            assertEquals("Http Post returned status code: 403, Forbidden, token not known",
                    e.getCause().getMessage());
        }
        // Every reply is 403, so the test expects three requests before the client gives up with
        // the last failure.
        assertEquals(3, requests.size());
    }

    @Test
    public void retriesAfterServerError() throws Exception {
        DefaultAuthClient client = clientFor(exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The list size is 1 only during the first request, so just that one gets a 500 and
            // the retry succeeds, giving two requests in all.
            if (requests.size() == 1) {
                respond(exchange, 500, "busy");
            } else {
                respond(exchange, 200, "{\"IsAuthorized\": true}");
            }
        });

        assertTrue(client.isProcessAuthorized(new IsProcessAuthorizedRequest("lambda-b")).isAuthorized());
        assertEquals(2, requests.size());
    }

    @Test
    public void closesOnlyTheHttpClientItCreated() throws Exception {
        DefaultAuthClient handedIn = clientFor(exchange -> respond(exchange, 200, "{\"IsAuthorized\": true}"));
        // The two-argument constructor builds its own HTTP client and talks to the same server as
        // the client above.
        DefaultAuthClient owning = new DefaultAuthClient("127.0.0.1", server.getAddress().getPort());
        assertTrue(owning.isProcessAuthorized(new IsProcessAuthorizedRequest("lambda-b")).isAuthorized());

        // Both clients are closed before either is used again: the owning one must then fail with
        // a shut-down pool, while the handed-in one still answers because its HTTP client stays
        // open.
        owning.close();
        handedIn.close();
        try {
            owning.isProcessAuthorized(new IsProcessAuthorizedRequest("lambda-b"));
            fail("expected AuthException");
        } catch (AuthException e) {
            assertEquals("Connection pool shut down", e.getCause().getMessage());
        }
        assertTrue(handedIn.isProcessAuthorized(new IsProcessAuthorizedRequest("lambda-b")).isAuthorized());
    }

    private DefaultAuthClient clientFor(HttpHandler handler) throws IOException {
        // Port 0 lets the system choose a free port, which is read back from the server's address
        // on the return line.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        server.start();
        return new DefaultAuthClient("127.0.0.1", server.getAddress().getPort(), "caller-token",
                HttpClients.createDefault(), new GreengrassLogger());
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The byte count is sent as the response length, and closing the body stream in the try
        // block finishes the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

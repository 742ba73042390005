/*
 * Each test writes its own configure.properties, runs Sample.main against an HTTP server on a free
 * loopback port, and then checks the requests that server recorded and the lines logged to
 * java_ws_sample. The server refuses any path ending in /sessions with a 403 error body, answers
 * /token with tokenAnswer, and gives every other path one body holding all four lists. JUnit makes
 * a new instance for each test, and start and stop run around each one, so sent, log and the
 * server are fresh every time. The logger is shared by the whole JVM, which is why stop removes
 * the handler.
 */
package com.telbevo.ldk.sample;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs Sample against a server on loopback that records each request and, as a licence server's
 * stand-in, refuses every login.
 */
public class SampleTest {

    /**
     * One entry per request, with method, URI and query, Authorization, X-User-Id and body
     * separated by spaces; a missing header prints as null.
     */
    private final List<String> sent = new ArrayList<>();
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * StreamHandler buffers its output, so run flushes it before reading log.
     */
    private final StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
    private HttpServer server;
    private String tokenAnswer = "{\"access_token\":\"T0\"}";

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which run reads back; backlog 0 means the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            sent.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + exchange.getRequestHeaders().getFirst("X-User-Id") + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer = path.equals("/token") ? tokenAnswer
                    : "{\"total\":9,\"keys\":[{\"k\":1}],\"products\":[{\"p\":2}],\"features\":[{\"f\":3}],\"memory\":[{\"m\":4}]}";
            // Only a login path ends this way; a refresh or logout path continues after /sessions,
            // so it would get the list body with 200.
            boolean login = path.endsWith("/sessions");
            byte[] body = (login ? "{\"errorCode\":7,\"message\":\"no licence\"}" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(login ? 403 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Logger.getLogger("java_ws_sample").addHandler(handler);
    }

    @After
    public void stop() {
        Logger.getLogger("java_ws_sample").removeHandler(handler);
        server.stop(0);
    }

    /** Writes the test copy of configure.properties, pointed at the test's server, and runs Sample. */
    private String run(String authType, String keyId) throws Exception {
        Properties settings = new Properties();
        // A relative path, so the tests must run from the project root; every value that run does
        // not set comes from these real settings.
        try (FileInputStream input = new FileInputStream("src/main/resources/configure.properties")) {
            settings.load(input);
        }
        String port = "" + server.getAddress().getPort();
        settings.setProperty("serverPort", port);
        settings.setProperty("accessTokenUrl", "http://localhost:" + port + "/token");
        settings.setProperty("authType", authType);
        settings.setProperty("keyId", keyId);
        settings.setProperty("fullInfo", "true");
        settings.setProperty("keepAliveTimeout", "42");
        // getResource("/") gives the root directory of the test classpath, so the copy sits there
        // under the bare name configure.properties.
        try (OutputStream output = new FileOutputStream(new File(SampleTest.class.getResource("/").toURI().getPath(), "configure.properties"))) {
            settings.store(output, null);
        }
        Sample.main(new String[0]);
        handler.flush();
        return log.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void identityLogsInThenReadsEachListWithTheClientIdentity() throws Exception {
        String log = run("identity", "K1");
        // Identity mode sends no X-User-Id, hence null; the trailing space comes before an empty
        // body.
        String identity = " Basic c2FtcGxlLWNsaWVudDpzYW1wbGUtc2VjcmV0 null ";
        assertEquals(5, sent.size());
        // Only the start and end are compared, because the test does not fix the clientInfo values
        // between them.
        assertTrue(sent.get(0).startsWith("POST /vendors/37515/sessions" + identity + "{\"featureId\":0,\"fullInfo\":true,\"keepAliveTimeout\":42,\"clientInfo\":{"));
        assertTrue(sent.get(0).endsWith("},\"scope\":{\"keyId\":[\"K1\"]}}"));
        assertEquals("GET /vendors/37515/keys?index=0&count=5" + identity, sent.get(1));
        assertEquals("GET /vendors/37515/products?index=0&count=5" + identity, sent.get(2));
        assertEquals("GET /vendors/37515/features?index=0&count=5" + identity, sent.get(3));
        assertEquals("GET /vendors/37515/memory?index=0&count=5" + identity, sent.get(4));
        // Written by LdkRuntimeRestAPI.call when the 403 login comes back.
        assertTrue(log.contains("POST /vendors/37515/sessions refused - {\"errorCode\":7,\"message\":\"no licence\"}"));
        assertTrue(log.contains("getKeyList result - \n{\"total\":9,\"keys\":[{\"k\":1}]}"));
        assertTrue(log.contains("getProductList result - \n{\"total\":9,\"products\":[{\"p\":2}]}"));
        assertTrue(log.contains("getFeatureList result - \n{\"total\":9,\"features\":[{\"f\":3}]}"));
        assertTrue(log.contains("getMemoryList result - \n{\"total\":9,\"memory\":[{\"m\":4}]}"));
        assertTrue(log.contains("End Calling Web service"));
    }

    @Test
    public void accessTokenIsFetchedThenSentWithTheUserId() throws Exception {
        run("accesstoken", "");
        // The token request goes out as a form, with no Authorization or X-User-Id header.
        assertEquals("POST /token null null grant_type=client_credentials&client_id=sample-client&client_secret=sample-secret", sent.get(0));
        // The token request, the login, then the four list calls.
        assertEquals(6, sent.size());
        // An empty keyId leaves the login body without a scope.
        assertFalse(sent.get(1).contains("scope"));
        for (String request : sent.subList(1, 6)) {
            assertTrue(request, request.contains(" Bearer T0 sample-user "));
        }
    }

    @Test
    public void anotherAuthTypeMakesNoCall() throws Exception {
        // The auth type is matched by exact case, so "Identity" makes Sample stop before any
        // request.
        assertTrue(run("Identity", "").contains("Invalid auth type!"));
        assertTrue(sent.isEmpty());
    }

    @Test
    public void tokenBodyWithoutAccessTokenGivesEmptyString() throws Exception {
        // The handler reads tokenAnswer on each request, so getAccessToken receives this body,
        // which has no access_token.
        tokenAnswer = "{\"token_type\":\"Bearer\"}";
        run("Identity", ""); // loads the test's settings and stops before any call
        assertEquals("", Sample.getAccessToken());
    }
}

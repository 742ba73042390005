/*
 * Builds each request from one vendor base URL and adds the authorization chosen at construction,
 * plus the user id in token mode. It sends the request through one shared HTTP client and maps the
 * JSON answer to the asked type with Gson. login must come first for refreshSession, readMemory
 * and logout, because they put the stored sessionId into their paths; before a granted login it is
 * null, and the URL then carries the text null. A refused call keeps its body in lastError, from
 * which logout builds its answer. The four list getters share one paged GET.
 */
package com.telbevo.ldk.api;

import com.google.gson.Gson;
import com.telbevo.ldk.model.FeaturesResponse;
import com.telbevo.ldk.model.KeysResponse;
import com.telbevo.ldk.model.LicenseRequest;
import com.telbevo.ldk.model.LicenseResponse;
import com.telbevo.ldk.model.LogoutResponse;
import com.telbevo.ldk.model.MemoriesResponse;
import com.telbevo.ldk.model.ProductsResponse;
import com.telbevo.ldk.model.ReadMemoryResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Client of the licence manager's runtime REST service for one vendor, at
 * scheme://addr:port/vendors/{vendorId}. The server refuses a call with an error status and a JSON
 * body holding errorCode and message; the answer is logged and the call gives null, but for logout.
 */
public class LdkRuntimeRestAPI {

    /**
     * One client, with the library's default connection pool, serves every call made through this
     * instance.
     */
    private final CloseableHttpClient httpClient = HttpClients.createDefault();
    private final Gson gson = new Gson();
    private final String vendorUrl;
    /**
     * The whole Authorization header value, Basic or Bearer; while it is null, call sends no
     * Authorization header.
     */
    private String authorization;
    private String userId;
    /**
     * Set by login and read by refreshSession, readMemory and logout.
     */
    private String sessionId;
    /**
     * Body of the latest refused call; each refusal overwrites it and nothing clears it.
     */
    private String lastError;

    /**
     * Every request carries clientIdentity as its Basic credentials; a null identity sends none.
     */
    public LdkRuntimeRestAPI(String vendorId, String clientIdentity, String scheme, String addr, String port) {
        vendorUrl = scheme + "://" + addr + ":" + port + "/vendors/" + vendorId;
        if (clientIdentity != null) {
            authorization = "Basic " + Base64.getEncoder().encodeToString(clientIdentity.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Every request carries accessToken as a Bearer token, and userId in X-User-Id.
     */
    public LdkRuntimeRestAPI(String vendorId, String accessToken, String userId, String scheme, String addr, String port) {
        // Passing a null identity builds only the URL, so the Bearer value is the only
        // authorization ever set.
        this(vendorId, null, scheme, addr, port);
        this.authorization = "Bearer " + accessToken;
        this.userId = userId;
    }

    public String getCurrentDate() {
        return OffsetDateTime.now().toString();
    }

    /**
     * Keeps the session id of a granted licence for refreshSession, readMemory and logout.
     */
    public LicenseResponse login(LicenseRequest licenseRequest) throws IOException {
        HttpPost request = new HttpPost(vendorUrl + "/sessions");
        request.setEntity(new StringEntity(gson.toJson(licenseRequest), ContentType.APPLICATION_JSON));
        LicenseResponse response = call(request, LicenseResponse.class);
        // A refused login gives null and leaves the earlier sessionId in place.
        if (response != null) {
            sessionId = response.getSessionId();
        }
        return response;
    }

    public KeysResponse getKeyList(int index, int count) throws IOException {
        // For example, index 0 and count 5 ask GET /vendors/{vendorId}/keys?index=0&count=5; both
        // numbers go into the query unchecked.
        return list("keys", index, count, KeysResponse.class);
    }

    public ProductsResponse getProductList(int index, int count) throws IOException {
        return list("products", index, count, ProductsResponse.class);
    }

    public FeaturesResponse getFeatureList(int index, int count) throws IOException {
        return list("features", index, count, FeaturesResponse.class);
    }

    public MemoriesResponse getMemoryList(int index, int count) throws IOException {
        return list("memory", index, count, MemoriesResponse.class);
    }

    public LicenseResponse refreshSession() throws IOException {
        // A POST with no body; its answer does not change sessionId.
        return call(new HttpPost(vendorUrl + "/sessions/" + sessionId + "/refresh"), LicenseResponse.class);
    }

    public ReadMemoryResponse readMemory(int memoryId, int offset, int length) throws IOException {
        // For example, memoryId 2, offset 0 and length 16 ask
        // .../sessions/{sessionId}/memory/2?offset=0&length=16.
        return call(new HttpGet(vendorUrl + "/sessions/" + sessionId + "/memory/" + memoryId + "?offset=" + offset + "&length=" + length), ReadMemoryResponse.class);
    }

    /**
     * Gives the server's error code and message when it refuses.
     */
    public LogoutResponse logout() throws IOException {
        LogoutResponse response = call(new HttpDelete(vendorUrl + "/sessions/" + sessionId), LogoutResponse.class);
        // On a refusal the stored error body becomes the answer, and a body without errorCode
        // reads as 0. call also gives null for a 2xx answer with an empty body, which Gson reads
        // as null; lastError is then whatever an earlier refusal left.
        return response != null ? response : gson.fromJson(lastError, LogoutResponse.class);
    }

    private <T> T list(String name, int index, int count, Class<T> type) throws IOException {
        return call(new HttpGet(vendorUrl + "/" + name + "?index=" + index + "&count=" + count), type);
    }

    private <T> T call(HttpRequestBase request, Class<T> type) throws IOException {
        // setHeader replaces any earlier value of the same name, so repeating a call on one
        // request adds no duplicate headers.
        if (authorization != null) {
            request.setHeader("Authorization", authorization);
        }
        if (userId != null) {
            request.setHeader("X-User-Id", userId);
        }
        // try-with-resources closes the response only after its body has been read fully.
        try (CloseableHttpResponse response = httpClient.execute(request)) {
            String body = EntityUtils.toString(response.getEntity());
            // Any status below 300 counts as an answer; 3xx and higher are logged, the method and
            // path only, without the query.
            if (response.getStatusLine().getStatusCode() < 300) {
                return gson.fromJson(body, type);
            }
            Logger.getLogger("java_ws_sample").log(Level.WARNING, "{0} {1} refused - {2}",
                    new Object[]{request.getMethod(), request.getURI().getPath(), body});
            lastError = body;
            return null;
        }
    }
}

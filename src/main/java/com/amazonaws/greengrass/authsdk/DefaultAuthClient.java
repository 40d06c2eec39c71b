package com.amazonaws.greengrass.authsdk;

import com.amazonaws.greengrass.common.EnvVars;
import com.amazonaws.greengrass.common.GreengrassLogger;
import com.amazonaws.greengrass.common.retry.RetryWithExponentialBackoff;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * IPC client implementation to authorize a caller.
 */
public final class DefaultAuthClient implements AuthClient, Closeable {
    private static final String DEFAULT_IPC_VERSION = "2016-11-01";
    private static final String HEADER_AUTH_TOKEN = "Authorization";
    private static final String AUTH_URI_METHOD = "isLocalProcessAuthorized";

    private static GreengrassLogger getDefaultRuntimeLogger() {
        return new GreengrassLogger();
    }

    private final String host;
    private final int port;
    private final String authToken;
    private final CloseableHttpClient http;
    private final GreengrassLogger runtimeLogger;
    /** True when this client created {@link #http} itself, so {@link #close()} must close it. */
    private boolean ownsHttp;

    /**
     * Shared by all instances; Jackson's ObjectMapper can be used from many threads once
     * configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Constructor.
     */
    public DefaultAuthClient() {
        // Always targets localhost. A port value that is not a decimal integer throws
        // NumberFormatException during construction.
        this("localhost", Integer.parseInt(EnvVars.GG_DAEMON_PORT), EnvVars.AUTH_TOKEN,
                HttpClients.createDefault(), getDefaultRuntimeLogger());
        ownsHttp = true;
    }

    /**
     * Constructor.
     *
     * @param host  the server IP address.
     * @param port  the server port.
     * @param authToken the authorization token sent with each request.
     * @param http  the http client.
     * @param runtimeLogger runtime logger.
     */
    public DefaultAuthClient(String host, int port, String authToken,
                              CloseableHttpClient http, GreengrassLogger runtimeLogger) {
        this.host = host;
        this.port = port;
        this.authToken = authToken;
        this.http = http;
        this.runtimeLogger = runtimeLogger;
    }

    /**
     * Constructor for custom host and port.
     *
     * @param host  The server IP address.
     * @param port the server port.
     */
    public DefaultAuthClient(String host, int port) {
        this(host, port, EnvVars.AUTH_TOKEN, HttpClients.createDefault(), getDefaultRuntimeLogger());
        ownsHttp = true;
    }

    /**
     * Closes the http client and its connections if this client created it; one handed to the
     * constructor stays open for its owner to close.
     */
    @Override
    public void close() throws IOException {
        if (ownsHttp) {
            http.close();
        }
    }

    @Override
    public IsProcessAuthorizedResponse isProcessAuthorized(IsProcessAuthorizedRequest isProcessAuthorizedRequest)
            throws AuthException {
        String url = isLocalProcessAuthorizedUrl();

        runtimeLogger.debug(String.format("Calling url {%s}", url));

        try {
            // Each attempt, including one that got a non-200 status, runs the whole internal call
            // again, so the request and body are rebuilt every time.
            return (IsProcessAuthorizedResponse) RetryWithExponentialBackoff.retry(
                    () -> isProcessAuthorizedInternal(url, isProcessAuthorizedRequest));
        } catch (Exception e) {
            // Callers only ever see AuthException, with the last failure as its cause.
            throw new AuthException("Failed to execute: ", e);
        }
    }

    private IsProcessAuthorizedResponse isProcessAuthorizedInternal(String url,
                                                              IsProcessAuthorizedRequest isProcessAuthorizedRequest)
            throws IOException, AuthException {
        HttpPost httpReq = new HttpPost(url);

        // Add auth token.
        httpReq.addHeader(HEADER_AUTH_TOKEN, authToken);

        // Set body (authentication request data).
        byte[] payload = MAPPER.writeValueAsBytes(isProcessAuthorizedRequest);
        httpReq.setEntity(new ByteArrayEntity(payload));
        // Closing the response releases the connection, also when the non-200 branch throws.
        try (CloseableHttpResponse response = this.http.execute(httpReq)) {
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                // The error body is read in full and decoded as UTF-8 so the server's message ends
                // up in the exception.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                response.getEntity().writeTo(outputStream);
                throw new AuthException(String.format("Http Post returned status code: %s, %s, %s",
                        statusCode, response.getStatusLine().getReasonPhrase(), outputStream.toString("UTF-8")));
            }
            return MAPPER.readValue(EntityUtils.toByteArray(response.getEntity()), IsProcessAuthorizedResponse.class);
        }
    }

    private String isLocalProcessAuthorizedUrl() {
        return String.format("http://%s:%d/%s/%s/", host, port, DEFAULT_IPC_VERSION, AUTH_URI_METHOD);
    }
}

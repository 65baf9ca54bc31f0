/*
 * Turns a RestRequest into one HttpURLConnection exchange and reports the result to the request's
 * callback. executeRequest chooses between the caller's thread and a new thread. send runs connect
 * and then sorts the outcome. connect writes the method, headers and optional body, reads the
 * status and body as UTF-8 text, and disconnects in every case. A thrown exception reaches the
 * callback with a null response. A status of 400 or more reaches it with both the response and an
 * IOException.
 */
package oracle.cloud.mobile.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Sends RestRequests over HTTP and reports each outcome to the request's callback exactly once.
 */
public class RestClient {

    public enum HttpMethod {
        GET, POST, PUT, DELETE, PATCH
    }

    /**
     * Sends the request, on a new thread when the request is asynchronous. A status of 400 or more
     * is reported as an exception carrying the status and the body, together with the response.
     *
     * @param request the request to send
     */
    public void executeRequest(final RestRequest request) {
        // Each asynchronous request gets its own unmanaged thread, and the callback runs on that
        // thread, not on the caller's.
        if (request.isAsync()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    send(request);
                }
            }).start();
        } else {
            send(request);
        }
    }

    private void send(RestRequest request) {
        RestResponse response;
        try {
            response = connect(request);
        } catch (Exception e) {
            // The return keeps the status check below from calling the callback a second time.
            request.getCallback().requestCompleted(null, e);
            return;
        }
        // For a 404 the callback receives the response and an IOException whose message is "HTTP
        // 404: " followed by the error body.
        if (response.getHttpStatus() >= 400) {
            request.getCallback().requestCompleted(response, new IOException(
                    "HTTP " + response.getHttpStatus() + ": " + response.getResponseString()));
        } else {
            request.getCallback().requestCompleted(response, null);
        }
    }

    private RestResponse connect(RestRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod().name());
            for (Map.Entry<String, String> header : request.getHeaderMap().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            HttpEntity entity = request.getEntity();
            if (entity != null) {
                connection.setDoOutput(true);
                // Content-Type is set after the header loop, so the entity's type replaces any
                // Content-Type header the request carried.
                if (entity.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                }
                OutputStream out = connection.getOutputStream();
                try {
                    entity.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream on an error status, so the error stream
            // is read instead. That stream can be null, which read turns into "".
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new RestResponse(status, read(in));
        } finally {
            // The body has already been read fully into a String, so disconnecting here loses
            // nothing.
            connection.disconnect();
        }
    }

    private String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}

/*
 * Carries the decoded parameters of one request from the server to a handler. The constructor is
 * package-private, so only HttpServer creates instances.
 */
package httpserver;

import java.util.Map;

/**
 * A request received by {@link HttpServer}. Its parameters are those of the query string followed
 * by those of an {@code application/x-www-form-urlencoded} body; a name given twice keeps the last
 * value.
 */
public class HttpRequest {

    private final Map<String, String> params;

    HttpRequest(Map<String, String> params) {
        this.params = params;
    }

    /**
     * The decoded parameters by name; a missing parameter gives null.
     */
    public Map<String, String> getParams() {
        return params;
    }
}

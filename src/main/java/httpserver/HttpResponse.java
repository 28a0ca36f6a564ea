/*
 * Status and body that a handler fills in. The setters are public for handlers; the getters are
 * package-private for HttpServer, which reads them once the handler has returned.
 */
package httpserver;

/**
 * The answer to one request. It is sent by {@link HttpServer} after the handler returns; a handler
 * that sets nothing answers 403 with an empty body.
 */
public class HttpResponse {

    private int status = 403;
    /**
     * writeResponse sends a null body as empty.
     */
    private String body = "";

    public void setStatus(int status) {
        this.status = status;
    }

    public void setBody(String body) {
        this.body = body;
    }

    int getStatus() {
        return status;
    }

    String getBody() {
        return body;
    }
}

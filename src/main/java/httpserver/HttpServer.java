/*
 * Serves HTTP on a socket obtained from a PortFinder. start() opens the port and starts a daemon
 * thread that accepts connections and queues each on a single-thread executor, so requests are
 * handled one after another. serve() parses one connection's request line, headers and body,
 * collects query and form parameters, looks up the handler by exact path and writes one text/plain
 * response before closing the socket. stop() closes the port, waits for the accept thread and
 * shuts the executor down. start() and stop() are synchronized with each other.
 */
package httpserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import netio.PortFinder;
import netio.PortResult;

/**
 * A small HTTP/1.x server. Each request is read whole, handed to the handler registered for its
 * path (any method), and answered with the status and body the handler set; the connection is
 * then closed. Handlers run one at a time on the server's worker thread. A path without a
 * handler is answered 404, a request that cannot be read 400, a handler that throws 500.
 */
public class HttpServer {

    /**
     * A client that sends nothing for 10 s makes a read throw. The connection is then closed
     * without an answer.
     */
    private static final int READ_TIMEOUT_MS = 10000;
    /**
     * A request line or header longer than this many bytes makes readLine throw, and the
     * connection closes without an answer.
     */
    private static final int MAX_LINE_LENGTH = 8192;
    /**
     * A larger Content-Length is answered 400 before any body byte is read, so the body buffer
     * never exceeds 64 KiB.
     */
    private static final int MAX_BODY_LENGTH = 65536;

    public interface RequestHandler {
        void onRequest(HttpRequest request, HttpResponse response);
    }

    /**
     * A concurrent map, because addHandler may run on any thread while the worker reads the map.
     */
    private final Map<String, RequestHandler> handlers = new ConcurrentHashMap<>();

    /**
     * Together with acceptThread and worker, null while stopped and changed only inside the
     * synchronized start() and stop().
     */
    private PortResult listener;
    private Thread acceptThread;
    private ExecutorService worker;

    /**
     * Registers the handler for requests on exactly this path, replacing an earlier one.
     */
    public void addHandler(String path, RequestHandler handler) {
        handlers.put(path, handler);
    }

    /**
     * Listens on all interfaces on the given port (0: any free port), stopping an earlier start
     * first. Returns the bound socket, or null when no port could be bound.
     */
    public synchronized PortResult start(PortFinder portFinder, int port) {
        stop();
        final PortResult result;
        try {
            result = portFinder.open(port);
        } catch (IOException e) {
            return null;
        }
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        listener = result;
        worker = executor;
        // The loop gets result and executor as arguments instead of reading the fields, so a later
        // stop() and start() cannot switch it to the new listener.
        acceptThread = new Thread(() -> acceptLoop(result, executor), "HttpServer-" + result.getPort());
        // Daemon, so a server that is never stopped does not keep the JVM alive.
        acceptThread.setDaemon(true);
        acceptThread.start();
        return result;
    }

    /**
     * Releases the port and drops requests not yet handled. A later {@link #start} may follow.
     */
    public synchronized void stop() {
        if (listener != null) {
            listener.close();
            listener = null;
        }
        if (acceptThread != null) {
            // the port is free only once the blocked accept has returned
            try {
                // If accept has not returned within a second, stop() goes on without waiting
                // further.
                acceptThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            acceptThread = null;
        }
        if (worker != null) {
            worker.shutdownNow();
            worker = null;
        }
    }

    private void acceptLoop(PortResult result, ExecutorService executor) {
        // The loop ends when the listener is closed, when accept fails, or when the executor
        // rejects a connection.
        while (!result.isClosed()) {
            final Socket socket;
            try {
                socket = result.accept();
            } catch (IOException e) {
                // closed by stop(), or the socket failed: either way this listener is done
                break;
            }
            try {
                executor.execute(() -> serve(socket));
            } catch (RuntimeException e) {
                // rejected after stop()
                closeQuietly(socket);
                break;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(READ_TIMEOUT_MS);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();

            String requestLine = readLine(in);
            // Splits on single spaces, so "GET /status?x=1 HTTP/1.1" gives three parts. A doubled
            // space yields an empty part, the wrong count and a 400.
            String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
            if (parts.length != 3 || !parts[2].startsWith("HTTP/1.")) {
                writeResponse(out, 400, "");
                return;
            }

            int contentLength = 0;
            String contentType = "";
            String header;
            // The loop ends at the blank line that closes the header block. Null means the stream
            // ended first, which is answered 400 below.
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                int colon = header.indexOf(':');
                // A line with no colon, or with the colon first, is skipped instead of rejected.
                if (colon <= 0) {
                    continue;
                }
                String name = header.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = header.substring(colon + 1).trim();
                if ("content-length".equals(name)) {
                    try {
                        // A repeated Content-Length keeps the last value. A negative or unparsable
                        // value ends up below zero and gets 400 below.
                        contentLength = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        contentLength = -1;
                    }
                } else if ("content-type".equals(name)) {
                    // Lowercased so the form check below matches any capitalisation. startsWith
                    // allows a "; charset=..." suffix.
                    contentType = value.toLowerCase(Locale.ROOT);
                }
            }
            if (header == null || contentLength < 0 || contentLength > MAX_BODY_LENGTH) {
                writeResponse(out, 400, "");
                return;
            }
            // The body is read in full whatever its content type. If the stream ends early,
            // readBody gives null and the answer is 400.
            byte[] body = readBody(in, contentLength);
            if (body == null) {
                writeResponse(out, 400, "");
                return;
            }

            String target = parts[1];
            int queryStart = target.indexOf('?');
            // The path is not %-decoded, so a handler must be registered under the raw path as it
            // appears in the request.
            String path = queryStart >= 0 ? target.substring(0, queryStart) : target;
            Map<String, String> params = new LinkedHashMap<>();
            try {
                if (queryStart >= 0) {
                    // Query pairs go in first and body pairs second, into the same map, so a body
                    // value replaces a query value of the same name.
                    parseParams(target.substring(queryStart + 1), params);
                }
                if (contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseParams(new String(body, StandardCharsets.UTF_8), params);
                }
            } catch (IllegalArgumentException e) {
                // a malformed %-escape
                writeResponse(out, 400, "");
                return;
            }

            // Exact match: "/status/" does not find a handler for "/status". The request method is
            // not checked.
            RequestHandler handler = handlers.get(path);
            if (handler == null) {
                writeResponse(out, 404, "");
                return;
            }
            HttpResponse response = new HttpResponse();
            try {
                handler.onRequest(new HttpRequest(params), response);
            } catch (RuntimeException e) {
                // a failing handler must not stop the server
                writeResponse(out, 500, "");
                return;
            }
            // A handler that set nothing is answered with the default 403 and an empty body.
            writeResponse(out, response.getStatus(), response.getBody());
        } catch (IOException e) {
            // the client went away or timed out: nothing to answer
        } finally {
            // Runs on every path, including the early 400 and 404 returns and IOExceptions, so
            // each connection serves exactly one request.
            closeQuietly(socket);
        }
    }

    /**
     * Reads one line ended by LF (a CR before it is dropped); null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        // Bytes are collected raw and decoded as ISO-8859-1, one char per byte, so no byte
        // sequence can fail to decode.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            // The check comes before the write, so at most MAX_LINE_LENGTH bytes are kept,
            // counting a trailing CR; the next byte throws.
            if (line.size() >= MAX_LINE_LENGTH) {
                throw new IOException("Line too long");
            }
            line.write(c);
        }
        // Null only when no byte was read at all. Example: a stream "abc" followed by its end
        // gives "abc", and the next call gives null.
        if (c == -1 && line.size() == 0) {
            return null;
        }
        String text = new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private static byte[] readBody(InputStream in, int length) throws IOException {
        // A length of 0 gives an empty array without reading.
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            // read may return fewer bytes than asked, so the loop continues until all have
            // arrived. An end of stream before that gives null.
            int n = in.read(body, read, length - read);
            if (n == -1) {
                return null;
            }
            read += n;
        }
        return body;
    }

    private static void parseParams(String encoded, Map<String, String> params) throws UnsupportedEncodingException {
        // Example: "a=1&&b&c=x%20y" gives a="1", b="" and c="x y"; empty pairs are skipped.
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            // Only the first '=' splits, so "k=a=b" gives the value "a=b".
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            // URLDecoder also turns '+' into a space and throws IllegalArgumentException on a bad
            // %-escape, which serve() answers with 400.
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void writeResponse(OutputStream out, int status, String body) throws IOException {
        byte[] content = (body != null ? body : "").getBytes(StandardCharsets.UTF_8);
        // Content-Length counts UTF-8 bytes, not chars: "é" counts 2.
        String head = "HTTP/1.1 " + status + " " + reasonPhrase(status) + "\r\n"
                + "Content-Type: text/plain; charset=utf-8\r\n"
                + "Content-Length: " + content.length + "\r\n"
                + "Connection: close\r\n"
                + "\r\n";
        // The head is plain ASCII, so ISO-8859-1 writes it as one byte per char.
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(content);
        out.flush();
    }

    private static String reasonPhrase(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 403:
                return "Forbidden";
            case 404:
                return "Not Found";
            case 500:
                return "Internal Server Error";
            default:
                // The numeric status is still sent as given. Only the reason text falls back to
                // "Unknown".
                return "Unknown";
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            // Called from the worker, for served sockets, and from the accept thread, for rejected
            // ones.
            socket.close();
        } catch (IOException e) {
            // nothing left to release
        }
    }
}

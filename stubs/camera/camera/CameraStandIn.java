/*
 * Stands in for the camera (a device, not part of the app) in tests and in the start command. It
 * speaks the app's own protocols over loopback, and answers from its state and a folder of media
 * files it is given:
 * - Pairing: an HTTP client of the app's pairing server (NsdHelperService). Every ALIVE_PERIOD_MS,
 *   and at once when files are queued, GET appPairingUrl?AuthKey&TimeStamp&Status&WifiIsHotspot&
 *   ServerUrl&HttpBaseUrl&Upload-Items, where AuthKey = upper-case hex of SHA-256(UTF-8(scrambled
 *   service name + TimeStamp)) by NsdHelperService's rule, Status = Alive (Alive_WifiIsHotspot on
 *   its hotspot), ServerUrl = its control address host:port, HttpBaseUrl = its HTTP base URL and
 *   Upload-Items = pending=N;total=M of its queued files. stop() sends Status=GoodBye.
 * - Control channel: a TCP server of JSON lines (ControlSession), at ServerUrl.
 * - HTTP, at HttpBaseUrl: GET upload/items (the queued files not yet done), PUT or PATCH
 *   upload/items/{_id} (the app's status of one item), DELETE upload/items (drops the queue),
 *   GET media/NAME (the file, with its content type and length), GET thumbnails/NAME (a JPEG).
 * - Video: frames to the app's WebRTC stand-in (stubs/webrtc, PeerConnection.java) over the TCP
 *   address its SDP offer names.
 * It binds loopback ports of its own (port 0); the app learns them only from the camera's calls.
 */
package camera;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraStandIn {

    /** Keep-alive period: the app unpairs after 10 s without a call. */
    public static final long ALIVE_PERIOD_MS = 3000;
    /** Recording rate used to turn free memory into recording time (100 Mbit/s). */
    static final long VIDEO_BYTES_PER_SECOND = 12_500_000L;
    /** Longest clip the camera records, in seconds. */
    static final int MAX_CLIP_SECONDS = 900;

    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
    static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "camera");
        t.setDaemon(true);
        return t;
    };

    private static final class Item {
        final int id;
        final File file;
        String phase = "uploadPending";
        int amount;
        boolean allDone;

        Item(int id, File file) {
            this.id = id;
            this.file = file;
        }
    }

    final MediaFolder folder;
    /** The camera's parameter table, as LIST_CAMERA_PARAMS sends it. */
    final Map<String, String> params = new LinkedHashMap<>();
    int battery = 100;
    boolean charging;
    long storageCapacity = 32L << 30;
    boolean wifiIsHotspot;
    /** Pictures and videos taken so far: the next one is the next file of the folder, by name. */
    int pictures, videos;
    File lastPicture;
    long recordingSince;
    int recordingLimit;
    ScheduledFuture<?> recordingTimeout;
    final AtomicInteger framesSent = new AtomicInteger();

    private String frameKey;
    BufferedImage frameImage;
    /** What the sensor sends: always landscape, in portrait the picture turned a quarter left. */
    BufferedImage sensorFrame;
    byte[] frameBytes;

    private String pairingUrl, serviceName;
    private volatile int pairingStatus = -1;
    private ScheduledThreadPoolExecutor timer;
    private ServerSocket control;
    private HttpServer http;
    private volatile ControlSession session;

    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private int nextItemId = 1;
    private final List<String> uploadUpdates = new ArrayList<>();
    private int uploadListDeletes;
    private final List<Map<String, Object>> received = new ArrayList<>();
    final List<String> deletedFiles = new ArrayList<>();

    public CameraStandIn(File mediaFolder) {
        folder = new MediaFolder(mediaFolder);
        params.put("EXPOSURE_VALUE", "0");
        params.put("ISO_VALUE", "Auto 400");
        params.put("SHUTTER_SPEED_VALUE", "Auto 1/250");
        params.put("APERTURE_VALUE", "f/2.8");
        params.put("SHOOTING_MODE", "SHOOTING_MODE_IMAGE");
        params.put("ORIENTATION", "0");
        params.put("FOCUS_POINT_CENTER_X", "0.5");
        params.put("FOCUS_POINT_CENTER_Y", "0.5");
        params.put("FOCUS_POINT_WIDTH", "0.1");
        params.put("FOCUS_POINT_HEIGHT", "0.0647");
        params.put("FOCUS_POINT_STATE", "idle");
        params.put("EXTRA_MODE_T_SELECTED", "0");
        params.put("DUAL_MODE_RAW_JPG", "false");
    }

    /**
     * Binds its control and HTTP ports on 127.0.0.1 and starts calling the app's pairing server at
     * appPairingUrl (http://host:port/) for the service advertised under serviceName.
     */
    public synchronized void start(String appPairingUrl, String serviceName) throws IOException {
        if (timer != null) {
            throw new IllegalStateException("already started");
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pairingUrl = appPairingUrl.replaceFirst("^(\\w+://[^/?]*)(\\?|$)", "$1/$2");
        this.serviceName = serviceName;
        control = new ServerSocket(0, 5, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 10);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(DAEMON));
        http.start();
        ServerSocket server = control;
        Thread accept = DAEMON.newThread(() -> {
            while (!server.isClosed()) {
                try {
                    ControlSession old = session, next = new ControlSession(this, server.accept());
                    session = next;
                    if (old != null) {
                        old.close();
                    }
                    next.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.start();
        timer = new ScheduledThreadPoolExecutor(1, DAEMON);
        timer.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        timer.scheduleWithFixedDelay(() -> callApp(null), 0, ALIVE_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    /** Says GoodBye to the app and closes its ports. */
    public void stop() {
        ScheduledThreadPoolExecutor t;
        synchronized (this) {
            t = timer;
            timer = null;
        }
        if (t == null) {
            return;
        }
        t.shutdown();
        try {
            t.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        callApp("GoodBye");
        try {
            control.close();
        } catch (IOException e) {
            // closed already
        }
        ControlSession s = session;
        if (s != null) {
            s.close();
        }
        http.stop(0);
    }

    /** host:port of its control channel (the ServerUrl it sends). */
    public String controlAddress() {
        return "127.0.0.1:" + control.getLocalPort();
    }

    /** Base URL of its HTTP API (the HttpBaseUrl it sends), ending in "/". */
    public String httpBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Queues files of its folder for the app to fetch, and announces them at once. */
    public void queueFiles(String... fileNames) {
        synchronized (this) {
            for (String name : fileNames) {
                File file = folder.file(name);
                if (file == null) {
                    throw new IllegalArgumentException("No such file: " + name);
                }
                items.put(nextItemId, new Item(nextItemId++, file));
            }
            if (timer != null) {
                timer.execute(() -> callApp(null));
            }
        }
    }

    public synchronized void setWifiIsHotspot(boolean hotspot) {
        wifiIsHotspot = hotspot;
    }

    /** Changes a parameter of its table as if set on the camera, and tells the app (LIST_CAMERA_PARAMS_IND). */
    public void setParameter(String name, String value) {
        if (applyParameter(name, value) != 0) {
            throw new IllegalArgumentException(name + "=" + value);
        }
        parametersChanged();
    }

    public synchronized Map<String, String> parameters() {
        return new LinkedHashMap<>(params);
    }

    /** Sets its battery state and tells the app (BATTERY_STATUS_IND). */
    public void setBattery(int percentage, boolean charging) {
        synchronized (this) {
            battery = percentage;
            this.charging = charging;
        }
        ControlSession s = session;
        if (s != null) {
            s.sendStatus();
        }
    }

    /** Sets the size of its memory card; free memory is that minus the folder's files. */
    public void setStorageCapacity(long bytes) {
        synchronized (this) {
            storageCapacity = bytes;
        }
        ControlSession s = session;
        if (s != null) {
            s.sendStatus();
        }
    }

    /** Tells the app whether the camera's own app is in the foreground. */
    public void setCameraAppInForeground(boolean foreground) {
        ControlSession s = session;
        if (s != null) {
            s.indicate(29, "IsCameraOnForeground", foreground);
        }
    }

    /** HTTP status of its last pairing call, -1 when the app could not be reached. */
    public int pairingStatus() {
        return pairingStatus;
    }

    public boolean isAppConnected() {
        return session != null;
    }

    public synchronized boolean isRecording() {
        return recordingSince != 0;
    }

    public int framesSent() {
        return framesSent.get();
    }

    /** Every control message received from the app, in order (numbers as Double). */
    public synchronized List<Map<String, Object>> received() {
        return new ArrayList<>(received);
    }

    /** The last control message of that MessageId received from the app, or null. */
    public synchronized Map<String, Object> lastReceived(int messageId) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (ControlSession.num(received.get(i).get("MessageId")) == messageId) {
                return received.get(i);
            }
        }
        return null;
    }

    /** Name -> value of the last SET_CAMERA_PARAMS_REQ, or null. */
    public synchronized Map<String, String> lastSetCameraParams() {
        Map<String, Object> message = lastReceived(2);
        if (message == null) {
            return null;
        }
        Map<String, String> set = new LinkedHashMap<>();
        for (Object p : (List<?>) message.get("CameraParameters")) {
            set.put(String.valueOf(((Map<?, ?>) p).get("Name")), String.valueOf(((Map<?, ?>) p).get("Value")));
        }
        return set;
    }

    /** Names of the files the app had it delete. */
    public synchronized List<String> deletedFiles() {
        return new ArrayList<>(deletedFiles);
    }

    /** File name -> upload phase of each queued item, as the app last reported it. */
    public synchronized Map<String, String> uploadStatuses() {
        Map<String, String> statuses = new LinkedHashMap<>();
        for (Item item : items.values()) {
            statuses.put(item.file.getName(), item.phase);
        }
        return statuses;
    }

    /** Each status update of the app, as "NAME PHASE AMOUNT ALLDONE". */
    public synchronized List<String> uploadUpdates() {
        return new ArrayList<>(uploadUpdates);
    }

    /** How often the app dropped its upload list (DELETE upload/items). */
    public synchronized int uploadListDeletes() {
        return uploadListDeletes;
    }

    // ---- state used by ControlSession ----

    synchronized void received(Map<String, Object> message) {
        received.add(message);
    }

    void sessionClosed(ControlSession closed) {
        if (session == closed) {
            session = null;
        }
    }

    ControlSession session() {
        return session;
    }

    synchronized List<Map<String, String>> parameterList() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("Name", e.getKey());
            p.put("Value", e.getValue());
            list.add(p);
        }
        return list;
    }

    /** Sets one parameter of its table: 0, or 2 for an unknown name or a value out of range. */
    synchronized int applyParameter(String name, String value) {
        if (name == null || value == null || !params.containsKey(name)) {
            return 2;
        }
        if (name.equals("EXPOSURE_VALUE")) {
            try {
                if (Math.abs(Integer.parseInt(value)) > 9) {
                    return 2;
                }
            } catch (NumberFormatException e) {
                return 2;
            }
        }
        params.put(name, value);
        return 0;
    }

    /** Tells the app the table; a recording ends when the mode is no longer video. */
    void parametersChanged() {
        boolean modeLeft;
        synchronized (this) {
            modeLeft = recordingSince != 0 && !"SHOOTING_MODE_VIDEO".equals(params.get("SHOOTING_MODE"));
        }
        ControlSession s = session;
        if (s != null) {
            s.indicate(25, "CauseCode", 0, "CameraParameters", parameterList());
        }
        if (modeLeft) {
            stopRecording(28, 12, -1);
        }
    }

    synchronized long freeBytes() {
        return Math.max(0, storageCapacity - folder.usedBytes());
    }

    /** Starts a recording: cause 0, 2 when already recording, 13 when the memory is full. */
    synchronized int startRecording() {
        if (recordingSince != 0) {
            return 2;
        }
        long free = freeBytes() / VIDEO_BYTES_PER_SECOND;
        if (free <= 0) {
            return 13;
        }
        recordingSince = System.currentTimeMillis();
        recordingLimit = (int) Math.min(MAX_CLIP_SECONDS, free);
        if (timer != null) {
            recordingTimeout = timer.schedule(() -> stopRecording(28, 6, -1), recordingLimit, TimeUnit.SECONDS);
        }
        return 0;
    }

    /**
     * Ends the recording; the clip is the next video file of the folder and its thumbnail a still of
     * the live view. Answers messageId (18 STOP_VIDEO_RESP, or 28 STOP_VIDEO_IND when the camera
     * stops by itself) with cause, or with 2 when it was not recording.
     */
    void stopRecording(int messageId, int cause, int transactionId) {
        File clip = null;
        BufferedImage still;
        synchronized (this) {
            if (recordingSince == 0) {
                cause = 2;
            } else {
                recordingSince = 0;
                if (recordingTimeout != null) {
                    recordingTimeout.cancel(false);
                }
                List<File> clips = folder.files(true);
                clip = clips.isEmpty() ? null : clips.get(videos++ % clips.size());
            }
            still = liveImage();
        }
        ControlSession s = session;
        if (s != null) {
            s.sendMedia(messageId, transactionId, cause, clip, still);
        }
    }

    /** The live-view picture: the last picture taken (else the folder's first), as the state shows it. */
    synchronized BufferedImage liveImage() {
        String orientation = params.get("ORIENTATION");
        boolean portrait = "90".equals(orientation) || "270".equals(orientation);
        File source = lastPicture;
        if (source == null || !source.isFile()) {
            List<File> all = folder.files(false);
            source = all.isEmpty() ? null : all.get(0);
        }
        int exposure = Integer.parseInt(params.get("EXPOSURE_VALUE"));
        String key = source + "|" + portrait + "|" + exposure;
        if (!key.equals(frameKey)) {
            frameKey = key;
            frameImage = MediaFolder.render(MediaFolder.read(source), portrait ? 180 : 320, portrait ? 320 : 180, exposure);
            sensorFrame = portrait ? MediaFolder.turnedLeft(frameImage) : frameImage;
            frameBytes = MediaFolder.rgba(sensorFrame);
        }
        return frameImage;
    }

    /** The URL the app downloads the file from. */
    String mediaUrl(File file) {
        try {
            return new URI("http", null, "127.0.0.1", http.getAddress().getPort(), "/media/" + file.getName(), null, null)
                    .toASCIIString();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---- pairing ----

    /** One call to the app's pairing server: status null is the keep-alive. */
    private void callApp(String status) {
        Map<String, String> query = new LinkedHashMap<>();
        String url;
        synchronized (this) {
            String timeStamp = Long.toString(System.currentTimeMillis());
            int pending = 0;
            for (Item item : items.values()) {
                pending += item.phase.equals("uploadDone") ? 0 : 1;
            }
            query.put("AuthKey", authKey(serviceName, timeStamp));
            query.put("TimeStamp", timeStamp);
            query.put("Status", status != null ? status : wifiIsHotspot ? "Alive_WifiIsHotspot" : "Alive");
            query.put("WifiIsHotspot", Boolean.toString(wifiIsHotspot));
            query.put("ServerUrl", controlAddress());
            query.put("HttpBaseUrl", httpBaseUrl());
            query.put("Upload-Items", "pending=" + pending + ";total=" + items.size());
            url = pairingUrl;
        }
        StringBuilder target = new StringBuilder(url);
        for (Map.Entry<String, String> e : query.entrySet()) {
            target.append(target.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target.toString()).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            pairingStatus = connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            pairingStatus = -1;
        }
    }

    /** NsdHelperService's rule: upper-case hex of SHA-256 over the scrambled name and the time stamp. */
    static String authKey(String serviceName, String timeStamp) {
        char[] c = serviceName.toCharArray();
        for (int step : new int[]{1, 3, 5, 7}) {
            for (int j = 0; j < c.length - step; j += step + 1) {
                char t = c[j];
                c[j] = c[j + step];
                c[j + step] = t;
            }
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((new String(c) + timeStamp).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.equals("/upload/items") && method.equals("GET")) {
                List<Map<String, Object>> list = new ArrayList<>();
                synchronized (this) {
                    for (Item item : items.values()) {
                        if (!item.phase.equals("uploadDone")) {
                            list.add(itemJson(item));
                        }
                    }
                }
                reply(exchange, 200, "application/json; charset=utf-8", JSON.toJson(list).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/upload/items") && method.equals("DELETE")) {
                synchronized (this) {
                    items.clear();
                    uploadListDeletes++;
                }
                reply(exchange, 204, null, null);
            } else if (path.startsWith("/upload/items/") && (method.equals("PUT") || method.equals("PATCH"))) {
                reply(exchange, updateItem(path.substring(14), exchange.getRequestBody()) ? 204 : 404, null, null);
            } else if (path.startsWith("/media/") && method.equals("GET") && folder.file(path.substring(7)) != null) {
                File file = folder.file(path.substring(7));
                exchange.getResponseHeaders().set("Content-Type", MediaFolder.contentType(file));
                exchange.sendResponseHeaders(200, file.length() > 0 ? file.length() : -1);
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else if (path.startsWith("/thumbnails/") && method.equals("GET") && folder.file(path.substring(12)) != null) {
                BufferedImage picture = MediaFolder.read(folder.file(path.substring(12)));
                reply(exchange, 200, "image/jpeg", MediaFolder.thumbnail(picture != null ? picture : liveImage()));
            } else {
                reply(exchange, 404, null, null);
            }
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body != null && body.length > 0 ? body.length : -1);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
    }

    private static Map<String, Object> itemJson(Item item) {
        Map<String, Object> json = new LinkedHashMap<>();
        String type = MediaFolder.contentType(item.file);
        json.put("_id", item.id);
        json.put("fileType", type);
        json.put("uriToMedia", "/media/" + item.file.getName());
        json.put("uriToThumbnail", "/thumbnails/" + item.file.getName());
        json.put("phaseAndStatusOfUpload", item.phase);
        json.put("amountOfDataUploaded", item.amount);
        json.put("uploadItemType", type.startsWith("video/") ? 1 : 0);
        json.put("timeModified", item.file.lastModified());
        json.put("groupId", 0L);
        json.put("allDone", item.allDone);
        return json;
    }

    /** Applies the app's {phaseAndStatusOfUpload, amountOfDataUploaded, allDone} to one item. */
    private boolean updateItem(String id, InputStream body) throws IOException {
        Object json;
        try {
            json = JSON.fromJson(new String(body.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            json = null;
        }
        Map<?, ?> update = json instanceof Map ? (Map<?, ?>) json : Map.of();
        synchronized (this) {
            Item item;
            try {
                item = items.get(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                item = null;
            }
            if (item == null) {
                return false;
            }
            if (update.get("phaseAndStatusOfUpload") instanceof String) {
                item.phase = (String) update.get("phaseAndStatusOfUpload");
            }
            if (update.get("amountOfDataUploaded") instanceof Number) {
                item.amount = ((Number) update.get("amountOfDataUploaded")).intValue();
            }
            if (update.get("allDone") instanceof Boolean) {
                item.allDone = (Boolean) update.get("allDone");
            }
            uploadUpdates.add(String.join(" ", Arrays.asList(item.file.getName(), item.phase,
                    Integer.toString(item.amount), Boolean.toString(item.allDone))));
            return true;
        }
    }
}

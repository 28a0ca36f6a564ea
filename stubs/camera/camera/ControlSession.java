/*
 * Stands in for the camera (a device, not part of the app): one connection of its control channel,
 * as the app's TcpClientService opens it. One JSON object per line each way, every message with
 * MessageId and TransactionId (answers carry the request's TransactionId, indications the camera's
 * own count). Requests and answers (ids of messaging/TcpClientService and MessageFactory):
 * 12 HELLO -> 13 (VersionInfo 0.3), then 23 battery and 24 memory; 0 LIST_CAMERA_PARAMS -> 1;
 * 2 SET_CAMERA_PARAMS -> 3, then 25 with the table; 6 START_STREAM -> 7, 4 SDP offer, 14 candidate,
 * then frames to whoever connects to the offered address; 5 answer and 14 candidates of the app are
 * kept; 10 TAKE_PICTURE -> 11 in chunks; 15 START_VIDEO -> 16; 17 STOP_VIDEO -> 18 in chunks;
 * 34 CHECK_VIDEO_RECORDING -> 33 while recording; 31 SET_FOCUS -> 32, then 25 with the focus point;
 * 21 DELETE_MEDIA_FILE -> 22; 26 STOP_STREAM ends the frames.
 */
package camera;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves one control connection on its own daemon thread: run reads the socket line by line,
 * silently skips lines that fail to parse or are not JSON objects, and passes each object to
 * camera.received and then to handle, which dispatches on MessageId. Replies and indications go
 * through the synchronized send, which writes one JSON line, flushes, and closes the session if
 * the write fails; indications and unsolicited media draw their TransactionId from a counter kept
 * under this object's lock. Shared fields of the camera are read and changed only while holding
 * the camera's lock. A stream start first closes any previous video server socket, then a separate
 * thread writes frames to the first client to connect until stopStream closes that socket. When
 * the connection ends, the stream is stopped and the camera is told through sessionClosed.
 */
final class ControlSession extends Thread {

    /** Thumbnail bytes per chunk message. */
    static final int CHUNK_SIZE = 4096;
    static final int FRAMES_PER_SECOND = 30;

    private final CameraStandIn camera;
    private final Socket socket;
    private final Writer out;
    private int transactionId;
    private ServerSocket video;

    ControlSession(CameraStandIn camera, Socket socket) throws IOException {
        super("camera-control-session");
        setDaemon(true);
        this.camera = camera;
        this.socket = socket;
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    static int num(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public void run() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                Object message;
                try {
                    message = CameraStandIn.JSON.fromJson(line);
                } catch (IOException | RuntimeException e) {
                    continue;
                }
                if (message instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> m = (Map<String, Object>) message;
                    camera.received(m);
                    handle(m);
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            close();
            camera.sessionClosed(this);
        }
    }

    void close() {
        stopStream();
        try {
            socket.close();
        } catch (IOException e) {
            // closed already
        }
    }

    synchronized void send(Map<String, Object> message) {
        try {
            out.write(CameraStandIn.JSON.toJson(message));
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    private void answer(int messageId, int tx, Object... keysAndValues) {
        Map<String, Object> message = map("MessageId", messageId, "TransactionId", tx);
        message.putAll(map(keysAndValues));
        send(message);
    }

    /** A message the camera starts, with its own TransactionId. */
    void indicate(int messageId, Object... keysAndValues) {
        int tx;
        synchronized (this) {
            tx = transactionId++;
        }
        answer(messageId, tx, keysAndValues);
    }

    /** Battery (23) and memory (24): memory as the recording time left, critical below 5 minutes. */
    void sendStatus() {
        int percentage;
        boolean charging;
        long seconds;
        synchronized (camera) {
            percentage = camera.battery;
            charging = camera.charging;
            seconds = camera.freeBytes() / CameraStandIn.VIDEO_BYTES_PER_SECOND;
        }
        indicate(23, "Percentage", percentage, "Critical", percentage <= 10, "Charging", charging);
        indicate(24, "MemoryStatus", (seconds / 60) + " min", "Critical", seconds < 300);
    }

    private void handle(Map<String, Object> m) {
        int tx = num(m.get("TransactionId"));
        switch (num(m.get("MessageId"))) {
            case 12: // HELLO_REQ
                answer(13, tx, "CauseCode", 0, "VersionInfo", map("Major", 0, "Minor", 3));
                sendStatus();
                break;
            case 0: // LIST_CAMERA_PARAMS_REQ
                answer(1, tx, "CauseCode", 0, "CameraParameters", camera.parameterList());
                break;
            case 2: { // SET_CAMERA_PARAMS_REQ
                int cause = 0;
                Object list = m.get("CameraParameters");
                for (Object p : list instanceof List ? (List<?>) list : List.of()) {
                    Map<?, ?> param = p instanceof Map ? (Map<?, ?>) p : Map.of();
                    Object name = param.get("Name"), value = param.get("Value");
                    cause = Math.max(cause, camera.applyParameter(name != null ? name.toString() : null,
                            value != null ? value.toString() : null));
                }
                answer(3, tx, "CauseCode", cause);
                camera.parametersChanged();
                break;
            }
            case 6: // START_STREAM_REQ
                startStream(tx);
                break;
            case 26: // STOP_STREAM_IND
                stopStream();
                break;
            case 10: // TAKE_PICTURE_REQ
                takePicture(tx);
                break;
            case 15: { // START_VIDEO_REQ
                int cause = camera.startRecording();
                if (cause == 0) {
                    answer(16, tx, "CauseCode", 0, "MaxTimeLeftForVideoRec", camera.recordingLimit, "RecordedTime", 0);
                } else {
                    answer(16, tx, "CauseCode", cause);
                }
                break;
            }
            case 17: // STOP_VIDEO_REQ
                camera.stopRecording(18, 0, tx);
                sendStatus();
                break;
            case 34: { // CHECK_VIDEO_RECORDING_STARTED_IND
                long since;
                int limit;
                synchronized (camera) {
                    since = camera.recordingSince;
                    limit = camera.recordingLimit;
                }
                if (since != 0) {
                    int recorded = (int) ((System.currentTimeMillis() - since) / 1000);
                    answer(33, tx, "CauseCode", 0, "MaxTimeLeftForVideoRec", Math.max(0, limit - recorded),
                            "RecordedTime", recorded);
                }
                break;
            }
            case 31: // SET_FOCUS_REQ: coordinates 0..1 of the video; outside that focusing fails (3)
                setFocus(tx, m.get("CoordinateX"), m.get("CoordinateY"));
                break;
            case 21: // DELETE_MEDIA_FILE_REQ
                deleteFile(tx, (String) m.get("FileName"));
                break;
            default: // 5 ANSWER_SDP and 14 ICE_CANDIDATE_IND are only kept (CameraStandIn.received)
                break;
        }
    }

    private void takePicture(int tx) {
        File picture = null;
        int cause;
        synchronized (camera) {
            List<File> pictures = camera.folder.files(false);
            if (camera.recordingSince != 0) {
                cause = 2;
            } else if (camera.freeBytes() <= 0) {
                cause = 13;
            } else if (pictures.isEmpty()) {
                cause = 1;
            } else {
                cause = 0;
                picture = pictures.get(camera.pictures++ % pictures.size());
                camera.lastPicture = picture;
            }
        }
        BufferedImage decoded = MediaFolder.read(picture);
        sendMedia(11, tx, cause, picture, decoded != null ? decoded : camera.liveImage());
        sendStatus();
    }

    /**
     * A media message: with a file and cause 0, 6 or 12 a JPEG thumbnail of the picture in numbered
     * base64 chunks, with the file's name and download URL; else the cause alone (1 without a file).
     */
    void sendMedia(int messageId, int tx, int cause, File file, BufferedImage picture) {
        if (tx < 0) {
            synchronized (this) {
                tx = transactionId++;
            }
        }
        if (file == null || (cause != 0 && cause != 6 && cause != 12)) {
            answer(messageId, tx, "CauseCode", file == null && cause == 0 ? 1 : cause);
            return;
        }
        byte[] thumbnail = MediaFolder.thumbnail(picture);
        int total = (thumbnail.length + CHUNK_SIZE - 1) / CHUNK_SIZE;
        for (int part = 0; part < total; part++) {
            byte[] chunk = Arrays.copyOfRange(thumbnail, part * CHUNK_SIZE, Math.min(thumbnail.length, (part + 1) * CHUNK_SIZE));
            answer(messageId, tx, "CauseCode", cause, "PictureData", Base64.getEncoder().encodeToString(chunk),
                    "PartNumber", part, "TotalCount", total, "FileName", file.getName(), "DownloadUrl", camera.mediaUrl(file));
        }
    }

    private void setFocus(int tx, Object x, Object y) {
        int cause = 0;
        synchronized (camera) {
            for (Object[] axis : new Object[][]{{"FOCUS_POINT_CENTER_X", x}, {"FOCUS_POINT_CENTER_Y", y}}) {
                if (axis[1] instanceof Number) {
                    float value = ((Number) axis[1]).floatValue();
                    if (value < 0 || value > 1) {
                        cause = 3;
                    } else {
                        camera.params.put((String) axis[0], Float.toString(value));
                    }
                }
            }
            camera.params.put("FOCUS_POINT_STATE", cause == 0 ? "ok" : "fail");
        }
        answer(32, tx, "CauseCode", cause);
        camera.parametersChanged();
    }

    private void deleteFile(int tx, String name) {
        File file = camera.folder.file(name);
        if (file == null) {
            answer(22, tx, "CauseCode", 1, "FileName", name);
        } else if (!file.delete()) {
            answer(22, tx, "CauseCode", 5, "FileName", name);
        } else {
            synchronized (camera) {
                camera.deletedFiles.add(file.getName());
            }
            answer(22, tx, "CauseCode", 0, "FileName", name);
            sendStatus();
        }
    }

    /**
     * Answers 7, offers one send-only video m-line whose c=/m= address (and candidate) is a loopback
     * TCP port of its own, and sends the live view there in the WebRTC stand-in's frame format.
     */
    private void startStream(int tx) {
        stopStream();
        ServerSocket server;
        try {
            server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            answer(7, tx, "CauseCode", 9);
            return;
        }
        synchronized (this) {
            video = server;
        }
        int port = server.getLocalPort();
        String candidate = "candidate:1 1 tcp 2122260223 127.0.0.1 " + port + " typ host tcptype passive";
        String offer = "v=0\r\n"
                + "o=- " + System.currentTimeMillis() + " 1 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + "a=group:BUNDLE 0\r\n"
                + "a=msid-semantic: WMS camera\r\n"
                + "m=video " + port + " TCP/RTP/AVP 96\r\n"
                + "c=IN IP4 127.0.0.1\r\n"
                + "a=mid:0\r\n"
                + "a=sendonly\r\n"
                + "a=rtcp-mux\r\n"
                + "a=rtpmap:96 raw/90000\r\n"
                + "a=fmtp:96 sampling=RGBA; depth=8\r\n"
                + "a=msid:camera video0\r\n"
                + "a=" + candidate + "\r\n";
        answer(7, tx, "CauseCode", 0);
        indicate(4, "SDP", offer);
        indicate(14, "Candidate", map("Id", "0", "Label", 0, "Candidate", candidate));
        CameraStandIn.DAEMON.newThread(() -> streamFrames(server)).start();
    }

    /** Frame after frame, big-endian: width, height, counter, then RGBA pixels row by row. */
    private void streamFrames(ServerSocket server) {
        try (ServerSocket s = server; Socket peer = s.accept();
             DataOutputStream frames = new DataOutputStream(new BufferedOutputStream(peer.getOutputStream()))) {
            for (int counter = 0; !s.isClosed(); counter++) {
                BufferedImage image;
                byte[] pixels;
                synchronized (camera) {
                    camera.liveImage();
                    image = camera.sensorFrame;
                    pixels = camera.frameBytes;
                }
                frames.writeInt(image.getWidth());
                frames.writeInt(image.getHeight());
                frames.writeInt(counter);
                frames.write(pixels);
                frames.flush();
                camera.framesSent.incrementAndGet();
                Thread.sleep(1000 / FRAMES_PER_SECOND);
            }
        } catch (IOException | InterruptedException e) {
            // stream stopped, or the app went away
        }
    }

    private void stopStream() {
        ServerSocket server;
        synchronized (this) {
            server = video;
            video = null;
        }
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }
}

/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * One connection on the answering side, as the stand-in runs it (the app only answers):
 * <ul>
 * <li>setRemoteDescription(offer) reads the offer's m-lines; createAnswer gives an answer with the
 * same m-lines (media, protocol, formats with their rtpmap/fmtp/rtcp-fb lines, mid, the BUNDLE
 * group), port 9, rtcp-mux, and the direction turned (sendonly/sendrecv: recvonly, else inactive).</li>
 * <li>setLocalDescription(answer) starts the transport: the app's side binds a TCP socket on
 * 127.0.0.1 and gives it as its ICE candidate (sdpMid = mid of the first m-line, index 0,
 * {@code candidate:1 1 tcp 2122260223 127.0.0.1 PORT typ host}), then connects to the address of
 * the offer's video m-line (else its first m-line): the c= address with the m= port. When that
 * address is 0.0.0.0 or the port is 0 or 9, the first remote candidate is taken instead (an
 * a=candidate line of the offer or one passed to addIceCandidate), whatever transport it names.</li>
 * <li>ICE state CHECKING while connecting, CONNECTED once connected, then onAddStream with one stream
 * (the offer's msid, else "default") holding a track for each m-line the offer sends; FAILED when
 * connecting fails, DISCONNECTED when the frame stream ends or breaks.</li>
 * <li>Frame format of the camera stand-in on that TCP connection, big-endian, frame after frame:
 * int32 width, int32 height, int32 frame counter, then width * height * 4 bytes of pixels, row by
 * row, each R, G, B, A. Each becomes a VideoFrame (rotation 0, timestamp counter * 33 333 333 ns,
 * a 30 fps clock) handed to the sinks of the video track. A width or height of 0 or less ends the
 * stream.</li>
 * </ul>
 * Observer callbacks run on the connection's signalling thread, frames on its receive thread.
 */
public class PeerConnection {

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE, REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE, GATHER_CONTINUALLY }

    public enum KeyType { RSA, ECDSA }

    /** Type only: on loopback there is no STUN or TURN server. */
    public static class IceServer {
        private IceServer() {
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;
        public Boolean enableDtlsSrtp;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    /** One m-line of the remote offer. */
    private static class Media {
        String kind;
        String port;
        String proto;
        String formats;
        String address;
        String mid;
        String direction = "sendrecv";
        String streamId;
        final List<String> codecLines = new ArrayList<>();
    }

    private static final long CANDIDATE_TIMEOUT_MS = 30000;

    private final Observer observer;
    private final ExecutorService signaling = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "PeerConnection-signaling");
        thread.setDaemon(true);
        return thread;
    });
    private final long sessionId = System.nanoTime() & Long.MAX_VALUE;
    private final List<String> remoteCandidates = new ArrayList<>();

    private volatile boolean closed;
    private volatile List<Media> remoteMedia;
    private String remoteBundle;
    private volatile SessionDescription localDescription;
    private volatile Socket socket;
    private volatile VideoTrack videoTrack;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    /**
     * Only an offer is accepted here. The library also takes an answer or provisional answer after
     * a local offer, and a rollback.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        runOnSignaling(() -> {
            if (closed || sdp.type != SessionDescription.Type.OFFER) {
                sdpObserver.onSetFailure("Called in wrong state: " + sdp.type);
                return;
            }
            List<Media> media = parse(sdp.description);
            if (media.isEmpty()) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription: no m-line");
                return;
            }
            remoteMedia = media;
            observer.onSignalingChange(SignalingState.HAVE_REMOTE_OFFER);
            sdpObserver.onSetSuccess();
        });
    }

    /**
     * The constraints are ignored. The answer also has no ICE credentials, DTLS fingerprint or
     * setup line, all of which an answer from the library carries.
     */
    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        runOnSignaling(() -> {
            List<Media> media = remoteMedia;
            if (closed || media == null) {
                sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
                return;
            }
            StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(sessionId)
                    .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
            if (remoteBundle != null) {
                sdp.append(remoteBundle).append("\r\n");
            }
            for (Media m : media) {
                boolean sent = m.direction.equals("sendonly") || m.direction.equals("sendrecv");
                sdp.append("m=").append(m.kind).append(" 9 ").append(m.proto).append(' ').append(m.formats).append("\r\n")
                        .append("c=IN IP4 0.0.0.0\r\n");
                if (m.mid != null) {
                    sdp.append("a=mid:").append(m.mid).append("\r\n");
                }
                sdp.append(sent ? "a=recvonly\r\n" : "a=inactive\r\n").append("a=rtcp-mux\r\n");
                for (String line : m.codecLines) {
                    sdp.append(line).append("\r\n");
                }
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp.toString()));
        });
    }

    /**
     * Only an answer is accepted here, while the library also lets the app set its own offer.
     */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        runOnSignaling(() -> {
            if (closed || sdp.type != SessionDescription.Type.ANSWER || remoteMedia == null) {
                sdpObserver.onSetFailure("Called in wrong state: " + sdp.type);
                return;
            }
            boolean first = localDescription == null;
            localDescription = sdp;
            observer.onSignalingChange(SignalingState.STABLE);
            sdpObserver.onSetSuccess();
            if (first) {
                Thread receiver = new Thread(this::runTransport, "PeerConnection-receive");
                receiver.setDaemon(true);
                receiver.start();
            }
        });
    }

    /**
     * Every candidate is stored unparsed and accepted at any time. The library returns false for
     * one it cannot parse or one that comes before a remote description.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        synchronized (remoteCandidates) {
            remoteCandidates.add(candidate.sdp);
            remoteCandidates.notifyAll();
        }
        return !closed;
    }

    public void dispose() {
        closed = true;
        synchronized (remoteCandidates) {
            remoteCandidates.notifyAll();
        }
        closeSocket();
        signaling.shutdown();
    }

    private void runOnSignaling(Runnable task) {
        try {
            signaling.execute(task);
        } catch (RejectedExecutionException e) {
            // disposed
        }
    }

    /** Calls the observer on the signalling thread, unless the connection is disposed by then. */
    private void notifyObserver(Consumer<Observer> call) {
        runOnSignaling(() -> {
            if (!closed) {
                call.accept(observer);
            }
        });
    }

    private List<Media> parse(String description) {
        List<Media> list = new ArrayList<>();
        String sessionAddress = null;
        Media media = null;
        for (String line : description.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] parts = line.substring(2).trim().split(" ", 4);
                media = new Media();
                media.kind = parts[0];
                media.port = parts.length > 1 ? parts[1] : "0";
                media.proto = parts.length > 2 ? parts[2] : "UDP/TLS/RTP/SAVPF";
                media.formats = parts.length > 3 ? parts[3] : "";
                media.address = sessionAddress;
                list.add(media);
            } else if (line.startsWith("c=")) {
                String address = line.substring(line.lastIndexOf(' ') + 1).split("/")[0];
                if (media == null) {
                    sessionAddress = address;
                } else {
                    media.address = address;
                }
            } else if (line.startsWith("a=group:BUNDLE")) {
                remoteBundle = line;
            } else if (line.startsWith("a=candidate:")) {
                synchronized (remoteCandidates) {
                    remoteCandidates.add(line.substring(2));
                }
            } else if (media != null) {
                if (line.startsWith("a=mid:")) {
                    media.mid = line.substring(6).trim();
                } else if (line.matches("a=(sendonly|recvonly|sendrecv|inactive)")) {
                    media.direction = line.substring(2);
                } else if (line.startsWith("a=msid:")) {
                    media.streamId = line.substring(7).split(" ")[0];
                } else if (line.startsWith("a=ssrc:") && line.contains(" msid:")) {
                    media.streamId = line.substring(line.indexOf(" msid:") + 6).split(" ")[0];
                } else if (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:") || line.startsWith("a=rtcp-fb:")) {
                    media.codecLines.add(line);
                }
            }
        }
        return list;
    }

    private void runTransport() {
        List<Media> media = remoteMedia;
        Media target = media.get(0);
        for (Media m : media) {
            if (m.kind.equals("video")) {
                target = m;
                break;
            }
        }
        Socket s = new Socket();
        socket = s;
        try {
            // Media flows as plain TCP with no DTLS or SRTP, whereas the library encrypts media
            // unless encryption is turned off in the factory options.
            s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            IceCandidate local = new IceCandidate(media.get(0).mid != null ? media.get(0).mid : "0", 0,
                    "candidate:1 1 tcp 2122260223 127.0.0.1 " + s.getLocalPort() + " typ host");
            // Only one TCP loopback candidate is reported. The library gathers host candidates on
            // each usable network interface, over UDP and also over TCP when the policy allows.
            notifyObserver(o -> o.onIceGatheringChange(IceGatheringState.GATHERING));
            notifyObserver(o -> o.onIceCandidate(local));
            notifyObserver(o -> o.onIceGatheringChange(IceGatheringState.COMPLETE));
            notifyObserver(o -> o.onIceConnectionChange(IceConnectionState.CHECKING));
            s.connect(awaitRemoteAddress(target), 10000);
        } catch (IOException e) {
            closeSocket();
            notifyObserver(o -> o.onIceConnectionChange(IceConnectionState.FAILED));
            return;
        }
        notifyObserver(o -> o.onIceConnectionChange(IceConnectionState.CONNECTED));
        MediaStream stream = new MediaStream("default");
        for (Media m : media) {
            if (m.direction.equals("sendonly") || m.direction.equals("sendrecv")) {
                if (m.streamId != null && stream.audioTracks.isEmpty() && stream.videoTracks.isEmpty()) {
                    stream = new MediaStream(m.streamId);
                }
                String trackId = m.mid != null ? m.mid : m.kind;
                if (m.kind.equals("video")) {
                    stream.videoTracks.add(new VideoTrack(trackId));
                } else if (m.kind.equals("audio")) {
                    stream.audioTracks.add(new AudioTrack(trackId));
                }
            }
        }
        if (!stream.videoTracks.isEmpty()) {
            videoTrack = stream.videoTracks.get(0);
        }
        if (!stream.videoTracks.isEmpty() || !stream.audioTracks.isEmpty()) {
            // Frames wait in the socket until onAddStream has run, so the app can add its sink.
            MediaStream added = stream;
            CountDownLatch streamAdded = new CountDownLatch(1);
            // Only onAddStream is raised. The library also reports each remote track through
            // onAddTrack, which this stub never calls.
            notifyObserver(o -> {
                o.onAddStream(added);
                streamAdded.countDown();
            });
            try {
                streamAdded.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        receiveFrames(s);
        closeSocket();
        notifyObserver(o -> o.onIceConnectionChange(IceConnectionState.DISCONNECTED));
    }

    private void receiveFrames(Socket s) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (!closed) {
                int width = in.readInt();
                int height = in.readInt();
                int counter = in.readInt();
                if (width <= 0 || height <= 0 || (long) width * height > 16_000_000L) {
                    return;
                }
                byte[] pixels = new byte[width * height * 4];
                in.readFully(pixels);
                VideoTrack track = videoTrack;
                if (track != null) {
                    track.deliver(new VideoFrame(new RgbaBuffer(width, height, pixels), 0, counter * 33_333_333L));
                }
            }
        } catch (IOException e) {
            // stream ended or broken
        }
    }

    /** The c=/m= address of the section, else the first remote candidate (waits up to 30 s for one). */
    private InetSocketAddress awaitRemoteAddress(Media target) throws IOException {
        InetSocketAddress address = toAddress(target.address, target.port);
        if (address != null) {
            return address;
        }
        long deadline = System.currentTimeMillis() + CANDIDATE_TIMEOUT_MS;
        synchronized (remoteCandidates) {
            while (!closed) {
                for (String candidate : remoteCandidates) {
                    String[] parts = candidate.trim().split(" ");
                    address = parts.length > 5 ? toAddress(parts[4], parts[5]) : null;
                    if (address != null) {
                        return address;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    remoteCandidates.wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        throw new IOException("No remote address");
    }

    private static InetSocketAddress toAddress(String host, String port) {
        try {
            int p = Integer.parseInt(port);
            if (host == null || host.equals("0.0.0.0") || p <= 0 || p == 9 || p > 65535) {
                return null;
            }
            return new InetSocketAddress(host, p);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void closeSocket() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}

/*
 * Runs a WebRTC peer connection that answers a remote offer and shows the incoming video in a
 * VideoSink, and reports progress through PeerConnectionEvents. Most public methods only queue
 * work on one single-thread executor, so the queued tasks run one at a time in the order the calls
 * were made. The expected call order is initialize, createPeerConnection, setRemoteDescription
 * with the offer, createAnswer, then addRemoteIceCandidate as candidates arrive, and finally
 * close. The two observers receive WebRTC callbacks and send most of their work back to the same
 * executor, where it reaches the events listener. The answer that is produced comes back through
 * onLocalDescriptionReady.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import app.connectivity.Logger;

class PeerConnectionClient {

    //-------------------------------------------------------------------------------------
    //--                                inner types
    //-------------------------------------------------------------------------------------

    public interface PeerConnectionEvents {

        /**
         * Callback alerting when SDP answer is ready.
         *
         * @param description SDP answer.
         */
        void onLocalDescriptionReady(SessionDescription description);

        /**
         * Callback alerting when an ICE candidate is ready.
         *
         * @param candidate Ice candidate.
         */
        void onIceCandidate(IceCandidate candidate);

        /**
         * Callback alerting when ICE has finally disconnected.
         */
        void onIceDisconnected();

        /**
         * Callback alerting when connection is closed.
         */
        void onClosed();

        /**
         * Callback alerting when connected
         */
        void onConnected();

        /**
         * Callback alerting when a problem occurred
         */
        void onError(String description);
    }

    /**
     * Implementation detail: observe ICE & stream changes and react accordingly.
     */
    private class PeerObserverImpl implements PeerConnection.Observer {

        /**
         * Signaling, gathering, candidate removal, data channel, renegotiation and track callbacks
         * are only logged; the behaviour comes from onIceConnectionChange, onIceCandidate,
         * onAddStream and onRemoveStream.
         */
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Logger.debug(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            // CONNECTED maps to onConnected and DISCONNECTED maps to onIceDisconnected. FAILED is
            // only logged, and every other state is ignored.
            Logger.debug(TAG, "onIceConnectionChange: " + newState.name());
            try {
                // The listener is called on the executor thread, so it never runs at the same time
                // as a queued close or initialize that replaces events.
                executor.execute(() -> {
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        events.onConnected();
                    }
                    else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                        events.onIceDisconnected();
                    }
                    else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        Logger.debug(TAG, "ICE connection failed.");
                    }
                });
            }
            catch (Exception ex) {
                Logger.error(TAG, "Failed onIceConnectionChange: ", ex);
                // The exception is logged and then rethrown, so the calling WebRTC thread still
                // receives it.
                throw ex;
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Logger.debug(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Logger.debug(TAG, "IceGatheringState: " + newState);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            Logger.debug(TAG, "onIceCandidate");
            // Each locally gathered candidate is handed to the listener on the executor thread.
            // The remote side must receive it to complete ICE.
            executor.execute(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            Logger.debug(TAG, "onIceCandidatesRemoved");
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            Logger.debug(TAG, "onAddStream");
            executor.execute(() -> {
                // A stream that arrives after closeInternal has disposed the connection is
                // ignored.
                if (peerConnection == null) {
                    return;
                }
                // Streams with more than one audio or video track are rejected. A stream with no
                // video track, for example an audio-only stream, changes nothing.
                if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                    Logger.debug(TAG, "onAddStream error: " + stream);
                    return;
                }
                if(stream.videoTracks.size() == 1){
                    Logger.debug(TAG, "onAddStream video tracks");
                    // The track is kept so that updateVideoSinks can later move it to a different
                    // sink. Frames go to whatever remoteSink holds at this moment.
                    videoTrack = stream.videoTracks.get(0);
                    videoTrack.setEnabled(true);
                    videoTrack.addSink(remoteSink);
                }
            });
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
            Logger.debug(TAG, "onRemoveStream");
            // After this, updateVideoSinks returns early until onAddStream supplies a new track.
            executor.execute(() -> videoTrack = null);
        }

        @Override
        public void onDataChannel(DataChannel dc) {
            Logger.debug(TAG, "onDataChannel");
        }

        @Override
        public void onRenegotiationNeeded() {
            Logger.debug(TAG, "onRenegotiationNeeded");
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            Logger.debug(TAG, "onAddTrack");
        }
    }

    /**
     * Implementation detail: handle answer creation/signaling and error handling.
     */
    private class SdpObserverImpl implements SdpObserver {

        @Override
        public void onCreateSuccess(final SessionDescription sessionDescription) {
            Logger.debug(TAG, "onCreateSuccess");
            // Only the first description created after initialize is used. Later successes are
            // logged and dropped, because initialize is the only place that resets
            // localDescription.
            if (localDescription != null) {
                Logger.error(TAG, "SDP already created");
                return;
            }
            String sdp = sessionDescription.description;
            // The created description is applied as the local description on the executor. That
            // call succeeds through onSetSuccess, which then reports the description as ready.
            SessionDescription localDescr = new SessionDescription(sessionDescription.type, sdp);
            localDescription = localDescr;

            executor.execute(() -> {
                if (peerConnection != null) {
                    Logger.debug(TAG, "Set local SDP from " + sessionDescription.type);
                    peerConnection.setLocalDescription(sdpObserver, localDescr);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            Logger.debug(TAG, "onSetSuccess");
            // One callback serves both setRemoteDescription and setLocalDescription. The two cases
            // are told apart by whether the connection already has a local description. After only
            // the remote offer is set it has none, so only a log line follows.
            executor.execute(() -> {
                if (peerConnection == null) {
                    Logger.debug(TAG, "onSetSuccess peerconnection null");
                    return;
                }
                if (peerConnection.getLocalDescription() != null) {
                    Logger.debug(TAG, "Local SDP set successfully");
                    events.onLocalDescriptionReady(localDescription);
                }
                else {
                    Logger.debug(TAG, "Remote SDP set successfully");
                }

            });
        }

        @Override
        public void onCreateFailure(String error) {
            Logger.error(TAG, "Error creating: " + error);
            // Failures are reported straight from the WebRTC callback thread with the library's
            // error text, not through the executor.
            events.onError(error);
        }

        @Override
        public void onSetFailure(String error) {
            Logger.error(TAG, "Error setting: " + error);
            events.onError(error);
        }
    }

    //-------------------------------------------------------------------------------------
    //--                            members
    //-------------------------------------------------------------------------------------

    @NonNull
    private final static String TAG = "PeerConnectionClient";
    private final PeerObserverImpl peerObserver = new PeerObserverImpl();
    private final SdpObserverImpl sdpObserver = new SdpObserverImpl();
    /**
     * This single thread orders every queued task. Most fields below are read and written only
     * from it.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    @Nullable
    private PeerConnectionFactory factory;
    @Nullable
    private PeerConnection peerConnection;
    @Nullable
    private SessionDescription localDescription;
    @Nullable
    private VideoSource videoSource;
    @Nullable
    private VideoTrack videoTrack;
    @Nullable
    private MediaConstraints mediaConstraints;
    /**
     * Holds the current destination for remote video. It is written on the caller's thread and
     * read later by onAddStream.
     */
    @Nullable
    private VideoSink remoteSink;
    /**
     * Null until the task queued by initialize runs, and null again after closeInternal has called
     * onClosed.
     */
    @Nullable
    private PeerConnectionEvents events;

    public void close() {
        // Work queued before close runs first. The listener receives onClosed only if initialize
        // had set one.
        executor.execute(this::closeInternal);
    }

    void setRemoteDescription(SessionDescription sdp){
        Logger.debug(TAG, "setRemoteDescription");
        executor.execute(() -> setRemoteDescriptionInternal(sdp));
    }

    void setRemoteSink(VideoSink sink) {
        // The old sink is captured here so the queued task can detach it from the track. If no
        // track exists yet, the task does nothing, and onAddStream later attaches whatever
        // remoteSink holds.
        VideoSink oldSink = remoteSink;
        remoteSink = sink;
        executor.execute(() -> updateVideoSinks(oldSink, sink));
    }

    void addRemoteIceCandidate(IceCandidate candidate) {
        Logger.debug(TAG, "addRemoteIceCandidate");
        executor.execute(() -> addIceCandidateInternal(candidate));
    }

    void createAnswer(){
        // WebRTC creates an answer only after a remote offer has been set, so setRemoteDescription
        // must be queued first. Without a connection, nothing happens.
        executor.execute(this::createAnswerInternal);
    }

    void createPeerConnection(VideoSink renderedRemoteSink){
        remoteSink = renderedRemoteSink;
        // factory is read on the executor, after the task that initialize queued has built it.
        executor.execute(() -> {
            // If initialize was never called, the connection is not built and later queued calls
            // become no-ops.
            if (factory == null) {
                Logger.error(TAG, "Creating peer connection without initializing factory");
                return;
            }
            createPeerConnectionInternal();
        });
    }

    void initialize(final Context context, final EglBase.Context renderEGLContext, final PeerConnectionEvents events) {
        // The fields are reset on the executor, after a queued close has run. A connection still
        // open from an earlier initialize is disposed first.
        executor.execute(() -> {
            closeInternal();
            // closeInternal has already sent onClosed to the previous listener and cleared it, so
            // the new listener receives no close event for the old session.
            this.events = events;
            localDescription = null;
            videoTrack = null;
            initializeFactoryInternal(context, renderEGLContext);
        });
    }

    boolean isConnected(){
        // Reports whether a PeerConnection object exists, not whether ICE has reached CONNECTED.
        return peerConnection != null;
    }

    //-------------------------------------------------------------------------------------
    //--                            private methods
    //-------------------------------------------------------------------------------------

    /**
     * Thread safe calls
     */
    private void closeInternal() {
        try {
            Logger.debug(TAG, "Closing peer connection");

            // Resources are disposed in this order: connection, then video source, then the
            // factory that created them. The factory is left until last.
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }

            Logger.debug(TAG, "Closing video source");
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }

            Logger.debug(TAG, "Closing peer connection factory");
            if (factory != null) {
                factory.dispose();
                factory = null;
            }

            Logger.debug(TAG, "Closing peer connection done");
            if (events != null) {
                events.onClosed();
                events = null;
            }
        }
        catch (Exception ex) {
            Logger.error(TAG, "Failed to close: ", ex);
            throw ex;
        }
    }

    /**
     * Thread safe calls
     */
    private void createPeerConnectionInternal() {
        try {
            createMediaConstraints();
            createPeerConnectionNow();
        }
        catch (Exception ex) {
            // The exception is logged and rethrown, so the executor task still fails.
            Logger.error(TAG, "Failed to create peer connection: ", ex);
            throw ex;
        }
    }

    /**
     * Thread safe calls
     */
    private void createAnswerInternal(){
        if (peerConnection != null) {
            Logger.debug(TAG, "Creating ANSWER");
            // mediaConstraints was filled by createMediaConstraints when the connection was
            // created.
            peerConnection.createAnswer(sdpObserver, mediaConstraints);
        }
    }

    /**
     * Thread safe calls
     */
    private void addIceCandidateInternal(IceCandidate candidate) {
        if (peerConnection != null) {
            peerConnection.addIceCandidate(candidate);
        }
    }

    /**
     * Thread safe calls
     */
    private void initializeFactoryInternal(final Context context, final EglBase.Context eglContext){
        initializeFactory(context, eglContext);
    }

    /**
     * Thread safe calls
     */
    private void setRemoteDescriptionInternal(SessionDescription sdp) {
        if (peerConnection == null) {
            Logger.debug(TAG, "setRemoteDescription peerconnection null");
            return;
        }

        Logger.debug(TAG, "setRemoteDescription execute");
        // The offer is copied into a new SessionDescription with the same type and text before it
        // is applied.
        SessionDescription sdpRemote = new SessionDescription(sdp.type, sdp.description);
        peerConnection.setRemoteDescription(sdpObserver, sdpRemote);
    }

    /**
     * Thread safe calls
     */
    private void updateVideoSinks(VideoSink oldSink, VideoSink newSink) {
        // This returns early when no track exists yet. The new sink is already stored in
        // remoteSink, and onAddStream attaches it when the track arrives.
        if (peerConnection == null || videoTrack == null) {
            return;
        }
        if(oldSink != null){
            videoTrack.removeSink(oldSink);
        }

        if(newSink != null){
            videoTrack.addSink(newSink);
        }
    }

    private void createMediaConstraints(){
        // These constraints ask to receive both audio and video. createAnswer passes them in.
        mediaConstraints = new MediaConstraints();
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
        mediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
    }

    private void initializeFactory(final Context context, final EglBase.Context eglContext){
        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(context);
        // The process-wide WebRTC initialization has to happen before the factory builder is used.
        PeerConnectionFactory.initialize(builder.createInitializationOptions());
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // A mask of 0 ignores no network adapter types.
        options.networkIgnoreMask = 0;
        options.disableEncryption = false;
        options.disableNetworkMonitor = false;
        // The hardware codecs share the renderer's EGL context. The two true flags enable the
        // Intel VP8 encoder and H.264 High Profile.
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(eglContext, true, true);
        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(eglContext);

        factory = PeerConnectionFactory.builder().setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .setOptions(options)
                .createPeerConnectionFactory();

        Logger.debug(TAG, "Peer connection factory created");
    }

    private void createPeerConnectionNow() {
        if (factory == null) {
            Logger.error(TAG, "Peerconnection factory is not created");
            return;
        }
        Logger.debug(TAG, "Creating peer connection");

        // With no ICE servers, only local host candidates are gathered, so the two peers must
        // reach each other directly.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // Only UDP candidates are used. All media shares one transport with RTCP multiplexed, and
        // gathering continues while the network changes.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;

        // Use ECDSA keys.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
        rtcConfig.enableDtlsSrtp = true;

        peerConnection = factory.createPeerConnection(rtcConfig, peerObserver);
        // If creation returns null, isConnected stays false and every later queued operation skips
        // its work.
        Logger.debug(TAG, peerConnection != null ? "Peer connection created" : "Peer connection creation failed");
    }
}

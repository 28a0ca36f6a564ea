/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

/** A received audio track: nothing is played. */
public class AudioTrack extends MediaStreamTrack {

    /**
     * Built from an id string, where the library's AudioTrack wraps a native track handle.
     */
    AudioTrack(String id) {
        super(id);
    }
}

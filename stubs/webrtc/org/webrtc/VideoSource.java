/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

/** Type of a local video source: the app sends no video, so there is nothing to free. */
public class VideoSource {

    /**
     * Does nothing, unlike WebRTC's dispose, which frees the native source.
     */
    public void dispose() {
    }
}

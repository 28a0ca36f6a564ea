/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

/** The renderers of the stand-in draw nothing, so the drawer has no state. */
public class GlRectDrawer implements RendererCommon.GlDrawer {

    public GlRectDrawer() {
    }
}

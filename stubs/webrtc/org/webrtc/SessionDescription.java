/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

public class SessionDescription {

    public enum Type {
        OFFER, PRANSWER, ANSWER, ROLLBACK;

        public String canonicalForm() {
            return name().toLowerCase(java.util.Locale.US);
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}

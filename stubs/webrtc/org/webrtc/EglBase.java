/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

/** No EGL here: the context is only a token that ties renderers and decoders together. */
public interface EglBase {

    interface Context {
    }

    /**
     * Empty here, while the library's CONFIG_PLAIN holds EGL config attributes.
     */
    int[] CONFIG_PLAIN = {};

    static EglBase create() {
        final Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}

/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {

    public static class KeyValuePair {
        private final String key;
        private final String value;

        public KeyValuePair(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return key + ": " + value;
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();
}

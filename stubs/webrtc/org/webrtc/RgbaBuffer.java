/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

/** A frame as the camera stand-in sends it: width x height pixels, row by row, as ARGB ints. */
class RgbaBuffer implements VideoFrame.Buffer {

    final int[] argb;
    private final int width;
    private final int height;

    /** rgba: 4 bytes a pixel in the order R, G, B, A. */
    RgbaBuffer(int width, int height, byte[] rgba) {
        this.width = width;
        this.height = height;
        argb = new int[width * height];
        for (int i = 0, p = 0; i < argb.length; i++, p += 4) {
            argb[i] = (rgba[p + 3] & 0xff) << 24 | (rgba[p] & 0xff) << 16 | (rgba[p + 1] & 0xff) << 8 | (rgba[p + 2] & 0xff);
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}

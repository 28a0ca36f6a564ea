/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

/** EglRenderer that reports the first frame and every change of the frame size to its events. */
public class SurfaceEglRenderer extends EglRenderer {

    private final Object layoutLock = new Object();
    private RendererCommon.RendererEvents rendererEvents;
    private boolean isRenderingPaused;
    private boolean isFirstFrameRendered;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;

    public SurfaceEglRenderer(String name) {
        super(name);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (layoutLock) {
            this.rendererEvents = rendererEvents;
            isFirstFrameRendered = false;
            rotatedFrameWidth = 0;
            rotatedFrameHeight = 0;
            frameRotation = 0;
        }
        super.init(sharedContext, configAttributes, drawer);
    }

    @Override
    public void setFpsReduction(float fps) {
        synchronized (layoutLock) {
            isRenderingPaused = fps == 0f;
        }
        super.setFpsReduction(fps);
    }

    @Override
    public void disableFpsReduction() {
        synchronized (layoutLock) {
            isRenderingPaused = false;
        }
        super.disableFpsReduction();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (layoutLock) {
            if (!isRenderingPaused && rendererEvents != null) {
                if (!isFirstFrameRendered) {
                    isFirstFrameRendered = true;
                    rendererEvents.onFirstFrameRendered();
                }
                if (rotatedFrameWidth != frame.getRotatedWidth() || rotatedFrameHeight != frame.getRotatedHeight()
                        || frameRotation != frame.getRotation()) {
                    rendererEvents.onFrameResolutionChanged(frame.getBuffer().getWidth(),
                            frame.getBuffer().getHeight(), frame.getRotation());
                    rotatedFrameWidth = frame.getRotatedWidth();
                    rotatedFrameHeight = frame.getRotatedHeight();
                    frameRotation = frame.getRotation();
                }
            }
        }
        super.onFrame(frame);
    }
}

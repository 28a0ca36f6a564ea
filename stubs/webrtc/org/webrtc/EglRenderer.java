/*
 * Stand-in for WebRTC's Android library (org.webrtc): its native media engine and renderers cannot
 * run on this host. Only the members the app calls; PeerConnection.java tells what the stand-in
 * does and the frame format it receives.
 */
package org.webrtc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Draws nothing: on its render thread it takes the latest frame (subject to the fps reduction) and
 * hands it as a bitmap to each added FrameListener, once.
 */
public class EglRenderer implements VideoSink {

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private static class FrameListenerAndScale {
        final FrameListener listener;
        final float scale;

        FrameListenerAndScale(FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    protected final String name;

    private final Object handlerLock = new Object();
    private Handler renderThreadHandler;
    // Touched on the render thread only.
    private final List<FrameListenerAndScale> frameListeners = new ArrayList<>();
    private Surface surface;

    private final Object frameLock = new Object();
    private VideoFrame pendingFrame;

    private final Object fpsReductionLock = new Object();
    private long minRenderPeriodNs;
    private long nextFrameTimeNs;

    private volatile boolean mirror;

    public EglRenderer(String name) {
        this.name = name;
    }

    /**
     * The shared context, config attributes and drawer are ignored and only the render thread
     * starts, whereas the library also creates its EGL context here.
     */
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (handlerLock) {
            if (renderThreadHandler != null) {
                throw new IllegalStateException(name + "Already initialized");
            }
            HandlerThread renderThread = new HandlerThread(name + "EglRenderer");
            renderThread.start();
            renderThreadHandler = new Handler(renderThread.getLooper());
        }
    }

    public void release() {
        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                return;
            }
            renderThreadHandler.getLooper().quitSafely();
            renderThreadHandler = null;
        }
        synchronized (frameLock) {
            pendingFrame = null;
        }
    }

    public void createEglSurface(Surface surface) {
        // Only remembers the surface and never draws on it, unlike the library, which makes an EGL
        // window surface to render into.
        postToRenderThread(() -> this.surface = surface);
    }

    public void releaseEglSurface(Runnable completionCallback) {
        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                completionCallback.run();
                return;
            }
            renderThreadHandler.postAtFrontOfQueue(() -> {
                surface = null;
                completionCallback.run();
            });
        }
    }

    public void addFrameListener(FrameListener listener, float scale) {
        postToRenderThread(() -> frameListeners.add(new FrameListenerAndScale(listener, scale)));
    }

    public void removeFrameListener(FrameListener listener) {
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                return;
            }
            if (Thread.currentThread() == renderThreadHandler.getLooper().getThread()) {
                throw new RuntimeException("removeFrameListener must not be called on the render thread.");
            }
            renderThreadHandler.post(() -> {
                for (int i = frameListeners.size() - 1; i >= 0; i--) {
                    if (frameListeners.get(i).listener == listener) {
                        frameListeners.remove(i);
                    }
                }
                latch.countDown();
            });
        }
        ThreadUtils.awaitUninterruptibly(latch);
    }

    /** fps 0 stops rendering; a positive value caps the rate. */
    public void setFpsReduction(float fps) {
        synchronized (fpsReductionLock) {
            minRenderPeriodNs = fps <= 0 ? Long.MAX_VALUE : (long) (1e9 / fps);
            nextFrameTimeNs = System.nanoTime();
        }
    }

    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    /** Nothing is drawn, so there is no image to clear. */
    public void clearImage() {
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                return;
            }
            boolean queued;
            synchronized (frameLock) {
                queued = pendingFrame == null;
                // The frame is kept without retain(), and a replaced frame is not released, unlike
                // the library, which retains each queued frame and releases those it drops.
                pendingFrame = frame;
            }
            if (queued) {
                renderThreadHandler.post(this::renderFrameOnRenderThread);
            }
        }
    }

    private void postToRenderThread(Runnable runnable) {
        synchronized (handlerLock) {
            if (renderThreadHandler != null) {
                renderThreadHandler.post(runnable);
            }
        }
    }

    private void renderFrameOnRenderThread() {
        VideoFrame frame;
        synchronized (frameLock) {
            frame = pendingFrame;
            pendingFrame = null;
        }
        if (frame == null) {
            return;
        }
        // No surface is needed, so listeners get frames even before createEglSurface, while the
        // library drops every frame while it has no EGL surface.
        synchronized (fpsReductionLock) {
            if (minRenderPeriodNs == Long.MAX_VALUE) {
                return;
            }
            if (minRenderPeriodNs > 0) {
                long now = System.nanoTime();
                if (now < nextFrameTimeNs) {
                    return;
                }
                nextFrameTimeNs = Math.max(nextFrameTimeNs + minRenderPeriodNs, now);
            }
        }
        List<FrameListenerAndScale> listeners = new ArrayList<>(frameListeners);
        frameListeners.clear();
        for (FrameListenerAndScale item : listeners) {
            item.listener.onFrame(toBitmap(frame, item.scale));
        }
    }

    /** The frame turned upright by its rotation and scaled; null for a scale that leaves no pixel. */
    private static Bitmap toBitmap(VideoFrame frame, float scale) {
        int width = (int) (scale * frame.getRotatedWidth());
        int height = (int) (scale * frame.getRotatedHeight());
        if (width == 0 || height == 0) {
            return null;
        }
        VideoFrame.Buffer buffer = frame.getBuffer();
        if (!(buffer instanceof RgbaBuffer)) {
            // A buffer other than RgbaBuffer gives a blank bitmap of the right size, whereas the
            // library draws any buffer type.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Bitmap source = Bitmap.createBitmap(((RgbaBuffer) buffer).argb, buffer.getWidth(), buffer.getHeight(),
                Bitmap.Config.ARGB_8888);
        if (frame.getRotation() == 0 && scale == 1f) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(frame.getRotation());
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}

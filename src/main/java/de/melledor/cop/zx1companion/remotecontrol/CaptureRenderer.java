/*
 * Draws incoming WebRTC video frames onto a SurfaceView through its own SurfaceEglRenderer, and
 * grabs a full-size Bitmap of one rendered frame in every 41 for Companion.submitFrame. It sizes
 * the view from the decoded frame size or, before a resolution is known, from a default aspect
 * ratio minus a reserved strip. onFrame drives the capture by posting a one-shot frame listener to
 * a private HandlerThread, and the listener removes itself after one bitmap. Frame size is written
 * on the main thread from renderer events and read by onMeasure and updateSurfaceSize under
 * frameLock. ensureInitialized must run on the main thread before frames can be drawn, and release
 * ends both the GL renderer and the listener thread.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import androidx.annotation.Nullable;

import app.connectivity.Logger;

import de.melledor.cop.zx1companion.Companion;

import app.camera.ScreenOrientation;

import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceEglRenderer;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;

public class CaptureRenderer extends SurfaceViewRenderer
{
    private static final String TAG = "CaptureRenderer";

    //Use this variable to set your default aspect ratio
    private float              defaultAspectRatio;
    /**
     * Pixels taken from the width in landscape or from the height otherwise before measuring,
     * unless the offered space is not larger than this.
     */
    private int                                reservedSize;

    //This limits how often the frame capture listener is added
    private static final int FRAME_CALLBACK_RATE = 40;

    private final String resourceName;

    /**
     * Every rendering, listener, mirror and surface call in this class goes to this instance.
     */
    private final SurfaceEglRenderer eglRenderer;

    private final HandlerThread renderThread;
    private final Handler       renderHandler;

    private boolean initialized;
    private boolean hardwareScalerEnabled;

    /**
     * Last size passed to setFixedSize; both are 0 while the surface follows the layout.
     */
    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Starts true so the first rendered frame is captured; only onFrame changes this flag and
     * frameCounter.
     */
    private boolean captureNextFrame = true;
    private int     frameCounter = 0;

    /**
     * Frame size after rotation, 0 until the renderer reports a resolution; both writers run on
     * the main thread and hold frameLock.
     */
    private int     frameWidth;
    private int     frameHeight;

    private final RendererCommon.VideoLayoutMeasure layoutMeasure = new RendererCommon.VideoLayoutMeasure();

    // This object is used to synchronize frameWidth/frameHeight.
    private final Object frameLock = new Object();

    private boolean paused = false;

    /**
     * Rotation in degrees that replaces each frame's own rotation when non-zero.
     */
    private int forcedRotation = 0;

    public CaptureRenderer(
        Context context,
        @Nullable
        AttributeSet attrs)
    {
        super(context, attrs);

        resourceName  = getResourceName();

        this.eglRenderer = new SurfaceEglRenderer(resourceName);

        // The view registers itself as its holder's callback, so the surfaceCreated and
        // surfaceDestroyed overrides below run for its surface.
        getHolder().addCallback(this);

        // Frame listener changes are posted to this thread. EglRenderer refuses to remove a
        // listener from its own render thread, which is where captureFrameListener runs, and removal
        // waits for that thread.
        renderThread = new HandlerThread(TAG);
        renderThread.start();
        // Everything posted to this handler runs in order on the one listener thread.
        renderHandler = new Handler(renderThread.getLooper());
    }

    public boolean isInitialized()
    {
        return this.initialized;
    }

    /**
     * Runs at most once until release() clears the flag again. It must be called on the main
     * thread. release() also ends the frame listener thread, so a released view is discarded, not
     * set up again.
     */
    public void ensureInitialized(EglBase.Context renderEGLContext)
    {
        if (!initialized)
        {
            initializeRenderer(renderEGLContext, new GlRectDrawer());
            initialized = true;
        }
    }

    private void initializeRenderer(EglBase.Context renderEGLContext, RendererCommon.GlDrawer drawer)
    {
        ThreadUtils.checkIsOnMainThread();

        // Clearing the size makes onMeasure fall back to the default aspect ratio until a new
        // resolution is reported.
        synchronized (this.frameLock)
        {
            this.frameWidth = 0;
            this.frameHeight = 0;
        }

        // Registers rendererEvents, whose resolution callback is what later fills frameWidth and
        // frameHeight.
        eglRenderer.init(renderEGLContext, rendererEvents, EglBase.CONFIG_PLAIN, drawer);
    }

    @Override
    public void addFrameListener(EglRenderer.FrameListener listener, float scale)
    {
        // Additions run on the same thread as removals, so they keep the order in which they were
        // requested.
        renderHandler.post(() -> addFrameListenerOnRenderThread(listener, scale));
    }

    private void addFrameListenerOnRenderThread(EglRenderer.FrameListener listener, float scale)
    {
        eglRenderer.addFrameListener(listener, scale);
    }

    private final EglRenderer.FrameListener captureFrameListener = new EglRenderer.FrameListener()
    {
        @Override
        public void onFrame(Bitmap bitmap)
        {
            // The bitmap is full size because addCaptureFrameListener asks for scale 1.
            Companion.getInstance().submitFrame(bitmap);
            // Removal is requested right after submitting, so the listener does not stay attached
            // for later frames; it takes effect when the listener thread runs it.
            removeFrameListener(this);
        }
    };

    private void addCaptureFrameListener()
    {
        addFrameListener(captureFrameListener, 1f);
    }

    @Override
    public void removeFrameListener(EglRenderer.FrameListener listener)
    {
        renderHandler.post(() -> removeFrameListenerOnRenderThread(listener));
    }

    public void setDefaultAspectRatio(float defaultAspectRatio)
    {
        Logger.debug(TAG, "setDefaultAspectRatio(" + defaultAspectRatio + ")");
        this.defaultAspectRatio = defaultAspectRatio;
    }

    public void setReservedSize(int reservedSize)
    {
        Logger.debug(TAG, "setReservedWidth(" + reservedSize + ")");
        this.reservedSize = reservedSize;
    }

    private void removeFrameListenerOnRenderThread(EglRenderer.FrameListener listener)
    {
        this.eglRenderer.removeFrameListener(listener);
    }

    /**
     * Lets the surface be sized to the video frame instead of the layout. This is disabled by default.
     *
     * @param enabled Whether to allow hardware scaler.
     */
    @Override
    public void setEnableHardwareScaler(boolean enabled)
    {
        ThreadUtils.checkIsOnMainThread();
        this.hardwareScalerEnabled = enabled;
        updateSurfaceSize();
    }

    @Override
    public void setScalingType(RendererCommon.ScalingType scalingType)
    {
        ThreadUtils.checkIsOnMainThread();
        this.layoutMeasure.setScalingType(scalingType);
        // Posted so the surface update and relayout run on a later pass of the main loop, not
        // inside this call.
        post(this::refreshLayout);
    }

    private void refreshLayout()
    {
        updateSurfaceSize();
        requestLayout();
    }

    /**
     * Keeps the spec's mode and shrinks its size by reservedSize, e.g. 1080 with 200 reserved
     * becomes 880; a size of 200 or less is returned unchanged, so the result never reaches zero
     * or below.
     */
    private int getReservedMeasureSpec(int
                                           measureSpec,
                                       int reservedSize)
    {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (size > reservedSize)
        {
            measureSpec = MeasureSpec.makeMeasureSpec(size - reservedSize, mode);
        }
        return measureSpec;
    }

    @Override
    protected void onMeasure(
        int widthSpec,
        int heightSpec)
    {
        ThreadUtils.checkIsOnMainThread();

        // Orientation picks which side gives up the reserved space and which fallback sizing
        // applies.
        ScreenOrientation orientation = getCurrentOrientation();

        if (orientation == ScreenOrientation.LANDSCAPE)
        {
            widthSpec = getReservedMeasureSpec(widthSpec, reservedSize);
        }
        else
        {
            heightSpec = getReservedMeasureSpec(heightSpec, reservedSize);
        }

        Point size;
        synchronized (this.frameLock)
        {
            // No resolution is known yet, so sizing uses defaultAspectRatio; in portrait the ratio
            // is applied with width and height swapped.
            if (this.frameWidth == 0 || this.frameHeight == 0)
            {
                if (orientation == ScreenOrientation.PORTRAIT)
                {
                    size = getRotatedMeasuredSize(widthSpec, heightSpec);
                }
                else
                {
                    size = getAspectMeasuredSize(widthSpec, heightSpec);
                }
            }
            else
            {
                // Once a frame size is known, the WebRTC layout measure fits it to the specs
                // according to the chosen scaling type.
                size = layoutMeasure.measure(widthSpec, heightSpec, this.frameWidth, this.frameHeight);
            }
        }

        Logger.debug(TAG, "onMeasure(" + MeasureSpec.toString(widthSpec) + ", " + MeasureSpec.toString(heightSpec) + ") -> " + size);

        setMeasuredDimension(size.x, size.y);
    }

    @Override
    protected void onLayout(
        boolean changed,
        int left,
        int top,
        int right,
        int bottom)
    {
        ThreadUtils.checkIsOnMainThread();
        // The view's width and height are final at layout, so the hardware-scaled surface size is
        // recomputed from them here.
        updateSurfaceSize();
        requestLayout();
    }

    public void setForcedRotation(int forcedRotation)
    {
        this.forcedRotation = forcedRotation;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!paused) {
            try {
                if (frame.getBuffer().getWidth() == 0 || frame.getBuffer().getHeight() == 0) {
                    Logger.debug(TAG, "Frame is zero size");
                } else {
                    if (forcedRotation != 0) {
                        // Buffer and timestamp are kept and only the rotation is replaced, so the
                        // rotated size the renderer reports follows the forced rotation.
                        frame = new VideoFrame(frame.getBuffer(), forcedRotation, frame.getTimestampNs());
                    }
                    if (captureNextFrame)
                    {
                       // The add goes to the listener thread, where addCaptureFrameListener posts
                       // it again through addFrameListener, so the listener is attached shortly
                       // after this frame, not necessarily for it.
                       renderHandler.post(this::addCaptureFrameListener);
                        frameCounter++;
                        captureNextFrame = false;
                    }
                    else
                    {
                        frameCounter++;
                        if (frameCounter > FRAME_CALLBACK_RATE)
                        {
                            captureNextFrame = true;
                            frameCounter = 0;
                        }
                    }

                    // Zero-size frames never reach the renderer, and any exception from rendering
                    // is logged here instead of being thrown to the video source.
                    this.eglRenderer.onFrame(frame);
                }
            } catch (Exception ex) {
                Logger.error(TAG, "Rendering error", ex);
            }
        }
    }

    private final RendererCommon.RendererEvents rendererEvents = new RendererCommon.RendererEvents() {
        @Override
        public void onFirstFrameRendered() {
            Logger.debug(TAG, "onFirstFrameRendered()");
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            Logger.debug(TAG, "onFrameResolutionChanged(" +videoWidth + ", " + videoHeight+ ", " + rotation);
            // Rotations of 90 and 270 swap the sides, so a 1920x1080 frame at 90 is stored as 1080
            // wide and 1920 high.
            final int rotatedWidth = (rotation == 0 || rotation == 180) ? videoWidth : videoHeight;
            final int rotatedHeight = (rotation == 0 || rotation == 180) ? videoHeight : videoWidth;
            // Posted to the main thread because updateSurfaceSize checks that it runs there.
            CaptureRenderer.this.post(() ->
            {
                synchronized (frameLock)
                {
                    CaptureRenderer.this.frameWidth = rotatedWidth;
                    CaptureRenderer.this.frameHeight = rotatedHeight;
                }
                updateSurfaceSize();
                requestLayout();
            });
        }
    };

    private ScreenOrientation getCurrentOrientation()
    {
        return ScreenOrientation.fromOrientationCode(getResources().getConfiguration().orientation);
    }

    /**
     * Builds the renderer name prefix from the id's entry name followed by a colon; a view whose
     * id cannot be resolved gets an empty prefix.
     */
    private String getResourceName() {
        try {
            return getResources().getResourceEntryName(getId()) + ": ";
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    private void updateSurfaceSize() {
        ThreadUtils.checkIsOnMainThread();
        synchronized(frameLock) {
            // A fixed size is used only with the hardware scaler on and both the frame and the
            // view sized; otherwise the surface follows the layout.
            if (this.hardwareScalerEnabled && this.frameWidth != 0 && this.frameHeight != 0 && this.getWidth() != 0 && this.getHeight() != 0) {
                float layoutAspectRatio = (float)this.getWidth() / (float)this.getHeight();
                float frameAspectRatio = (float)this.frameWidth / (float)this.frameHeight;
                int drawnFrameWidth;
                int drawnFrameHeight;
                // Crops the frame to the view's aspect ratio, e.g. a 500x1000 view (0.5) and a
                // 1280x720 frame (1.78) give 360x720, which the caps below leave as 360x720.
                if (frameAspectRatio > layoutAspectRatio) {
                    drawnFrameWidth = (int)((float)this.frameHeight * layoutAspectRatio);
                    drawnFrameHeight = this.frameHeight;
                } else {
                    drawnFrameWidth = this.frameWidth;
                    drawnFrameHeight = (int)((float)this.frameWidth / layoutAspectRatio);
                }

                // Caps each side at the view's size, so the requested surface is never larger than
                // the view.
                int width = Math.min(this.getWidth(), drawnFrameWidth);
                int height = Math.min(this.getHeight(), drawnFrameHeight);
                Logger.debug(TAG, "updateSurfaceSize. Layout size: " + this.getWidth() + "x" + this.getHeight() + ", frame size: " + this.frameWidth + "x" + this.frameHeight + ", requested surface size: " + width + "x" + height + ", old surface size: " + this.surfaceWidth + "x" + this.surfaceHeight);
                // setFixedSize runs only when the size differs, which avoids a surface change on
                // every layout pass.
                if (width != this.surfaceWidth || height != this.surfaceHeight)
                {
                    this.surfaceWidth = width;
                    this.surfaceHeight = height;
                    this.getHolder().setFixedSize(width, height);
                }
            } else {
                this.surfaceWidth = this.surfaceHeight = 0;
                this.getHolder().setSizeFromLayout();
            }

        }
    }

    Point getRotatedMeasuredSize(int widthSpec, int heightSpec)
    {
        // Swaps the specs going in and the result coming out, e.g. ratio 1.5 in a 500x1000 area
        // gives 500x750.
        Point rotatedSize = getAspectMeasuredSize(heightSpec, widthSpec);

        return new Point(rotatedSize.y, rotatedSize.x);
    }

    Point getAspectMeasuredSize(int widthSpec, int heightSpec)
    {
        int width  = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        // The ratio is width over height; 0, the value until setDefaultAspectRatio is called,
        // keeps the full spec sizes. With 1.5, a 1000x500 area becomes 750x500 and a 600x500 area
        // becomes 600x400.
        float aspect = this.defaultAspectRatio;
        if (aspect > 0)
        {
            float ratio = width / (float)height;
            if (ratio > aspect)
            {
                width = (int) (height * aspect);
            }
            else
            {
                height = (int) (width / aspect);
            }
        }
        return new Point(width, height);
    }

    /**
     * Releases GL resources if the renderer was initialized, and ends the frame listener thread
     * once the changes already posted to it have run.
     */
    @Override
    public void release()
    {
        if (initialized)
        {
            eglRenderer.release();
            initialized = false;
        }
        // Once the looper has quit, later posts from addFrameListener or removeFrameListener are
        // not run.
        renderThread.quitSafely();
    }

    /**
     * Blocks until the EGL surface has been released.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug(TAG, "Surface destroyed");
        ThreadUtils.checkIsOnMainThread();
        // The renderer counts the latch down after releasing the EGL surface, and waiting for it
        // keeps the surface from being destroyed while EGL still uses it.
        CountDownLatch completionLatch = new CountDownLatch(1);
        eglRenderer.releaseEglSurface(completionLatch::countDown);
        ThreadUtils.awaitUninterruptibly(completionLatch);
        // Also queues removal of the capture listener, so no pending capture outlives the surface.
        this.clearImage();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug(TAG, "Surface created");
        ThreadUtils.checkIsOnMainThread();
        this.eglRenderer.createEglSurface(holder.getSurface());
        // Clears the remembered size so updateSurfaceSize applies a fixed size to the new surface
        // instead of treating it as unchanged.
        this.surfaceHeight = this.surfaceWidth = 0;
        this.updateSurfaceSize();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        ThreadUtils.checkIsOnMainThread();
        Logger.debug(TAG, "surfaceChanged: format: " + format + " size: " + width + "x" + height);
    }

    @Override
    public void pauseVideo() {
        // While paused, onFrame drops frames before rendering and before capture counting, and the
        // renderer's frame rate is set to zero.
        paused = true;
        eglRenderer.setFpsReduction(0);
    }

    @Override
    public void disableFpsReduction() {
        // Resumes passing frames in onFrame and lifts the renderer's frame-rate limit.
        paused = false;
        eglRenderer.disableFpsReduction();
    }

    @Override
    public void clearImage() {
        // The capture listener's removal is queued on the listener thread before the displayed
        // image is cleared.
        removeFrameListener(captureFrameListener);
        eglRenderer.clearImage();
    }

    @Override
    public void setMirror(boolean mirror) {
        eglRenderer.setMirror(mirror);
    }
}

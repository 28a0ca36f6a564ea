/*
 * Zooms and pans a picture by combining two matrices. One fits the picture to the view and is
 * rebuilt on every update; zoomMatrix collects the user's gestures. The scale detector scales
 * zoomMatrix around the pinch focus and keeps the total in scale. The gesture detector translates
 * zoomMatrix on scroll and resets it on double tap. applyMatrix() joins the two, corrects the
 * position so no gap opens at an edge, and sets the result on the view.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the preview screen. The picture is fitted and centred; while the view is enabled
 * it can be zoomed with two fingers (up to 4x) and moved with one finger, and a double tap resets
 * the zoom. Setting a new picture or disabling the view also resets it.
 */
public class TouchImageView extends AppCompatImageView
{
    private static final float MAX_SCALE = 4f;

    /**
     * Holds only the user's zoom and pan in view coordinates, applied after the fit. It also keeps
     * applyMatrix's edge correction, so later gestures start from the corrected position.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Product of all accepted pinch factors, kept between 1 and MAX_SCALE. The clamp in onScale
     * depends on it because the matrix is never read back.
     */
    private float scale = 1f;

    public TouchImageView(@NonNull
                          Context context,
                          @Nullable
                          AttributeSet attrs)
    {
        super(context,
              attrs);
        // With MATRIX scale type the view places the drawable by setImageMatrix alone; other scale
        // types ignore the image matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // The factor is limited so the total scale stays between 1 and MAX_SCALE.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY)
            {
                // GestureDetector reports distance as previous minus current position, so the
                // negation makes the picture follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e)
            {
                resetZoom();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (!enabled)
        {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so an earlier zoom no longer matches. The first
        // layout, with a nonzero size, is also what first applies the matrix.
        resetZoom();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // When disabled, default view handling applies and no zoom or pan gesture is detected.
        if (!isEnabled())
        {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, so a pinch and a scroll can act within the same gesture.
        // The event is always consumed.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void resetZoom()
    {
        scale = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    /**
     * Fits the picture into the view, applies the zoom, and keeps the zoomed picture covering the
     * view (or centred on an axis where it is smaller than the view).
     */
    private void applyMatrix()
    {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Without a drawable, a laid-out size or a positive intrinsic size the fit cannot be
        // computed, so the current image matrix stays. setImageBitmap or onSizeChanged calls this
        // again later.
        if (drawable == null || viewWidth == 0 || viewHeight == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            return;
        }
        Matrix matrix = new Matrix();
        RectF picture = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // CENTER fits the whole picture inside the view, keeping its aspect ratio, and centres it.
        // Example: a 2000x1000 picture in a 1000x1000 view is scaled by 0.5 to 1000x500, with its
        // top at 250.
        matrix.setRectToRect(picture, new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);

        RectF shown = new RectF(picture);
        matrix.mapRect(shown);
        // If the picture is narrower than the view it is centred: width 800 with left 50 gives
        // (1000 - 800) / 2 - 50 = 50, so left becomes 100. If it is wider, the shift closes a gap:
        // left at 100 and right at 2100 give -100 + 0, so left becomes 0.
        float dx = shown.width() <= viewWidth ? (viewWidth - shown.width()) / 2 - shown.left
                : Math.min(0, -shown.left) + Math.max(0, viewWidth - shown.right);
        float dy = shown.height() <= viewHeight ? (viewHeight - shown.height()) / 2 - shown.top
                : Math.min(0, -shown.top) + Math.max(0, viewHeight - shown.bottom);
        // The same shift goes into zoomMatrix. Without it, the next gesture would start from the
        // uncorrected position and the picture would jump.
        zoomMatrix.postTranslate(dx, dy);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}

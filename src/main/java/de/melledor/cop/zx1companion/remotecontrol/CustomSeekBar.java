/*
 * Seek bar that paints a bitmap dot at each configured progress value, hides the dot under the
 * current progress, and can run vertically by rotating its canvas and swapping measure and size
 * arguments. Dot values, dot image and android:orientation are read once from the layout
 * attributes in the constructor. Its own position math turns touches into progress instead of the
 * base class's handling. The listener given to setOnSeekBarChangeListener is kept here, so start,
 * change and stop callbacks come only from onTouchEvent.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSeekBar;

import de.melledor.cop.zx1companion.googleplay.R;

public class CustomSeekBar extends AppCompatSeekBar
{
    private int[] dotValues = null;
    private Bitmap dotBitmap = null;
    /**
     * A progress value, not an array index, whose dot onDraw skips; -1 hides none.
     */
    private int hiddenDot = -1;
    private OnSeekBarChangeListener seekBarChangeListener;
    private boolean horizontal;

    public CustomSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.readAttributes(attrs);
    }

    private static boolean containsValue(int[] array, int desired)
    {
        if (array != null)
        {
            for (int value : array)
            {
                if (value == desired)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private int progressToOffset(int progress)
    {
        // E.g. max 100, progress 50, length 300, padding 10 on each side, thumb 20 and dot 10: 0.5
        // times 260 rounds to 130, plus 10 minus 5 gives 135, so after onDraw adds the padding the
        // dot's center lines up with the thumb's center at 150.
        float offFactor = (1f / getMax()) * progress; // 0.0-1.0
        Size handleSize = getThumbSize();
        // Vertical bars are drawn on a rotated canvas, so the height is the track length here.
        int width = this.isHorizontal() ? getWidth() : getHeight();
        int available = width - getPaddingLeft() - getPaddingRight() - handleSize.getWidth();
        return (int) (offFactor * available + 0.5f)
            + handleSize.getWidth() / 2
            - getDotSize().getWidth() / 2;
    }

    private int touchToProgressHorizontal(MotionEvent ev)
    {
        int pos = Math.round(ev.getX());
        float progressFactor = 0f;
        int w = getWidth();
        // x is mapped across the padded width and clamped at both ends, e.g. width 300, padding 10
        // on each side, x 160 gives 150/280 of max 100, rounded to 54.
        int available = w - getPaddingLeft() - getPaddingRight();

        if (pos < getPaddingLeft())
        {
            progressFactor = 0f;
        }
        else if (pos > w - getPaddingRight())
        {
            progressFactor = 1f;
        }
        else
        {
            progressFactor = (float) (pos - getPaddingLeft()) / available;
        }
        return Math.round(progressFactor * getMax());
    }

    private int touchToProgressVertical(MotionEvent ev)
    {
        int pos = Math.round(ev.getY());
        float progressFactor = 0f;
        int h = getHeight();
        int available = h - getPaddingTop() - getPaddingBottom();

        // Top maps to max and bottom to 0, e.g. height 300, padding 10 on each side, y 100 gives
        // 190/280 of max 100, rounded to 68.
        if (pos < getPaddingTop())
        {
            progressFactor = 1f;
        }
        else if (pos > h - getPaddingBottom())
        {
            progressFactor = 0f;
        }
        else
        {
            progressFactor = (float) (h - pos - getPaddingBottom()) / available;
        }
        return Math.round(progressFactor * getMax());
    }

    private void readAttributes(AttributeSet attrs)
    {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomSeekBar, 0, 0);
        // A resource id of 0 means not set.
        int dotListId = a.getResourceId(R.styleable.CustomSeekBar_dotValues, 0);
        if (dotListId != 0)
        {
            dotValues = getResources().getIntArray(dotListId);
        }
        int dotImageId = a.getResourceId(R.styleable.CustomSeekBar_dotImage, 0);
        if (dotImageId != 0)
        {
            // Without both dot values and a dot image, onDraw paints no dots.
            dotBitmap = BitmapFactory.decodeResource(getResources(), dotImageId);
        }
        a.recycle();
        horizontal = readHorizontalOrientation(attrs);
    }

    private Size getDotSize()
    {
        return dotBitmap != null ? new Size(dotBitmap.getWidth(), dotBitmap.getHeight()) : new Size(
            0,
            0);
    }

    private Size getThumbSize()
    {
        Drawable thumb = getThumb();
        return thumb != null ? new Size(thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()) :
            new Size(0, 0);
    }

    private boolean readHorizontalOrientation(AttributeSet attrs)
    {
        TypedArray array = getContext().obtainStyledAttributes(attrs,
                                                               new int[]{android.R.attr.orientation});
        int orientation = array.getInt(0, -1);
        array.recycle();
        // A missing orientation attribute reads as -1, so only an explicit vertical value makes
        // the bar vertical.
        return orientation != LinearLayout.VERTICAL;
    }

    private void setHiddenDot(int index)
    {
        if (index != hiddenDot)
        {
            hiddenDot = index;
        }
    }

    public void hideCenterDot()
    {
        // Half of max uses integer division, so max 10 hides the dot at 5 and max 9 hides the dot
        // at 4.
        setHiddenDot(getMax() / 2);
        invalidate();
    }

    public boolean isHorizontal()
    {
        return horizontal;
    }

    public void restoreDefaultDot()
    {
        setHiddenDot(-1);
        // Replaces any dotImage from the layout with the slider_dot drawable.
        dotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.slider_dot);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        if (!isHorizontal())
        {
            // Rotating by -90 and shifting by the height brings the horizontal drawing back inside
            // the view's bounds.
            canvas.rotate(-90);
            canvas.translate(-getHeight(), 0);
        }
        // Dots are painted before super.onDraw, so the track and thumb appear above them.
        if (dotValues != null && dotValues.length != 0 && dotBitmap != null)
        {
            for (int dot : dotValues)
            {
                if (hiddenDot != dot)
                {
                    int offset = getPaddingLeft() + progressToOffset(dot);
                    canvas.drawBitmap(dotBitmap, offset, 0, null);
                }
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (isHorizontal())
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            // The base measures as if horizontal with the specs swapped, and the result is swapped
            // back to the view's real axes.
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        if (isHorizontal())
        {
            super.onSizeChanged(w, h, oldw, oldh);
        }
        else
        {
            // Passes swapped sizes so the base lays out its track along the vertical side.
            super.onSizeChanged(h, w, oldh, oldw);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!isEnabled())
        {
            // A disabled bar does not consume the touch.
            return false;
        }
        int progress;
        switch (ev.getAction())
        {
            // Down only starts tracking; progress changes only on move events, so a tap without
            // movement leaves it unchanged.
            case MotionEvent.ACTION_DOWN:
                if (seekBarChangeListener != null)
                {
                    seekBarChangeListener.onStartTrackingTouch(CustomSeekBar.this);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (isHorizontal())
                {
                    progress = touchToProgressHorizontal(ev);
                }
                else
                {
                    progress = touchToProgressVertical(ev);
                }
                setProgress(progress);
                if (seekBarChangeListener != null)
                {
                    seekBarChangeListener.onProgressChanged(this, progress, true);
                }
                // Re-runs size handling with the current dimensions, swapped again when vertical,
                // then hides the dot under the new progress or shows all if none matches.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setHiddenDot(containsValue(dotValues, progress) ? progress : -1);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (seekBarChangeListener != null)
                {
                    seekBarChangeListener.onStopTrackingTouch(CustomSeekBar.this);
                }
                break;
        }
        // Every event is consumed while enabled, so the base class never handles these touches.
        return true;
    }

    public void setDots(int[] dotValues)
    {
        this.dotValues = dotValues;
        this.invalidate();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener)
    {
        // Not passed to the base class; this field is the listener that onTouchEvent notifies.
        this.seekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        // Hidden-dot tracking here depends on a listener being set; without one, only the base
        // progress changes.
        if (seekBarChangeListener != null)
        {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (containsValue(dotValues, progress))
            {
                setHiddenDot(progress);
            }
            else
            {
                setHiddenDot(-1);
            }
        }
    }
}

/*
 * Decodes thumbnail image files on a background handler thread, scales them to a square of the
 * button-bar height, clips them to a circle, and posts the result to the callback on the main
 * thread. requestThumbnail cancels any request still waiting, so only the latest file is decoded.
 * release stops the background thread, drops main-thread posts that have not run, and clears the
 * callback, so no result is delivered after it.
 */
package de.melledor.cop.zx1companion.remotecontrol;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.melledor.cop.zx1companion.googleplay.R;

import java.io.File;

import app.connectivity.BackgroundHandler;
import app.connectivity.Logger;

/**
 * A simple implementation to load and handle thumbnails.
 *
 * Attaches the thumbnail loader to a receiver. Drops a pending thumbnail request when a new one arrives.
 * Posts the loaded thumbnail on the main thread.
 * The BackgroundHandler is stopped on release.
 */
class ThumbnailLoader implements Handler.Callback {

    // types:

    interface ThumbnailCallback {
        void onThumbnail(Bitmap bitmap);
    }

    // constants:

    private final static String TAG = "ThumbnailHandler";

    /**
     * This what-code identifies thumbnail requests, both for cancelling them and in handleMessage.
     */
    private final static int MSG_THUMBNAIL = 1;

    // fields:

    private final Handler mainHandler;
    /**
     * The edge length in pixels of the square output, taken from the total height of the live
     * button bar.
     */
    private final int size;

    private final BackgroundHandler thread = new BackgroundHandler("ThumbnailHandler");

    @Nullable
    private ThumbnailCallback callback;

    // constructor:

    ThumbnailLoader(@NonNull Context context, @NonNull ThumbnailCallback cb) {
        // The callback is registered before the thread starts, so the first message already
        // reaches handleMessage.
        thread.setCallback(this);
        thread.start();

        mainHandler = new Handler(Looper.getMainLooper());
        callback = cb;

        final Resources resources = context.getResources();
        size = resources.getDimensionPixelOffset(R.dimen.live_btn_bar_total_height);
    }

    // methods:

    /**
     * Transform to rounded shape
     */
    private Bitmap makeCircular(Bitmap src) {
        // The circle's radius is half the width and its center is the middle of the bitmap, so on
        // the square scaled input it touches all four edges. The source is recycled, and a null
        // input returns null.
        if (src != null) {
            Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            Canvas c = new Canvas(output);
            c.drawCircle(src.getWidth() / 2f, src.getHeight() / 2f, src.getWidth() / 2f, paint);

            src.recycle();
            return output;
        }

        return null;
    }

    private void deliverThumbnail(Bitmap bitmap) {
        if (callback != null) {
            callback.onThumbnail(bitmap);
        }
    }

    private Bitmap decodeThumbnail(File thumbFile) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
            if (bitmap != null) {
                // The image is stretched to size by size without filtering, so the aspect ratio is
                // not kept. createScaledBitmap can return the same object, and the original is
                // recycled only when it did not.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, false);
                if (scaled != bitmap) {
                    bitmap.recycle();
                }

                return makeCircular(scaled);
            }
            else {
                Logger.error(TAG, "Failed to handle thumbnail for " + thumbFile);
            }
        }
        catch (OutOfMemoryError ex) {
            Logger.error(TAG, "Failed to process thumbnail", ex);
        }

        return null;
    }

    // methods:

    void release() {
        // Thumbnails already decoded but not yet delivered are dropped along with the thread.
        mainHandler.removeCallbacksAndMessages(null);
        thread.stop();
        callback = null;
    }

    boolean requestThumbnail(@NonNull File thumb) {
        // Removing the queued request first means a fast series of calls decodes only the newest
        // file.
        thread.cancelMessages(MSG_THUMBNAIL);
        return thread.post(MSG_THUMBNAIL, thumb);
    }

    // Handler.Callback:

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_THUMBNAIL) {
            File thumbFile = (File) msg.obj;
            Bitmap bitmap = decodeThumbnail(thumbFile);

            Logger.debug(TAG, "Thumbnail ready for " + thumbFile.getAbsolutePath());
            // The result, possibly null after a failed decode, goes to the main thread. A null
            // callback there means release has run and nothing is delivered.
            mainHandler.post(() -> deliverThumbnail(bitmap));
            return true;
        }

        return false;
    }
}
